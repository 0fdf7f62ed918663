/*
 * A single app-wide event bus. post pushes events into a shared subject, and each toObservable
 * call filters them by class.
 */
package com.syridex.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Hands events to every screen that follows their class.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    /**
     * A PublishSubject gives no earlier events to new subscribers. toSerialized lets post be
     * called from any thread.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
