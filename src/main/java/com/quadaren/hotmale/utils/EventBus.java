/*
 * Broadcasts posted objects, typically its nested event types, to observe subscribers via one
 * serialized publish subject, and drops anything posted while no one subscribes. Subscribers tell
 * events apart by their class: ClearEvent, CloseEvent and RefreshEvent carry no data, while
 * StateEvent, FlagEvent and CountEvent each wrap one value.
 */
package com.quadaren.hotmale.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public EventBus() {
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
     * Carries no data; its class alone is the signal.
     */
    public static class ClearEvent {
    }

    public static class StateEvent {

        boolean flag = false;

        public StateEvent(boolean flag) {
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }

    }

    public static class FlagEvent {

        boolean flag = false;

        public FlagEvent(boolean flag) {
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }

    }

    public static class CloseEvent {
    }

    public static class RefreshEvent {
    }

    public static class CountEvent {

        int count = 0;

        public CountEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }
}
