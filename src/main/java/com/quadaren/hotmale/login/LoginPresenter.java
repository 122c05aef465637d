/*
 * Drives the login screen's network calls: each public action reads the device brand, model and
 * SDK level, asks the client from MainApplication.getApiClient() for an Observable, and subscribes
 * to it. Network work runs on the io scheduler, and results come back on the Android main thread.
 * There they reach the view's handleResponse, tagged with a LoginContract.Response_Type naming the
 * request. Every subscription goes into one shared CompositeSubscription, so onLoadEnd cancels all
 * pending calls at once. login, register, registerWithToken and saveNewPassword share the request
 * helper, while checkUsername has its own subscriber.
 */
package com.quadaren.hotmale.login;

import android.os.Build;
import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.utils.RxRetryWithDelay;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginPresenter implements LoginContract.LoginPresenter {
    private final String TAG = "LoginPresenter";
    private CompositeSubscription subscriptions;
    /**
     * Receives the presenter, the loading state and the results; because of observeOn, subscribers
     * call it on the main thread.
     */
    private LoginContract.LoginView view;

    public LoginPresenter(LoginContract.LoginView view, String username) {
        this.view = view;
        // setPresenter runs first, so the view already holds this presenter when showUsername is
        // called.
        this.view.setPresenter(this);
        this.view.showUsername(username);
        // The composite is created only after the view calls above, so a request started from
        // inside setPresenter or showUsername would find subscriptions still null.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {}

    @Override
    public void onLoadEnd() {
        if (subscriptions != null) {
            // clear() unsubscribes every pending request but leaves the composite open, so later
            // requests can still be added; unsubscribe() would make each later add cancel at once.
            subscriptions.clear();
        }
    }

    @Override
    public void checkUsername(String username, String lang) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // String concatenation turns the SDK level into decimal text, e.g. 23 becomes "23".
        String osVersion = "" + Build.VERSION.SDK_INT;
        String appversion = "2.0.4";
        Observable<StatusCode> observable = MainApplication.getApiClient().checkUserName(username, lang, brand, model, osVersion, appversion);
        // If the API client returns null, nothing is subscribed and the view gets no response.
        if (observable != null) {
            subscriptions.add(observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber<StatusCode>() {
                        @Override
                        public void onNext(StatusCode statusCode) {
                            handleStatusCode(statusCode);
                        }

                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "checkUserName Completed!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof HttpException) {
                                HttpException exception = (HttpException) e;
                                Log.e(TAG, "onError code: " + exception.code()
                                        + " - msg: " + exception.message());
                            } else {
                                e.printStackTrace();
                            }
                        }

                        public void handleStatusCode(StatusCode response) {
                            if (response != null) {
                                final String code = response.getCode();
                                // A missing code is logged but not forwarded, so the view hears
                                // nothing for a reply without statusCode; no body object is sent
                                // for this request type.
                                if (code != null) {
                                    view.handleResponse(LoginContract.Response_Type.CHECK_USERNAME, code, null);
                                }
                                Log.e(TAG, "Status code: " + code);
                            }
                        }
                    }) );
        }
    }

    @Override
    public void login(String username, String password, String lang, String source) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String osVersion = "" + Build.VERSION.SDK_INT;
        String appversion = "2.0.4";
        Observable<UserHTTP> observable = MainApplication.getApiClient().loginUser(username, password, lang, source,
                brand, model, osVersion, appversion);
        if (observable != null) {
            request(LoginContract.Response_Type.LOGIN, observable);
        }
    }

    @Override
    public void register(String username, String password, String passwordConfirm, String email,
                         String lang, String source) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String osVersion = "" + Build.VERSION.SDK_INT;
        String appversion = "2.0.4";
        Observable<UserHTTP> observable = MainApplication.getApiClient().registerUser(username, password,
                passwordConfirm, email, lang, source, brand, model, osVersion, appversion);
        if (observable != null) {
            request(LoginContract.Response_Type.REGISTER, observable);
        }
    }

    @Override
    public void registerWithToken(String username, String token) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String osVersion = "" + Build.VERSION.SDK_INT;
        String appversion = "2.0.4";
        Observable<UserHTTP> observable = MainApplication.getApiClient().registerToken(username, token,
                brand, model, osVersion, appversion);
        if (observable != null) {
            request(LoginContract.Response_Type.REGISTER_TOKEN, observable);
        }

    }

    @Override
    public void saveNewPassword(String username, String newPassword, String token) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String osVersion = "" + Build.VERSION.SDK_INT;
        String appversion = "2.0.4";
        Observable<UserHTTP> observable = MainApplication.getApiClient().needNewPassword(username,
                newPassword, token, brand, model, osVersion, appversion);
        if (observable != null) {
            request(LoginContract.Response_Type.NEED_NEW_PASWORD, observable);
        }
    }

    /**
     * Shared by the four account requests: it turns the loading indicator on before subscribing,
     * then tags the result with type so one view callback can tell them apart. Only the error path
     * switches loading off here; on success the whole UserHTTP goes to handleResponse.
     */
    private void request(final LoginContract.Response_Type type, Observable<UserHTTP> observable) {
        view.onLoadingChanged(true); // Show progress loading
        subscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500L))
                .subscribe(new Subscriber<UserHTTP>() {
                    @Override
                    public void onNext(UserHTTP userHttp) {
                        handleUserHttp(userHttp);
                    }

                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "loginUser Completed!");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs once the retry handler passes the error on: HTTP failures log their
                        // status and message, other errors print a stack trace, and the view gets
                        // only the loading change.
                        view.onLoadingChanged(false);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            Log.e(TAG, "onError code: " + exception.code()
                                    + " - msg: " + exception.message());
                        } else {
                            e.printStackTrace();
                        }
                    }

                    public void handleUserHttp(UserHTTP response) {
                        if (response != null) {
                            final String code = response.getStatusCode();
                            Log.e(TAG, "Status code: " + code);
                            // Unlike checkUsername, the code is passed even when null, together
                            // with the full response object.
                            view.handleResponse(type, code, response);
                        }
                    }
                }) );
    }


}
