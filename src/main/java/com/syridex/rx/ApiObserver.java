/*
 * The base observer for ApiRequest. The Maybe's onSuccess is renamed to onNext for subclasses, and
 * failures appear as a toast.
 */
package com.syridex.rx;

import com.syridex.core.ToastUtils;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

/**
 * Gets the end of an ApiRequest: onNext with the answer, onComplete for an answer with no data,
 * or onError, which shows the error unless setShowError(false).
 */
public class ApiObserver implements MaybeObserver<Object> {
    private boolean showError = true;

    public ApiObserver setShowError(boolean showError) {
        this.showError = showError;
        return this;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(Object o) {
        // Subclasses override onNext, not onSuccess, to receive the parsed answer.
        onNext(o);
    }

    public void onNext(Object o) {
    }

    @Override
    public void onError(Throwable e) {
        // The toast shows the exception message after the fixed "network error" prefix.
        if (showError) {
            ToastUtils.show("网络错误: " + e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }
}
