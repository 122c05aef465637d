/*
 * Forwards posted objects, chiefly SwitchEvent, to observe subscribers through one serialized
 * publish subject, and drops posts made while nobody is subscribed.
 */
package com.quadaren.hotmale.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class ToggleBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public ToggleBus() {
    }

    public void post(Object event) {
        if (subject.hasObservers()) {
            subject.onNext(event);
        }
    }

    public Observable<Object> observe() {
        return subject;
    }

    /**
     * Carries the single flag passed to its constructor.
     */
    public static class SwitchEvent {

        boolean flag = false;

        public SwitchEvent(boolean flag) {
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }

    }
}
