/*
 * Drives the main screen for MainCallbacks.View. onLoadStart arms a one-shot five-second timer
 * that starts the location and main services when they are not running, may hand the cached user
 * to the view, and requests the unread count; onLoadEnd cancels the timer and any pending unread
 * request. Network calls run on the io scheduler, are retried through RxRetryWithDelay, and report
 * back on the main thread, where only a status code of "0000" counts as success. logOut and
 * saveLogin keep the stored login row in step with the account, and stopAskingForGps persists a
 * single setting.
 */
package com.quadaren.hotmale;

import android.util.Log;

import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.db.model.UserLoginEntity;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.UnreadCount;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.services.utils.EventBus;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;

import io.requery.rx.SingleEntityStore;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainPresenter implements MainCallbacks.Presenter {

    private final String tag = "MainPresenter";
    private MainCallbacks.View view;
    /**
     * Kept alongside timerSubscription so stopServicesCheckTimer can unsubscribe the subscriber
     * itself as well as the subscription returned by subscribe.
     */
    private Subscriber<Long> timerSubscriber;
    private Subscription timerSubscription;
    /**
     * Last code returned by sendPushToken; written on the main thread whenever a non-null response
     * arrives, whether or not it is "0000".
     */
    private String statusCode;
    /**
     * Holds the unread-count requests so onLoadEnd can cancel them; clear() leaves the container
     * usable for the next onLoadStart, where unsubscribe() would make every later add cancel at
     * once.
     */
    private CompositeSubscription subscriptions;

    public MainPresenter(MainCallbacks.View view) {
        this.view = view;
        // Replaced by the timer's own subscription the first time startServicesCheckTimer runs.
        this.timerSubscription = new CompositeSubscription();
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {
        // The timer is restarted on every load, so repeated onLoadStart calls leave only one
        // pending check.
        startServicesCheckTimer();

        boolean actVisible = MainApplication.isMainScreenVisible();
        boolean gridStarted = MainApplication.isGridStarted();

        Log.e(tag, "subscribe.gridStarted: " + gridStarted + " - actVisible: " + actVisible);

        // The cached user goes to the view only when the grid has not started, the main screen is
        // visible and a user exists, and not when the view reports its grid is already shown.
        if (!gridStarted && actVisible && MainApplication.getUserHttpOrService() != null) {
            if (!view.isGridShown()) {
                view.onUserUpdated(MainApplication.getUserHttpOrService(), false);
            }
        }
        loadUnreadCount();
    }

    @Override
    public void onLoadEnd() {
        if (timerSubscription != null) {
            // Only the subscription is cancelled here; timerSubscriber keeps its reference until
            // the next stopServicesCheckTimer call.
            timerSubscription.unsubscribe();
        }
        // Unread-count requests still running end here; onLoadStart asks again.
        subscriptions.clear();
    }

    @Override
    public void loadUnreadCount() {
        // When getUnreadCount returns null nothing is requested and the view keeps its last count.
        Observable<UnreadCount> unreadCount = MainApplication.getApiClient()
                .getUnreadCount();
        if (unreadCount != null) {
            subscriptions.add(unreadCount
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleUnreadCount((UnreadCount) o);
                        }

                        public void handleUnreadCount(UnreadCount count) {
                            // Null responses and any status code other than "0000" are dropped
                            // without telling the view.
                            if (count != null && "0000".equals(count.getStatusCode())) {
                                view.onUnreadCountChanged(count);
                            }
                        }
                    })
            );
        }
    }

    @Override
    public void showServerMessage(String message) {
        // Null views and messages that Utils.isEmptyValue treats as empty are ignored.
        if (view != null && !Utils.isEmptyValue(message)) {
            view.showMessage(message);
        }
    }

    public void startServicesCheckTimer() {
        // Cancelling the previous timer first keeps a single check pending; the new subscriber is
        // stored in timerSubscriber by the assignment inside subscribe().
        stopServicesCheckTimer();

        // Observable.timer emits one value after five seconds and then completes, so the checks
        // run in onCompleted rather than onNext.
        timerSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timerSubscriber = new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        ConnectivityHelper connHelper =
                                ConnectivityHelper.getInstance(MainApplication.getInstance());
                        boolean isOnForground = connHelper.isOnForeground();

                        Log.e(tag, "startServicesCheckTimer.onNext.isGpsSettingsResolutionShown: " + MainApplication.isResolutionShown()
                                + " - isGpsUpdatesReady: " + MainApplication.isLocationTracking()
                                + " - isOnForground: " + isOnForground);

                        // The location service starts only when the main screen is visible, the
                        // app is in the foreground, location tracking is off and no GPS settings
                        // resolution is showing; the main service check below has none of these
                        // conditions.
                        if (MainApplication.isMainScreenVisible() && isOnForground
                                && !MainApplication.isLocationTracking() && !MainApplication.isResolutionShown()) {
                            view.startLocationService();
                        }

                        if (!MainService.isReady()) {
                            view.startMainService();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }
                });
    }

    public void stopServicesCheckTimer() {
        if (timerSubscriber != null) {
            timerSubscriber.unsubscribe();
            timerSubscriber = null;
        }
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    @Override
    public void sendPushToken() {
        // The token is read once at call time and captured for the success log.
        final String token = FirebaseInstanceId.getInstance().getToken();
        MainApplication.getApiClient()
                .sendPushToken(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500L))
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleStatusCode((StatusCode) o);
                    }

                    public void handleStatusCode(StatusCode result) {
                        if (result != null) {
                            statusCode = result.getCode();
                            if ("0000".equals(statusCode)) {
                                Log.e(tag, "sendPushToken.onNext.SUCCESS: " + token);
                            }
                        }
                    }
                });
    }

    @Override
    public void logOut(SingleEntityStore<Object> dataStore, UserOwnProfile result) {
        if (result != null) {
            UserLoginEntity login = new UserLoginEntity();
            login.setUsername(result.getUsername());
            login.setPassword("");

            DbHelper.updateUserLogin(dataStore, login);
        } else {
            DbHelper.deleteUserLogin(dataStore);
        }

        // The saved user carries status "0005" and, when a profile is given, only its id and
        // username, so no other profile data is kept after logout.
        UserHTTP updatedUser = new UserHTTP().setStatusCode("0005");

        if (result != null) {
            UserOwnProfile ownProfile = new UserOwnProfile();
            ownProfile.setId(result.getId());
            ownProfile.setUsername(result.getUsername());
            updatedUser.setOwnProfile(ownProfile);
        }

        // Application state is reset and a PauseEvent published before the logged-out user is
        // saved and pushed; Utils.logOut runs last.
        MainApplication.logout();
        MainApplication.getPushSender().publish(new EventBus.PauseEvent());

        DbHelper.saveUserHttp(dataStore, updatedUser);
        MainApplication.setGridStarted(false);
        MainApplication.setLoggedIn(false);
        MainApplication.updateUserHttp(updatedUser);
        Utils.logOut();
    }

    @Override
    public void stopAskingForGps() {
        // The flag is cleared on the in-memory setting first, then the setting is written to the
        // database.
        MainApplication.getLocalSettingOrService().setAskForGPS(false);
        LocalSettingEntity localSetting = MainApplication.getLocalSettingOrService();
        DbHelper.storeLocalSettings(MainApplication.getDatabase(), localSetting);
    }

    @Override
    public void saveLogin(final SingleEntityStore<Object> dataStore, final UserOwnProfile result) {
        // A null store skips saving entirely; result must not be null, since its username and
        // password are read straight away.
        if (dataStore != null) {
            final UserLoginEntity login = new UserLoginEntity();
            login.setUsername(result.getUsername());
            login.setPassword(result.getPassword());

            DbHelper.fetchUserLogin(dataStore)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleUserLogin((UserLoginEntity) o);
                        }

                        // A stored row with the same username is updated, one with a different
                        // username is replaced, and when no row exists one is inserted with false
                        // as the last argument.
                        public void handleUserLogin(UserLoginEntity userLogin) {
                            if (userLogin != null) {
                                if (login.getUsername().equals(userLogin.getUsername())) {
                                    DbHelper.updateUserLogin(dataStore, login);
                                } else {
                                    DbHelper.replaceUserLogin(dataStore, login);
                                }
                            } else {
                                Log.e(tag, "dbStore.select.call.userLogin: null!");
                                DbHelper.insertUserLogin(dataStore, login, false);
                            }
                        }
                    });
        }
    }
}
