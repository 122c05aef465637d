/*
 * Fans app events out to subscribers through one shared stream. publish pushes any object into a
 * serialized publish subject, and observe hands that subject back so subscribers can filter by
 * event class. Events published while nobody is subscribed are dropped, and a subscriber sees only
 * events published after it subscribed.
 */
package com.quadaren.hotmale.services.utils;

import android.location.Location;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {
    public static class TextEvent {
        String text;

        public String getText ()
        {
            return text;
        }

        public TextEvent (String text)
        {
            this.text = text;
        }
    }

    public static class LocationEvent {
        boolean upload;
        boolean gpsEnabled;
        Location location;

        public Location getLocation ()
        {
            return location;
        }

        public boolean isGpsEnabled ()
        {
            return gpsEnabled;
        }

        public boolean shouldUpload ()
        {
            return upload;
        }

        public LocationEvent (Location location, boolean gpsEnabled, boolean upload)
        {
            this.location = location;
            this.gpsEnabled = gpsEnabled;
            this.upload = upload;
        }
    }

    public static class StopEvent {}
    public static class DestroyEvent {}
    public static class PauseEvent {}
    public static class ResumeEvent {}


    /**
     * Serialized so publish may be called from several threads, because a bare PublishSubject
     * needs its onNext calls serialized.
     */
    private final Subject<Object, Object> subject;

    public EventBus() {
        this.subject = new SerializedSubject<>(PublishSubject.create());
    }

    public void publish (Object event)
    {
        if (subject.hasObservers())
            subject.onNext(event);
    }

    public Observable<Object> observe ()
    {
        return subject;
    }
}
