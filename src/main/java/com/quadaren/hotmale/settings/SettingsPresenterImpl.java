/*
 * Fetches the user's settings, changes one value or deletes the account through the API client,
 * and reports each outcome to the view on the main thread. Every request runs on the io scheduler
 * and is held in one CompositeSubscription, which onLoadEnd clears to drop requests still in
 * flight. saveLocalSetting and saveSetting skip the network and write locally.
 */
package com.quadaren.hotmale.settings;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.utils.RxRetryWithDelay;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingsPresenterImpl implements SettingsContract.SettingsPresenter {

    private final String TAG = "SettingsPresenter";

    private SettingsContract.SettingsView view;
    private CompositeSubscription subscriptions;

    public SettingsPresenterImpl(SettingsContract.SettingsView view) {
        this.view = view;
        // Runs before subscriptions is created, so setPresenter must not start a load synchronously.
        this.view.setPresenter(this);
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {
        // clear unsubscribes every held request but, unlike unsubscribe, leaves the composite
        // usable, so later requests can still be added.
        if (subscriptions != null){
            subscriptions.clear();
        }
    }

    /**
     * Shows the server's setting, or MainApplication.getSettingOrService() when the server sends
     * null or the request finally fails. With no view attached, nothing is shown.
     */
    public void loadUserSettings(){
        Observable<Setting> observable = MainApplication.getApiClient().getUserSettings();

        // A null observable from the API client means no request is made and no callback runs.
        if (observable != null){
            // Failed attempts are resubscribed through RxRetryWithDelay, and onError runs only
            // once retryWhen gives up.
            subscriptions.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "requestUserSetting Completed!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof HttpException){
                                HttpException response = (HttpException)e;

                                Log.e(TAG, "onError code: "  + response.code() + " - msg: " + response.message());
                            }else {
                                e.printStackTrace();
                            }

                            if (view != null) view.showSetting(MainApplication.getSettingOrService());
                        }

                        @Override
                        public void onNext(Object o) {
                            handleSetting((Setting) o);
                        }

                        public void handleSetting(Setting s) {
                            if (view != null){
                                if(s != null){
                                    view.showSetting(s);
                                }else {
                                    view.showSetting(MainApplication.getSettingOrService());
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    public void saveLocalSetting(LocalSettingEntity setting) {
        // Listeners are notified before the database write begins.
        MainApplication.getPushSender().publish(setting);

        DbHelper.storeLocalSettings(MainApplication.getDatabase(), setting);
    }

    /**
     * Puts the setting on the user record from getUserHttpOrService and saves that record to the
     * database. Nothing is sent to the server.
     */
    public void saveSetting(Setting setting) {
        UserHTTP userHttp = MainApplication.getUserHttpOrService();
        userHttp.setSetting(setting);

        DbHelper.saveUserHttp(MainApplication.getDatabase(), userHttp);
    }
    /**
     * Sends one key and value. The view gets true only for status code "0000", and false for any
     * other code or a failed request. A null status shows nothing.
     */
    public void changeSettingValue(String key, String value) {
        Observable<StatusCode> observable = MainApplication.getApiClient().changeSettingValue(key, value);

        if (observable != null){
            subscriptions.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "changeSettingValue Completed!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.showChangeResult(false);

                            if (e instanceof HttpException){
                                HttpException response = (HttpException)e;

                                Log.e(TAG, "onError code: "  + response.code() + " - msg: " + response.message());
                            }else {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleStatus((StatusCode) o);
                        }

                        public void handleStatus(StatusCode s) {
                            if (s != null && view != null){
                                view.showChangeResult("0000".equals(s.getCode()));
                                Log.e(TAG, "Status code: " + s.getCode());
                            }
                        }
                    }));
        }
    }

    @Override
    public void deleteAccount(String password) {
        Observable<StatusCode> observable = MainApplication.getApiClient().deleteAccount(password);
        if (observable != null){
            subscriptions.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            view.showDeleteResult(false);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleDelete((StatusCode) o);
                        }

                        public void handleDelete(StatusCode s){
                            // Same success rule: only "0000" counts. Errors report false too.
                            view.showDeleteResult("0000".equals(s.getCode()));
                        }
                    }));
        }
    }

}
