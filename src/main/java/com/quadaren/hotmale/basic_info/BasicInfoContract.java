/*
 * Defines the contract for the basic-info screen. BasicInfoFragment implements View,
 * BasicInfoPresenter implements Presenter, and the activity implements ActivityListener so the
 * presenter can block the toolbar's go button during a photo upload. The two arrays are shared
 * lists of Android permission names for camera and storage access.
 */
package com.quadaren.hotmale.basic_info;

import android.content.Context;

import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.EventBus;
import com.quadaren.hotmale.utils.LoadListener;
import com.quadaren.hotmale.utils.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Basic info contracts.
 */
public interface BasicInfoContract {

    /**
     * The presenter is delivered to the view through ResultCallback.setPresenter.
     */
    interface View extends ResultCallback<Presenter> {
        Context getContext();

        void setProgressVisible(boolean visible);

        void showErrorMessage(int errorMessage);

        boolean isPhotoPickerShown();

        boolean isUploadingPhoto();

        void showPhotoPicker();

        void setUploading(boolean uploading);

        void showResult(boolean uploaded);

        void showLocationFilters(ArrayList<LocationFilter> locationFilters);

        void showRetryMessage();

        void onAllFieldsSaved();
    }

    /**
     * Extends LoadListener; BasicInfoPresenter's onLoadStart toggles the photo picker or progress,
     * and its onLoadEnd cancels pending requests.
     */
    interface Presenter extends LoadListener {
        EventBus getProgressTracker();

        void uploadPicture(File file, boolean profilePhoto);

        void processFields(List<Observable<StatusCode>> operations);

        void setNeededFields(int neededFields);

        void setShowPolicies(boolean show);

        boolean shouldShowPolicies();

        void loadCountries();
    }

    interface ActivityListener {
        /**
         * Called with true when a photo upload starts, and with false when it completes or fails.
         */
        void setUploading(boolean uploading);
    }

    String[] PERMISSIONS_CAMERA_AND_STORAGE = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    String[] PERMISSIONS_STORAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
}
