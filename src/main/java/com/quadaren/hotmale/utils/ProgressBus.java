/*
 * Sends posted objects, chiefly its nested reset, value and change events, to observe subscribers
 * over one serialized publish subject, and drops posts made with no subscriber.
 */
package com.quadaren.hotmale.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class ProgressBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public ProgressBus() {
    }

    public void post(Object event) {
        if (subject.hasObservers()) {
            subject.onNext(event);
        }
    }

    public Observable<Object> observe() {
        return subject;
    }

    public static class ResetEvent {
    }

    public static class ValueEvent {

        String value = "-1";
        int code = -1;

        public ValueEvent(String value, int code) {
            // When Utils.isEmptyValue reports the value empty, the code is ignored too and both
            // stay -1, so getLongValue then returns -1.
            if (!Utils.isEmptyValue((Object) value)) {
                this.value = value;
                this.code = code;
            }
        }

        public int getCode() {
            return code;
        }

        public long getLongValue() {
            // Long.parseLong throws NumberFormatException for non-numeric text.
            return Long.parseLong(value);
        }
    }

    public static class ChangeEvent {

        boolean flag = false;

        public ChangeEvent(boolean flag) {
            this.flag = flag;
        }

    }

}
