/*
 * Passes posted objects to observe subscribers through a shared serialized publish subject; post
 * does nothing without subscribers, and late subscribers see only later events.
 */
package com.quadaren.hotmale.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class ErrorBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public ErrorBus() {
    }

    public void post(Object event) {
        if (subject.hasObservers()) {
            subject.onNext(event);
        }
    }

    public Observable<Object> observe() {
        return subject;
    }

}
