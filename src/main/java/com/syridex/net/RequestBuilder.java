/*
 * Wraps one ApiRequest with other method names. addParams becomes setParams and execute becomes
 * subscribe, and every call forwards straight to it.
 */
package com.syridex.net;

import com.syridex.api.ApiRequest;
import com.syridex.callback.RequestCallback;

import java.lang.reflect.Type;

/**
 * ApiRequest under its second name.
 */
public class RequestBuilder {
    private final ApiRequest request;

    private RequestBuilder(ApiRequest request) {
        this.request = request;
    }

    public static RequestBuilder create(int requestCode, String url) {
        return new RequestBuilder(ApiRequest.create(requestCode, url));
    }

    public RequestBuilder setType(Type type) {
        request.setType(type);
        return this;
    }

    public RequestBuilder addParams(String... keyValues) {
        // Repeated calls add pairs to the same map, and a repeated key overwrites the earlier
        // value.
        request.setParams(keyValues);
        return this;
    }

    public void execute(RequestCallback<?> callback) {
        request.subscribe(callback);
    }
}
