/*
 * Loads the own profile and photos, compresses and uploads a picture, and sets or deletes photos
 * for the own-profile view. Each network request runs on the io scheduler, is observed on the main
 * thread, is retried through RxRetryWithDelay(16, 500L) and joins one CompositeSubscription, which
 * onLoadEnd clears. Each request's subscriber reports to the view in onCompleted, judged by
 * whether the code its onNext stored is "0000". An upload that has not ended in "0000" stays in
 * pendingFile with its isMainPic flag, so the next onLoadStart starts it again before reloading
 * the profile and photos.
 */
package com.quadaren.hotmale.own_profile;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.http.ProgressRequestBody;
import com.quadaren.hotmale.model.PhotoHTTP;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.utils.EventBus;
import com.quadaren.hotmale.utils.LoginBus;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import io.reactivex.functions.Consumer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Each request's subscriber keeps its own statusCode: its onNext writes it and its onCompleted
 * reads it.
 */
public class OwnProfilePresenter implements OwnProfileContract.Presenter {
    private final String TAG = "OwnProfilePresenter";
    private OwnProfileContract.View view;
    private CompositeSubscription subscriptions;
    private EventBus progressState;
    /**
     * Last profile received; onCompleted shows this shared field rather than a value held by its
     * own subscriber.
     */
    private UserProfileHTTP userProfile;
    /**
     * Last photo list received, shown the same way as userProfile.
     */
    private PhotoHTTP photos;
    /**
     * File of the last upload started; cleared only when that upload completes with "0000", so
     * onLoadStart can send it again.
     */
    private File pendingFile;
    /**
     * Handoff into processPhotoRequest; its subscriber copies the value once when created.
     */
    private OwnProfileContract.PhotoAction pendingAction;
    /**
     * uploadDone is true only after an upload completes with "0000". progressComplete gates
     * progress events for the current upload, and isMainPic keeps the main-photo flag that goes
     * with pendingFile.
     */
    private boolean uploadDone = false, progressComplete, isMainPic;

    /**
     * subscriptions is created only after setPresenter, so the view must not start any load from
     * inside setPresenter.
     */
    public OwnProfilePresenter(OwnProfileContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * Restarts an unfinished upload first, then loads the profile for the view's user id and the
     * photos. The network requests started here join subscriptions, so a clear in onLoadEnd stops
     * them all.
     */
    @Override
    public void onLoadStart() {
        if (pendingFile != null && !uploadDone)
            compressAndUpload(pendingFile, isMainPic);

        loadUserProfile(view.getUserId());
        loadOwnPhotos();
    }

    @Override
    public void onLoadEnd() {
        // clear unsubscribes every current request but, unlike unsubscribe, leaves the
        // CompositeSubscription open, so the next onLoadStart can add to it again.
        if (subscriptions != null && subscriptions.hasSubscriptions())
            subscriptions.clear();
    }

    @Override
    public EventBus getProgressState() {
        // Created on the first call and returned as the same instance afterwards, so every caller
        // gets the one bus the upload listener posts on.
        if (progressState == null)
            progressState = new EventBus();

        return progressState;
    }

    @Override
    public void loadUserProfile(String userId) {
        // When the API client gives no observable, nothing is loaded and the view is not told.
        Observable<UserProfileHTTP> userObservable = MainApplication.getApiClient().getUserData(userId);

        if (userObservable != null) {
            // Without a network the offline state is shown at once, yet the request still runs;
            // only a successful onCompleted turns it off again.
            if (!Utils.isNetworkAvailable(view.getViewContext()))
                view.showOffline(true);

            subscriptions.add(userObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L)).subscribe(new Subscriber() {
                        private String statusCode;

                        @Override
                        public void onCompleted() {
                            // A null code, from no onNext or only null profiles, counts as failure
                            // just like any code other than "0000".
                            if ("0000".equals(statusCode)) {
                                view.showOffline(false);
                                view.showUserProfile(userProfile);
                            } else
                                view.showOffline(true);

                            Log.e(TAG, "getUserData Completed!");
                        }

                        @Override
                        public void onError(Throwable error) {
                            view.showOffline(true);

                            if (error instanceof HttpException) {
                                HttpException httpException = (HttpException) error;
                                Log.e(TAG, "onError code: " + httpException.code() + " - msg: " + httpException.message());
                            }

                            else error.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            // The Subscriber is raw, so onNext gets an Object and the cast relies
                            // on getUserData emitting UserProfileHTTP values.
                            applyProfile((UserProfileHTTP) o);
                        }

                        public void applyProfile(UserProfileHTTP profile) {
                            if (profile != null) {
                                statusCode = profile.getStatusCode();
                                userProfile = profile;

                                Log.e(TAG, "Status code: " + statusCode);
                            }
                        }
                    }));
        }
    }

    @Override
    public void loadOwnPhotos() {
        // Follows the same flow as loadUserProfile, with getOwnPhotos as the request and the
        // photos field as the result.
        Observable<PhotoHTTP> photoObservable = MainApplication.getApiClient().getOwnPhotos();

        if (photoObservable != null) {
            if (!Utils.isNetworkAvailable(view.getViewContext()))
                view.showOffline(true);

            subscriptions.add(photoObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L)).subscribe(new Subscriber() {
                        private String statusCode;

                        @Override
                        public void onCompleted() {
                            // This is the same success check as for the profile, on this request's
                            // own statusCode.
                            if ("0000".equals(statusCode)) {
                                view.showOffline(false);
                                view.showPhotos(photos);
                            } else
                                view.showOffline(true);

                            Log.e(TAG, "proccesPhotosObservable Completed!");
                        }

                        @Override
                        public void onError(Throwable error) {
                            view.showOffline(true);

                            if (error instanceof HttpException) {
                                HttpException httpException = (HttpException) error;
                                Log.e(TAG, "onError code: " + httpException.code() + " - msg: " + httpException.message());
                            }

                            else error.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            applyPhotos((PhotoHTTP) o);
                        }

                        public void applyPhotos(PhotoHTTP p) {
                            // A null list leaves statusCode unchanged, so completion then shows
                            // offline unless an earlier item set "0000".
                            if (p != null) {
                                statusCode = p.getStatusCode();
                                photos = p;

                                Log.e(TAG, "Status code: " + statusCode);
                            }
                        }
                    }));
        }
    }

    /**
     * A null file only shows the unexpected error. Otherwise compression runs on the RxJava 2 io
     * scheduler, and either outcome goes on to uploadPhoto on the main thread.
     */
    @Override
    public void compressAndUpload(final File file, final boolean isMainPic) {
        if (file != null) {
            // Compressor takes its context from the application's current activity, which the
            // own-profile activity sets in onResume. This compression is not added to
            // subscriptions, so onLoadEnd does not stop it; only the upload it leads to is added.
            Log.e(TAG, "compressPicture.init: " + file.getAbsolutePath());

            // on a compression failure the original file is uploaded instead
            new id.zelory.compressor.Compressor(MainApplication.getCurrentActivity())
                    .compressToFileAsFlowable(file).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File compressedFile) {
                            Log.e(TAG, "compressPicture.accept: " + compressedFile.getAbsolutePath());
                            uploadPhoto(compressedFile, isMainPic);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            Log.e(TAG, "compressPicture.onError: " + throwable.getMessage());
                            uploadPhoto(file, isMainPic);
                        }
                    });
        } else
            view.showError(R.string.error_unexpected);
    }

    /**
     * Records the file and flag before building the request, so a later onLoadStart compresses and
     * sends this file again unless a "0000" result has cleared it.
     */
    public void uploadPhoto(final File file, final boolean isMainPic) {
        pendingFile = file;
        this.isMainPic = isMainPic;
        uploadDone = false;
        progressComplete = false;

        ProgressRequestBody requestBody = new ProgressRequestBody(file, "image/*", new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long currentBytes) {
                // Multiplying before dividing keeps the percentage in whole numbers: with 500 of
                // 2000 bytes written, 100 * 500 / 2000 is 25 in long arithmetic, whereas 500 /
                // 2000 first would give 0.
                int progress = (int) (100 * currentBytes / file.length());

                // progress is only posted after one pass over the body has reached 100%
                if (progress == 100)
                    progressComplete = true;

                // Once a pass has reached 100, a reported 0 posts FlagEvent(true), and any value
                // from 1 to 100 posts a CountEvent, such as CountEvent(25) for the 25 above.
                if (progressComplete) {
                    if (progress == 0)
                        getProgressState().post(new EventBus.FlagEvent(true));
                    else if (progress <= 100)
                        getProgressState().post(new EventBus.CountEvent(progress));
                }
            }
        });
        // The file part goes under the form name "file" with the file's own name, alongside an
        // isMain text part of "1" or "0".
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        RequestBody isMain = RequestBody.create(MediaType.parse("text/plain"), isMainPic ? "1" : "0");
        Observable<StatusCode> uploadObservable = MainApplication.getApiClient().uploadPhoto(filePart, isMain);

        if (uploadObservable != null) {
            subscriptions.add(uploadObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L)).subscribe(new Subscriber() {
                        private String statusCode;

                        // Runs when the subscriber is attached, so the view shows progress before
                        // any byte is sent.
                        @Override
                        public void onStart() {
                            Log.e(TAG, "EnableProgress.onStart: ");
                            view.showUploadProgress(true);
                            super.onStart();
                        }

                        @Override
                        public void onCompleted() {
                            // With no code received, neither the progress display nor the result
                            // shown changes here.
                            if (statusCode != null) {
                                Log.e(TAG, "uploadPhoto -> StatusCode: " + statusCode);
                                view.showUploadProgress(false);

                                // Success clears pendingFile and the flag so onLoadStart will not
                                // send the file again. OwnProfilePresenter.this is needed because
                                // the isMainPic parameter hides the field.
                                if ("0000".equals(statusCode)) {
                                    view.showUploadResult(true);
                                    uploadDone = true;
                                    pendingFile = null;
                                    OwnProfilePresenter.this.isMainPic = false;
                                }

                                else {
                                    // A code other than "0000" keeps pendingFile, so the upload is
                                    // sent again on the next onLoadStart.
                                    uploadDone = false;
                                    view.showUploadResult(false);
                                }
                            }

                            Log.e(TAG, "uploadPhoto Completed!");
                        }

                        @Override
                        public void onError(Throwable error) {
                            // A final error also keeps pendingFile for the next onLoadStart;
                            // unlike the loads, it does not show the offline state.
                            uploadDone = false;
                            view.showUploadProgress(false);

                            if (error instanceof HttpException) {
                                HttpException httpException = (HttpException) error;
                                Log.e(TAG, "uploadPhoto -> onError code: " + httpException.code() + " - msg: " + httpException.message());
                            }

                            else error.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            applyStatus((StatusCode) o);
                        }

                        public void applyStatus(StatusCode code) {
                            if (code != null) {
                                statusCode = code.getCode();
                                Log.e(TAG, "uploadPhoto -> Status code: " + statusCode);

                                // The new seed is stored only on "0000", and only while the
                                // profile has no main photo yet.
                                if ("0000".equals(statusCode) && !view.hasMainPhoto())
                                    updateSeed(code.getSeed());
                            }
                        }
                    }));
        }
    }

    /**
     * Writes the seed into the stored user's own profile, saves that holder through updateUserHttp
     * and posts it on the application event bus as a UserEvent. With no stored user or no own
     * profile, nothing changes.
     */
    @Override
    public void updateSeed(String seed) {
        UserHTTP holder = MainApplication.getUserHttpOrService();
        if (holder != null && holder.getOwnProfile() != null) {
            holder.getOwnProfile().setSeed(seed);
            MainApplication.updateUserHttp(holder);

            MainApplication.getEventBus().post(new LoginBus.UserEvent(holder, true));
        }
    }

    /**
     * Only oldId goes to the API; newId is passed unchanged to onPhotoActionDone when the request
     * succeeds.
     */
    @Override
    public void setMainPic(String oldId, String newId) {
        Observable<StatusCode> mainObservable = MainApplication.getApiClient().setMainPic(oldId);

        if (mainObservable != null) {
            // Each request's subscriber keeps the action it was started for, so a later action
            // does not change what an earlier one reports.
            pendingAction = OwnProfileContract.PhotoAction.SET_MAIN_PIC;
            processPhotoRequest(mainObservable, newId);
        }
    }

    @Override
    public void deletePic(String photoId) {
        Observable<StatusCode> deleteObservable = MainApplication.getApiClient().deletePic(photoId);

        if (deleteObservable != null) {
            // Set before processPhotoRequest, whose subscriber copies it on creation; a successful
            // delete reports an empty id to the view.
            pendingAction = OwnProfileContract.PhotoAction.DELETE_PIC;
            processPhotoRequest(deleteObservable, "");
        }
    }

    @Override
    public void setShowPolicies(boolean show) {
        // Stored through DbHelper with the view's context, which shouldShowPolicies reads back.
        DbHelper.setShowPolicies(view.getViewContext(), show);
    }

    @Override
    public boolean shouldShowPolicies() {
        return DbHelper.shouldShowPolicies(view.getViewContext());
    }

    /**
     * Shared by setMainPic and deletePic, with the same scheduling and retry as the loads. The
     * view hears only of success, since onError only logs and leaves the offline state alone.
     */
    private void processPhotoRequest(Observable<StatusCode> request, final String id) {
        subscriptions.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500L)).subscribe(new Subscriber() {
                    private String statusCode;
                    // Copied while the subscriber is built: if setMainPic and then deletePic are
                    // called before the first ends, the first subscriber still reports
                    // SET_MAIN_PIC.
                    private final OwnProfileContract.PhotoAction action = pendingAction;

                    @Override
                    public void onCompleted() {
                        if (statusCode != null && "0000".equals(statusCode))
                            view.onPhotoActionDone(action, id);

                        Log.e(TAG, "processObservable Photo Completed!");
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (error instanceof HttpException) {
                            HttpException httpException = (HttpException) error;
                            Log.e(TAG, "onError code: " + httpException.code() + " - msg: " + httpException.message());
                        }

                        else error.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        applyStatus((StatusCode) o);
                    }

                    public void applyStatus(StatusCode code) {
                        if (code != null) {
                            statusCode = code.getCode();
                            Log.e(TAG, "Status code: " + statusCode);
                        }
                    }
                }));
    }
}
