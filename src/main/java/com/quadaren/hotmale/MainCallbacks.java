package com.quadaren.hotmale;

import com.quadaren.hotmale.model.UnreadCount;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.utils.LoadListener;

/**
 * Callback interfaces for session events and notification events.
 */
public interface MainCallbacks {

    interface SessionCallbacks extends LoadListener {

        void onSessionStarted();

        /**
         * The profile arrives with the database handle it was loaded through.
         */
        void onProfileLoaded(io.requery.rx.SingleEntityStore<Object> database, UserOwnProfile profile);

        void onSessionError(String message);

        void onSessionStopped();

        void onProfileUpdated(io.requery.rx.SingleEntityStore<Object> database, UserOwnProfile profile);
        void onSessionRefresh();
    }

    interface NotificationCallbacks {

        void onUnreadCountChanged(UnreadCount unread);

        void onUserUpdated(UserHTTP user, boolean firstRun);

        void onUserTapped(String id);

        /**
         * Lets the caller ask whether the chat is showing.
         */
        boolean isChatVisible();

        void onResumeRequested();
        void onRefreshRequested();
    }

}
