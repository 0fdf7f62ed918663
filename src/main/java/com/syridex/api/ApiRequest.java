/*
 * Runs one form POST to the API server and hands the parsed JSON to an ApiObserver. A caller
 * builds a request with create and the setters, then calls subscribe once. subscribe runs post on
 * an io thread and delivers the result on the main thread. post reads BaseApp.selfinfo at send
 * time to add uid, so the id sent is the one current when the request runs. autoSignup ties the
 * pieces together: it fills BaseApp.selfinfo, stores the profile through SpUtils and posts a
 * UserInfoChangedEvent on RxBus.
 */
package com.syridex.api;

import android.util.Log;

import com.google.gson.Gson;
import com.syridex.common.storage.SpUtils;
import com.syridex.core.BaseApp;
import com.syridex.core.ToastUtils;
import com.syridex.core.bean.Selfinfo;
import com.syridex.rx.ApiObserver;
import com.syridex.rx.RxBus;
import com.syridex.rx.event.UserInfoChangedEvent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One call to the API server: posts the action and its params as a form, with the student's id
 * as uid, off the main thread, and parses the JSON answer into the given type. The observer gets
 * exactly one of onNext (the answer), onComplete (an answer with no data) or onError, on the main
 * thread.
 */
public class ApiRequest {
    private static final String TAG = "ApiRequest";
    /**
     * Used only in the debug log line, where it tags the request as "#code".
     */
    private final int requestCode;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * This is the type Gson parses into. With the default Object.class, Gson gives plain maps,
     * lists, strings, numbers and booleans.
     */
    private Type type = Object.class;
    private boolean showLoading;

    private ApiRequest(int requestCode, String url) {
        this.requestCode = requestCode;
        this.url = url;
    }

    public static ApiRequest create(int requestCode, String url) {
        return new ApiRequest(requestCode, url);
    }

    public ApiRequest setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public ApiRequest setType(Type type) {
        this.type = type;
        return this;
    }

    /**
     * Keys and values, in turn.
     */
    public ApiRequest setParams(String... keyValues) {
        // Takes pairs and drops a trailing key that has no value: ("a","1","b") puts only a=1. A
        // repeated key overwrites the earlier value but keeps the earlier place in the order.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return this;
    }

    public void subscribe(ApiObserver observer) {
        if (showLoading) {
            ToastUtils.show("加载中...");
        }
        // post runs on an io thread and the observer runs on the main thread. An IOException
        // thrown in post reaches onError.
        Maybe.fromCallable(this::post).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private Object post() throws IOException {
        // A guest with no selfinfo sends no uid. A uid set through setParams is overwritten here.
        if (BaseApp.selfinfo != null) {
            params.put("uid", String.valueOf(BaseApp.selfinfo.id));
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Pairs are joined in insertion order and URL-encoded: a="1", b="x y" gives
            // "a=1&b=x+y". A null key or value throws here, so the request ends in onError.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        Log.d(TAG, "#" + requestCode + " " + url + " " + form);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Any status of 300 or above becomes an IOException and so reaches onError.
        if (connection.getResponseCode() >= 300) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            // Gson returns null for an empty body, and Maybe.fromCallable turns a null into
            // onComplete instead of onNext.
            return new Gson().fromJson(reader, type);
        }
    }

    /**
     * Creates a guest student on the server, keeps it as the user (stored as "selfinfo") and
     * tells the screens through UserInfoChangedEvent.
     */
    public static void autoSignup() {
        // The type is Selfinfo.class, which is why the cast in onNext holds. Failures get the
        // default ApiObserver toast.
        create(0, ApiUrls.STUDENT_API).setType(Selfinfo.class).setParams("action", "auto_signup").subscribe(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                BaseApp.selfinfo = (Selfinfo) o;
                SpUtils.getInstance().put("selfinfo", new Gson().toJson(o));
                RxBus.getInstance().post(new UserInfoChangedEvent());
            }
        });
    }
}
