/*
 * Connects the service's result listener with the local database through DbHelper and with the
 * remote API. Settings, the user filter, the last location and the cached profile are read on the
 * io scheduler and delivered on the main thread. Locations are stored and optionally uploaded. A
 * profile request falls back from the database to getRemoteOwnProfile, then to autoLogin with
 * stored credentials, then to execLogin. Every subscription goes into one CompositeSubscription
 * that onLoadEnd tears down, and onLoadStart must replace it before loads work again.
 */
package com.quadaren.hotmale.services.main_service;

import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.db.model.UserLocationEntity;
import com.quadaren.hotmale.db.model.UserLoginEntity;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.model.LocationUpdateHTTP;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainServicePresenter implements ServiceCallbacks.ServiceListener {
    private final String logTag = "MainServicePresenter";
    /**
     * Holds every Rx subscription started here so onLoadEnd can cancel them together. In RxJava 1,
     * a subscription added to an unsubscribed CompositeSubscription is unsubscribed at once, so
     * between onLoadEnd and the next onLoadStart every load is cancelled as soon as it is added.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Last status code seen by getRemoteOwnProfile or execLogin, written on the main thread; it is
     * only read inside those same handlers.
     */
    private String statusCode;
    /**
     * Receives all results; it is null after onLoadEnd or with the no-argument constructor, which
     * is why every dispatch checks it first.
     */
    private ServiceCallbacks.ServiceResultListener view;

    /**
     * Leaves view null, so loads still run but nothing is delivered; subscriptions is already
     * created by its field initializer.
     */
    public MainServicePresenter() {

    }

    public MainServicePresenter(ServiceCallbacks.ServiceResultListener view) {
        this.view = view;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {
        // Installs a fresh container without unsubscribing the previous one; calling it after
        // onLoadEnd is what makes later loads stay subscribed.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadEnd() {
        // Cancels pending database reads and network calls. Clearing view afterwards drops any
        // result that still arrives.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        view = null;
    }

    /**
     * With a null store nothing is subscribed and the view gets no callback at all; read errors
     * are only printed, so the view is not told of them either.
     */
    public void loadLocalSetting(io.requery.rx.SingleEntityStore<Object> dataStore) {
        if (dataStore != null) {
            subscriptions.add(DbHelper.fetchLocalSettings(dataStore)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LocalSettingEntity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(LocalSettingEntity localSetting) {
                            dispatchLocalSetting(localSetting);
                        }

                        // Runs on the main thread because of observeOn, so the view can touch UI
                        // state directly.
                        public void dispatchLocalSetting(LocalSettingEntity localSetting) {
                            if (view != null) {
                                view.onLocalSettingLoaded(localSetting);
                            }
                        }
                    }));
        }
    }

    public void saveLocalSetting(LocalSettingEntity localSetting) {
        DbHelper.storeLocalSettings(MainApplication.getDatabase(), localSetting);
    }

    /**
     * Same pattern as loadLocalSetting: a null store or a failed read produces no callback.
     */
    public void loadUserFilter(io.requery.rx.SingleEntityStore<Object> dataStore) {
        if (dataStore != null) {
            subscriptions.add(DbHelper.fetchUserFilter(dataStore)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserFilterEntity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(UserFilterEntity userFilter) {
                            dispatchUserFilter(userFilter);
                        }

                        public void dispatchUserFilter(UserFilterEntity userFilter) {
                            if (view != null) {
                                view.onUserFilterLoaded(userFilter);
                            }
                        }
                    }));
        }
    }

    /**
     * Turns the stored location row into an android Location and passes it to the view's
     * onLocationChanged.
     */
    public void requestLastKnownLocation(io.requery.rx.SingleEntityStore<Object> dataStore) {
        if (dataStore != null) {
            subscriptions.add(DbHelper.fetchUserLocation(dataStore)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserLocationEntity>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(UserLocationEntity userLocation) {
                            dispatchLastLocation(userLocation);
                        }

                        public void dispatchLastLocation(UserLocationEntity userLocation) {
                            // The provider name is left empty because the value comes from the
                            // database, not from a location provider.
                            Location lastLocation = new Location("");

                            // With no stored row the view still receives a Location, with latitude
                            // 0, longitude 0 and time 0. updateRemoteLocation would skip uploading
                            // that value because of its zero check.
                            if (userLocation != null) {
                                lastLocation.setLatitude(userLocation.getLatitude());
                                lastLocation.setLongitude(userLocation.getLongitude());
                                lastLocation.setTime(userLocation.getLocTime());
                            }

                            Log.e(logTag, "requestLastKnownLocation.onNext: " + lastLocation.toString());

                            if (view != null) {
                                view.onLocationChanged(lastLocation);
                            }
                        }
                    }));
        }
    }

    /**
     * The local write happens whenever dataStore is non-null, and the remote update only when
     * upload is true. A null dataStore skips both.
     */
    public void storeLocation(io.requery.rx.SingleEntityStore<Object> dataStore, Location location, boolean upload) {
        if (dataStore != null) {
            DbHelper.storeUserLocation(dataStore, location);

            if (upload) {
                updateRemoteLocation(location);
            }
        }
    }

    /**
     * Uploads a location only when it is non-null and both coordinates are non-zero. For example,
     * latitude 0.0 with longitude 12.5 is skipped, and latitude 52.52 with longitude 13.4 is sent
     * as the strings "52.52" and "13.4" together with ApiClientFactory.language and "Android".
     */
    public void updateRemoteLocation(Location location) {
        if (location != null) {
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude());
                String locale = ApiClientFactory.language;

                Observable<LocationUpdateHTTP> locationUpdate = MainApplication.getApiClient().updateLocation(latitude,
                        longitude, locale, "Android");

                if (locationUpdate != null) {
                    subscriptions.add(locationUpdate
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .retryWhen(new RxRetryWithDelay(16, 500))
                            .subscribe(new Observer<LocationUpdateHTTP>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onNext(LocationUpdateHTTP response) {
                                    handleLocationUpdate(response);
                                }

                                public void handleLocationUpdate(LocationUpdateHTTP response) {
                                    // Only a status of "0000" reaches the view; any other status
                                    // is dropped without a callback or log.
                                    if ("0000".equals(response.getStatusCode())) {
                                        Log.e(logTag, "updateRemoteLocation.onNext: havePerksCode: " + response.havePerksCode()
                                                + " - Message: " + response.getMessage());

                                        if (view != null) {
                                            view.onLocationUpdate(response);
                                        }
                                    }
                                }
                            }));
                }
            }
        }
    }

    public void saveUserProfile(io.requery.rx.SingleEntityStore<Object> dataStore, UserHTTP userProfile) {
        DbHelper.saveUserHttp(dataStore, userProfile);
    }

    /**
     * Fetches the profile from the API. Status "0000" is forwarded with the last flag false. Any
     * other status starts autoLogin against MainApplication.getDatabase(), which may go on to
     * execLogin. A null response is ignored, and errors are only logged.
     */
    public void getRemoteOwnProfile() {
        Observable<UserHTTP> ownProfile = MainApplication.getApiClient().getOwnProfile();

        if (ownProfile != null) {
            subscriptions.add(ownProfile
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Subscriber<UserHTTP>() {
                        @Override
                        public void onCompleted() {
                            Log.e(logTag, "getRemoteOwnProfile Completed!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // HttpException carries the response code and message, so those are
                            // logged instead of a stack trace.
                            if (e instanceof HttpException) {
                                HttpException httpEx = (HttpException)e;
                                Log.e(logTag, "getRemoteOwnProfile.onError code: " + httpEx.code()
                                        + " - msg: " + httpEx.message());
                            } else {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(UserHTTP user) {
                            handleOwnProfile(user);
                        }

                        public void handleOwnProfile(UserHTTP response) {
                            if (response != null) {
                                // The status is written to the shared field before it is checked,
                                // so statusCode reflects the latest remote profile response.
                                statusCode = response.getStatusCode();
                                Log.e(logTag, "Status code: " + statusCode);

                                if ("0000".equals(statusCode)) {
                                    if (view != null) {
                                        view.onOwnProfileResponse(statusCode, response, false);
                                    }
                                } else {
                                    // Uses the application database rather than a store passed by
                                    // the caller, because this handler has no store parameter.
                                    autoLogin(MainApplication.getDatabase());
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * A null store goes straight to the remote fetch. Otherwise a cached UserHTTP with an own
     * profile is sent through onOwnProfileLoaded with a fixed "0000", and a missing row or missing
     * own profile falls back to getRemoteOwnProfile. A database read error only prints and does
     * not fall back.
     */
    public void requestUserProfile(io.requery.rx.SingleEntityStore<Object> dataStore) {
        if (dataStore == null) {
            getRemoteOwnProfile();
        } else {
            subscriptions.add(DbHelper.fetchUserHttp(dataStore)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserHTTP>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(UserHTTP userHTTP) {
                            handleUserProfile(userHTTP);
                        }

                        public void handleUserProfile(UserHTTP userHTTP) {
                            if (userHTTP != null && userHTTP.getOwnProfile() != null) {
                                Log.e(logTag, "requestUserProfile.onNext.Username: " + userHTTP.getOwnProfile().getUsername());

                                if (view != null) {
                                    view.onOwnProfileLoaded("0000", userHTTP);
                                }
                            } else {
                                Log.e(logTag, "requestUserProfile.onNext.Username: NULL!");
                                getRemoteOwnProfile();
                            }
                        }
                    }));
        }
    }

    /**
     * Reports "0005" through onOwnProfileResponse on every path that cannot log in: a null store,
     * a read error, no stored row, or no username. A username without a password also reports
     * "0005", but it carries that username in an own profile. Only when both the username and the
     * password are present does it call execLogin, which reports the final result.
     */
    public void autoLogin(io.requery.rx.SingleEntityStore<Object> dataStore) {
        if (dataStore == null) {
            if (view != null) {
                view.onOwnProfileResponse("0005",
                        new UserHTTP().setStatusCode("0005"), false);
            }
        } else {
            subscriptions.add(DbHelper.fetchUserLogin(dataStore)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserLoginEntity>() {
                        @Override
                        public void onCompleted() {
                        }

                        // A failed credentials read is reported like a missing row.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (view != null) {
                                view.onOwnProfileResponse("0005",
                                        new UserHTTP().setStatusCode("0005"), false);
                            }
                        }

                        @Override
                        public void onNext(UserLoginEntity userLogin) {
                            handleUserLogin(userLogin);
                        }

                        public void handleUserLogin(UserLoginEntity userLogin) {
                            if (userLogin != null) {
                                Log.e(logTag, "dbStore.select.autoLogin.onNext.userLogin: " + userLogin.getUsername());

                                // Credentials count as present when Utils.isEmptyValue is false
                                // for both values; the casts select its Object overload.
                                if (!Utils.isEmptyValue((Object) userLogin.getUsername()) && !Utils.isEmptyValue((Object) userLogin.getPassword())) {
                                    execLogin(userLogin.getUsername(), userLogin.getPassword(),
                                            ApiClientFactory.language, "Android");
                                } else if (!Utils.isEmptyValue((Object) userLogin.getUsername())) {
                                    Log.e(logTag, "autoLogin.call: CORE_LOGIN_REQUIRED");

                                    // The username is attached so the view receives who was logged
                                    // in even though no login is attempted.
                                    UserHTTP loginState = new UserHTTP().setStatusCode("0005");
                                    UserOwnProfile ownProfile = new UserOwnProfile();
                                    ownProfile.setUsername(userLogin.getUsername());

                                    loginState.setOwnProfile(ownProfile);

                                    if (view != null) {
                                        view.onOwnProfileResponse("0005", loginState, false);
                                    }
                                } else {
                                    if (view != null) {
                                        view.onOwnProfileResponse("0005",
                                                new UserHTTP().setStatusCode("0005"), false);
                                    }
                                }
                            } else {
                                if (view != null) {
                                    view.onOwnProfileResponse("0005",
                                            new UserHTTP().setStatusCode("0005"), false);
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Builds the device fields from Build: brand, model and the SDK level as a string, so SDK 28
     * becomes "28". It then runs logout followed by login. ignoreElements and cast make the logout
     * stream emit no items, so it only changes the stream type for concatWith. A "0000" response
     * is forwarded with the flag true; any other status is replaced by a new UserHTTP with "0005"
     * and the flag false.
     */
    public void execLogin(String username, String password, String locale, String deviceInfo) {

        String manufacturer = Build.BRAND;
        String model = Build.MODEL;
        String version = String.valueOf(Build.VERSION.SDK_INT);
        String appVersion = "2.0.4";

        // The logout is answered first, whether or not it succeeds, so it cannot end the new session.
        Observable<UserHTTP> login = MainApplication.getApiClient().execLogOut()
                .onErrorResumeNext(Observable.<StatusCode>empty()).ignoreElements().cast(UserHTTP.class)
                .concatWith(MainApplication.getApiClient().loginUser(username, password,
                locale, deviceInfo, manufacturer, model, version, appVersion));

        if (login != null) {
            subscriptions.add(login
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Subscriber<UserHTTP>() {
                        @Override
                        public void onCompleted() {
                            Log.e(logTag, "execLogin Completed!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof HttpException) {
                                HttpException httpEx = (HttpException)e;
                                Log.e(logTag, "execLogin.onError code: " + httpEx.code()
                                        + " - msg: " + httpEx.message());
                            } else {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(UserHTTP user) {
                            handleLoginResult(user);
                        }

                        public void handleLoginResult(UserHTTP response) {
                            if (response != null) {
                                statusCode = response.getStatusCode();
                                Log.e(logTag, "Status code: " + statusCode);

                                if ("0000".equals(statusCode)) {
                                    if (view != null) {
                                        view.onOwnProfileResponse(statusCode, response, true);
                                    }
                                } else {
                                    if (view != null) {
                                        view.onOwnProfileResponse("0005",
                                                new UserHTTP().setStatusCode("0005"), false);
                                    }
                                }
                            }
                        }
                    }));
        }
    }
}
