/*
 * Forwards posted objects, such as TitleEvent, to observe subscribers through one serialized
 * publish subject; nothing is queued when no one is subscribed.
 */
package com.quadaren.hotmale.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class TextBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public TextBus() {
    }

    public void post(Object event) {
        if (subject.hasObservers()) {
            subject.onNext(event);
        }
    }

    public Observable<Object> observe() {
        return subject;
    }

    public static class TitleEvent {

        String title;

        public String getTitle() {
            return title;
        }

        /**
         * The title is stored as given, so null reaches subscribers unchanged.
         */
        public TitleEvent(String title) {
            this.title = title;
        }
    }

}
