/*
 * Runs the profile screen's network work. Each request is an RxJava observable from
 * MainApplication's API client, run on the io scheduler, delivered on the main thread, passed
 * through RxRetryWithDelay(16, 500) and added to one CompositeSubscription that onLoadEnd clears.
 * Subscribers store the response's status code in a field during onNext and act on it in
 * onCompleted, where "0000" means success. The profile loads first: its success sets profileLoaded
 * and replaces userId with the id the server returned, and only after that does onLoadStart fetch
 * photos. Button actions and hidden-access requests report to the view on their own.
 */
package com.quadaren.hotmale.user_profile_grid;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.PhotoHTTP;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProfilePresenter implements ProfileContract.Presenter {

    private final String TAG = "ProfilePresenter";

    private ProfileContract.ProfileView view;
    private UserProfileHTTP userProfile;
    private PhotoHTTP photos;
    /**
     * Each status field holds the code of the latest response for one request kind, so that
     * onCompleted can read what onNext stored.
     */
    private String profileStatusCode;
    private String actionStatusCode;
    private String hiddenStatusCode;

    /**
     * Gates photo loading in onLoadStart and suppresses the delayed load error once the profile
     * has arrived.
     */
    private boolean profileLoaded = false;
    /**
     * Set only from outside through setLoading; while it is true, every onLoadStart requests the
     * profile again, even when one is already loaded.
     */
    private boolean loading = false;

    private CompositeSubscription subscriptions;
    private String userId;

    public ProfilePresenter(ProfileContract.ProfileView view, String userId) {
        this.view = view;
        this.userId = userId;
        // The view gets its presenter before the subscription container exists, so the container
        // is created at the end of construction.
        view.setPresenter(this);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public UserProfileHTTP getUserProfile() {
        return userProfile;
    }

    @Override
    public void onLoadStart() {
        // The profile is requested when nothing has been stored yet, or when a reload is forced
        // through the loading flag. A stored profile with a non-"0000" status is not refetched on
        // that basis alone.
        if ((userProfile == null) || (profileStatusCode == null) || loading) {
            loadUserProfile(userId);
        }
        // Photos are fetched only after the profile has loaded, and only when they are missing,
        // not "0000" or empty. Whether the profile is the own one, which loadPhotos returns, is
        // unused here.
        if ((photos == null || !"0000".equals(photos.getStatusCode()) || photos.isEmpty()) && profileLoaded) {
            loadPhotos();
        }
    }

    @Override
    public void onLoadEnd() {
        if (subscriptions != null) {
            // clear() unsubscribes the pending requests but leaves the container usable, so a
            // later onLoadStart can add new ones.
            subscriptions.clear();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public void loadUserProfile(String userId) {
        Observable<UserProfileHTTP> profileHttpObservable = MainApplication.getApiClient().getUserData(userId);

        if (profileHttpObservable != null) {
            subscriptions.add(profileHttpObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500)).subscribe(new Subscriber<UserProfileHTTP>() {
                        public void onNext(UserProfileHTTP object) {
                            setProfileResult(object);
                        }

                        public void onCompleted() {
                            // A non-"0000" profile status shows nothing and only logs. The view
                            // then stays without a profile, and no load error is raised either.
                            if (profileStatusCode != null && "0000".equals(profileStatusCode)) {
                                // From here on, photo loading uses the server's id and no longer
                                // the one from the intent.
                                ProfilePresenter.this.userId = userProfile.getUserProfileData().getId();
                                profileLoaded = true;
                                view.showUserProfile(userProfile);
                            }
                            Log.e(TAG, "getUserData Completed!");
                        }

                        public void onError(Throwable th) {
                            if (th instanceof HttpException) {
                                HttpException httpError = (HttpException) th;
                                Log.e(TAG, "onError code: " + httpError.code() + " - msg: " + httpError.message());
                            } else {
                                th.printStackTrace();
                            }
                            // The Handler is created on the main thread, because observeOn
                            // delivers onError there. Waiting 1000 ms lets a profile that has
                            // already loaded suppress the error message.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!profileLoaded) {
                                        view.showLoadError();
                                    }
                                }

                            }, 1000);
                        }

                        public void setProfileResult(UserProfileHTTP result) {
                            // A null item is skipped, so the fields keep any earlier profile and
                            // status code.
                            if (result != null) {
                                profileStatusCode = result.getStatusCode();
                                userProfile = result;
                                Log.e(TAG, "Status code: " + profileStatusCode);
                            }
                        }
                    }));
        }
    }

    @Override
    public boolean loadPhotos() {
        boolean is_own_profile = false;
        // With an empty id, no request is made and the method returns false.
        if (!Utils.isEmptyValue(userId)) {
            // Example: if getOwnProfileOrService() has id "42" and userId is "42", the own-photos
            // endpoint is used and the method returns true; any other id fetches that user's
            // photos and returns false.
            if (MainApplication.getOwnProfileOrService() != null && MainApplication.getOwnProfileOrService().getId().equals(userId)) {
                is_own_profile = true;
                loadOwnPhotos();
            } else {
                loadAllPhotos(userId);
            }
        }

        return is_own_profile;
    }

    public void loadOwnPhotos() {
        Observable<PhotoHTTP> observable = MainApplication.getApiClient().getOwnPhotos();
        // If the client returns no observable, nothing is requested and the view is not told.
        if (observable != null) {
            processPhotos(observable);
        }
    }

    public void loadAllPhotos(String userId) {
        Observable<PhotoHTTP> observable = MainApplication.getApiClient().getAllPhotos(userId);
        if (observable != null) {
            processPhotos(observable);
        }
    }

    public void requestHiddenAccess(String userId, final View thumb, final View button) {
        Observable<StatusCode> observable = MainApplication.getApiClient().requestHiddenAccess(userId);
        if (observable != null) {
            // hiddenStatusCode is not cleared before this request starts, so onCompleted reads
            // whatever onNext stored most recently.
            this.subscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retryWhen(new RxRetryWithDelay(16, 500)).subscribe(new Subscriber<StatusCode>() {
                public void onNext(StatusCode obj) {
                    setActionResult(obj);
                }

                public void onCompleted() {
                    if (ProfilePresenter.this.hiddenStatusCode != null) {
                        if ("0000".equals(ProfilePresenter.this.hiddenStatusCode)) {
                            // Success passes true; the view gets back the same thumb and button
                            // that were handed in.
                            ProfilePresenter.this.view.setActionButtonState(true, thumb, button);
                        } else if ("0600".equals(ProfilePresenter.this.hiddenStatusCode)) {
                            // Only "0000" and "0600" reach the view; any other code, and a
                            // completion without an item, only log.
                            ProfilePresenter.this.view.showAccessDenied();
                        }
                    }
                    Log.e(ProfilePresenter.this.TAG, "setActionButton Completed!");
                }

                public void onError(Throwable th) {
                    if (th instanceof HttpException) {
                        HttpException error = (HttpException) th;
                        String tag = ProfilePresenter.this.TAG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("onError code: ");
                        sb.append(error.code());
                        sb.append(" - msg: ");
                        sb.append(error.message());
                        Log.e(tag, sb.toString());
                    } else {
                        th.printStackTrace();
                    }
                    // A failed request is reported as false, which differs from the "0600" case
                    // that goes to showAccessDenied.
                    ProfilePresenter.this.view.setActionButtonState(false, thumb, button);
                }

                public void setActionResult(StatusCode statusCode) {
                    if (statusCode != null) {
                        ProfilePresenter.this.hiddenStatusCode = statusCode.getCode();
                        String TAG = ProfilePresenter.this.TAG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("Status code: ");
                        sb.append(ProfilePresenter.this.hiddenStatusCode);
                        Log.e(TAG, sb.toString());
                    }
                }
            }));
        }
    }

    public void performButtonAction(final com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction buttonAction, String userId) {
        Observable<StatusCode> observable = null;
        // Cleared first so that a "0000" left over from an earlier action cannot mark this one as
        // done when no new code arrives.
        this.actionStatusCode = null;
        // Each enum value picks one client call; the ones that add and delete are separate
        // endpoints, not toggles.
        if (buttonAction.equals(com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction.HOT_ADD)) {
            observable = MainApplication.getApiClient().setHotAdd(userId);
        } else if (buttonAction.equals(com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction.HOT_DELETE)) {
            observable = MainApplication.getApiClient().setHotDelete(userId);
        } else if (buttonAction.equals(com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction.FAVORITE_ADD)) {
            observable = MainApplication.getApiClient().setFavoriteAdd(userId);
        } else if (buttonAction.equals(com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction.FAVORITE_DELETE)) {
            observable = MainApplication.getApiClient().setFavoriteDelete(userId);
        } else if (buttonAction.equals(com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction.HEART_SEND)) {
            observable = MainApplication.getApiClient().sendHeart(userId);
        } else if (buttonAction.equals(com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction.BLOCK_ADD)) {
            observable = MainApplication.getApiClient().setBlockAdd(userId);
        } else if (buttonAction.equals(com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction.BLOCK_DELETE)) {
            observable = MainApplication.getApiClient().setBlockDelete(userId);
        } else if (buttonAction.equals(com.quadaren.hotmale.user_profile_grid.ProfileContract.ButtonAction.VAULT_SEND)) {
            observable = MainApplication.getApiClient().requestVaultAccess(userId);
        }
        // A null observable, whether from the client or from no matching branch, sends no request
        // and no callback to the view.
        if (observable != null) {
            this.subscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retryWhen(new RxRetryWithDelay(16, 500)).subscribe(new Subscriber<StatusCode>() {
                public void onNext(StatusCode obj) {
                    setActionResult(obj);
                }

                public void onCompleted() {
                    // Only "0000" reports the action as done; other codes and errors leave the
                    // view unaware of the outcome.
                    if (ProfilePresenter.this.actionStatusCode != null && "0000".equals(ProfilePresenter.this.actionStatusCode)) {
                        ProfilePresenter.this.view.onButtonActionDone(buttonAction);
                    }
                    Log.e(ProfilePresenter.this.TAG, "setActionButton Completed!");
                }

                public void onError(Throwable th) {
                    if (th instanceof HttpException) {
                        HttpException error = (HttpException) th;
                        String tag = ProfilePresenter.this.TAG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("onError code: ");
                        sb.append(error.code());
                        sb.append(" - msg: ");
                        sb.append(error.message());
                        Log.e(tag, sb.toString());
                        // Errors here are logged only. An HttpException returns after logging, and
                        // any other error prints its stack trace.
                        return;
                    }
                    th.printStackTrace();
                }

                public void setActionResult(StatusCode statusCode) {
                    if (statusCode != null) {
                        ProfilePresenter.this.actionStatusCode = statusCode.getCode();
                        String TAG = ProfilePresenter.this.TAG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("Status code: ");
                        sb.append(ProfilePresenter.this.actionStatusCode);
                        Log.e(TAG, sb.toString());
                    }
                }
            }));
        }
    }

    /**
     * Used by both own and other users' photo requests; whichever completes stores its result in
     * the same photos field.
     */
    private void processPhotos(Observable<PhotoHTTP> observable) {
        this.subscriptions.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retryWhen(new RxRetryWithDelay(16, 500)).subscribe(new Subscriber<PhotoHTTP>() {
            public void onNext(PhotoHTTP obj) {
                setPhotosResult(obj);
            }

            public void onCompleted() {
                // is_ok tells whether the photos' own status is "0000".
                if (ProfilePresenter.this.photos != null) {
                    // Example: a response with status "0000" is shown with is_ok true, and any
                    // other status is still passed on with is_ok false. Only a missing result
                    // skips the view.
                    ProfilePresenter.this.view.showPhotos(ProfilePresenter.this.photos, "0000".equals(ProfilePresenter.this.photos.getStatusCode()));
                }
                Log.e(ProfilePresenter.this.TAG, "proccesPhotosObservable Completed!");
            }

            public void onError(Throwable th) {
                if (th instanceof HttpException) {
                    HttpException error = (HttpException) th;
                    String tag = ProfilePresenter.this.TAG;
                    StringBuilder sb = new StringBuilder();
                    sb.append("onError code: ");
                    sb.append(error.code());
                    sb.append(" - msg: ");
                    sb.append(error.message());
                    Log.e(tag, sb.toString());
                    return;
                }
                // A failed photo request does not call the view, so a previously shown set of
                // photos stays in place.
                th.printStackTrace();
            }

            public void setPhotosResult(PhotoHTTP photoHTTP) {
                if (photoHTTP != null) {
                    // The photo status stays with the photos; profileStatusCode is the profile's.
                    ProfilePresenter.this.photos = photoHTTP;
                    String TAG = ProfilePresenter.this.TAG;
                    StringBuilder sb = new StringBuilder();
                    sb.append("Status code: ");
                    sb.append(photoHTTP.getStatusCode());
                    Log.e(TAG, sb.toString());
                }
            }
        }));
    }
}
