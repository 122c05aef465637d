package com.quadaren.hotmale.user_profile_grid;

import android.view.View;

import com.quadaren.hotmale.model.PhotoHTTP;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

public interface ProfileContract {

    /**
     * Each value maps to one API call in performButtonAction.
     */
    enum ButtonAction {HOT_ADD, HOT_DELETE, FAVORITE_ADD, FAVORITE_DELETE, HEART_SEND, VAULT_SEND, BLOCK_ADD, BLOCK_DELETE}

    interface ProfileView extends ResultCallback<Presenter> {

        void showPhotos(PhotoHTTP httpObject, boolean is_ok);

        void showUserProfile(UserProfileHTTP userProfile);

        void onButtonActionDone(ButtonAction action);

        /**
         * locked is true when hidden access returns "0000", and false when that request
         * fails.
         */
        void setActionButtonState(boolean locked, View thumb, View button);

        void showAccessDenied();

        void showLoadError();

    }

    /**
     * onLoadStart and onLoadEnd from LoadListener start the requests and cancel all pending ones.
     */
    interface Presenter extends LoadListener {

        void loadUserProfile(String userId);

        /**
         * Loads the photos, through the own-photos endpoint when the profile is the own one, and
         * returns whether it is.
         */
        boolean loadPhotos();

        void requestHiddenAccess(String userId, View thumb, View button);

        void performButtonAction(ProfileContract.ButtonAction buttonAction, String userId);

        UserProfileHTTP getUserProfile();

        boolean isLoading();
        void setLoading(boolean loading);

    }

}
