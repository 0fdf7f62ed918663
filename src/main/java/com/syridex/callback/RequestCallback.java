/*
 * Adds an onFinish hook that runs once after onSuccess, onError or onComplete, after the handling
 * ApiObserver already does.
 */
package com.syridex.callback;

import com.syridex.rx.ApiObserver;

/**
 * ApiObserver under its second name; onFinish follows whichever way the request ends.
 */
public class RequestCallback<T> extends ApiObserver {
    @Override
    public void onSuccess(Object o) {
        super.onSuccess(o);
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onFinish() {
    }
}
