/*
 * Relays any event object from post to every current subscriber of observe through one shared
 * publish subject, whose serialized wrapper orders calls coming from different threads.
 */
package com.quadaren.hotmale.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class ActionBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());


    public ActionBus() {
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
