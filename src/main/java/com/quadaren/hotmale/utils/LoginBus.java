/*
 * Routes login-related events from post callers to observe subscribers through one serialized
 * publish subject, and discards events posted when nobody is subscribed. Subscribers dispatch on
 * the nested class: ShowEvent carries a flag; DismissEvent, CancelEvent and SkipEvent carry
 * nothing; MessageEvent pairs a flag with text; and UserEvent pairs a UserHTTP with a visibility
 * flag.
 */
package com.quadaren.hotmale.utils;

import com.quadaren.hotmale.model.UserHTTP;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class LoginBus {

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public LoginBus() {
    }

    public void post(Object event) {
        if (subject.hasObservers()) {
            subject.onNext(event);
        }
    }

    public Observable<Object> observe() {
        return subject;
    }

    public static class ShowEvent {

        boolean flag = false;

        public ShowEvent(boolean flag) {
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }

    }

    public static class DismissEvent {
    }

    public static class CancelEvent {
    }

    public static class SkipEvent {
    }

    public static class MessageEvent {

        /**
         * Unlike the other events here, neither field has a default, and the message is stored as
         * given, including null.
         */
        boolean flag;
        String message;

        public MessageEvent(boolean flag, String message) {
            this.flag = flag;
            this.message = message;
        }

        public boolean getFlag() {
            return flag;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class UserEvent {

        /**
         * Stored as given, so a subscriber may receive a null user.
         */
        UserHTTP user;
        boolean visible;

        public UserEvent(UserHTTP user, boolean visible) {
            this.user = user;
            this.visible = visible;
        }

        public UserHTTP getUser() {
            return user;
        }

        public boolean getVisible() {
            return visible;
        }
    }

}
