/*
 * Defines how the own-profile screen and its presenter talk. The view shows the profile, photos,
 * offline state, upload progress and results, and supplies its context and user id. The presenter
 * loads data, uploads, sets and deletes photos, stores the seed and policies flag, and hands out
 * the bus that upload progress is posted on.
 */
package com.quadaren.hotmale.own_profile;

import android.content.Context;

import com.quadaren.hotmale.model.PhotoHTTP;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.utils.EventBus;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import java.io.File;

public interface OwnProfileContract {
    String[] CAMERA_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Tells the view, through onPhotoActionDone, which kind of photo request succeeded.
     */
    enum PhotoAction {SET_MAIN_PIC, DELETE_PIC}

    interface View extends ResultCallback<Presenter> {
        void showUploadProgress(boolean display);

        void showError(int errorStringRes);

        void showUserProfile(UserProfileHTTP profile);

        void showPhotos(PhotoHTTP photos);

        void showUploadResult(boolean success);

        void onPhotoActionDone(PhotoAction action, String id);

        /**
         * Read by the presenter after a successful upload; the new seed is stored only while this
         * returns false.
         */
        boolean hasMainPhoto();

        void showOffline(boolean offline);

        Context getViewContext();

        String getUserId();
    }

    interface Presenter extends LoadListener {
        void loadUserProfile(String userId);

        void loadOwnPhotos();

        void compressAndUpload(File file, boolean isMainPic);

        void updateSeed(String seed);

        void setMainPic(String oldId, String newId);

        void deletePic(String id);

        void setShowPolicies(boolean show);

        boolean shouldShowPolicies();

        EventBus getProgressState();
    }
}
