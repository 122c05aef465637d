/*
 * Delivers posted objects, such as TextEvent, to observe subscribers over one serialized publish
 * subject; posts made without subscribers are dropped.
 */
package com.quadaren.hotmale.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class MessageBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public MessageBus() {
    }

    public void post(Object event) {
        if (subject.hasObservers()) {
            subject.onNext(event);
        }
    }

    public Observable<Object> observe() {
        return subject;
    }

    public static class TextEvent {

        String text = "";

        public TextEvent(String text) {
            // Null and empty input both leave the default empty string, so getText never returns
            // null.
            if (text != null && !text.isEmpty()) {
                this.text = text;
            }
        }

        public String getText() {
            return text;
        }
    }
}
