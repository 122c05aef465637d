/*
 * Carries events, chiefly IndexEvent, from post callers to observe subscribers over one serialized
 * publish subject. An event posted while nobody is subscribed is dropped rather than buffered for
 * later subscribers.
 */
package com.quadaren.hotmale.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class CounterBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());


    public CounterBus() {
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
     * Wraps a single int index for subscribers to read.
     */
    public static class IndexEvent {

        int index = 0;

        public IndexEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

    }
}
