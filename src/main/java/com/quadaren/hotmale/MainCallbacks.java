/*
 * Declares the contract between the main screen and its presenter. The presenter loads unread
 * counts, handles logout and saving the login against the requery store, and sends the push token.
 * The view receives counts, user updates and messages, and can start the background services.
 */
package com.quadaren.hotmale;

import com.quadaren.hotmale.model.UnreadCount;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.utils.LoadListener;

/**
 * The main screen's presenter and view.
 */
public interface MainCallbacks {

    interface Presenter extends LoadListener {

        void loadUnreadCount();

        void logOut(io.requery.rx.SingleEntityStore<Object> database, UserOwnProfile profile);

        void showServerMessage(String message);

        void sendPushToken();

        void saveLogin(io.requery.rx.SingleEntityStore<Object> database, UserOwnProfile profile);
        void stopAskingForGps();
    }

    interface View {

        void onUnreadCountChanged(UnreadCount unread);

        void onUserUpdated(UserHTTP user, boolean firstRun);

        void showMessage(String message);

        /**
         * Whether a grid is in the main frame.
         */
        boolean isGridShown();

        void startMainService();
        void startLocationService();
    }

}
