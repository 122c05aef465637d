/*
 * Sends profile save requests and loads country, region and city lists through the API client,
 * passing the results back to the view on the Android main thread. subscribeAll merges the view's
 * save observables and hands them to one status-tracking subscriber, which calls onSaveSuccess on
 * completion. The three load methods feed subscribeLocation, which delivers the last list received
 * once its stream completes. Every subscription goes into the shared CompositeSubscription, which
 * onLoadEnd unsubscribes and onLoadStart replaces, so saves and loads started after onLoadEnd only
 * run once onLoadStart has been called again.
 */
package com.quadaren.hotmale.own_profile.edit_profile.basics;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.filter.FilterContract;
import com.quadaren.hotmale.model.LocationFilter;
import com.quadaren.hotmale.model.LocationFilterHTTP;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;

import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BasicsPresenter implements EditBasicsContract.Presenter {

    private EditBasicsContract.View view;
    private CompositeSubscription subscriptions;

    private final String TAG = "SettingsPresenter";


    public BasicsPresenter(EditBasicsContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        // Created here as well so that subscribeAll and the loads already work before onLoadStart
        // is ever called.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {
        // A fresh container is needed because one that onLoadEnd unsubscribed cancels every
        // subscription added to it at once.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadEnd() {
        if (subscriptions!=null){
            subscriptions.unsubscribe();
        }
    }


    /**
     * Counts replies with code "0000" across all saves of this presenter; it is never reset and is
     * only written to the log.
     */
    private int savedCount = 0;

    @Override
    public void subscribeAll(List<Observable> saveObservables) {
        if (saveObservables.size() != 0) {
            // Observable.just emits the merged stream as its single item, so subscribeObservable
            // runs once and one subscriber receives the replies of every request in the list.
            Observable.just(Observable.merge((List) saveObservables))
                    .forEach(observable -> subscribeObservable(observable));
        }
    }

    private void subscribeObservable(Observable<StatusCode> singleObservable) {

        // retryWhen lets RxRetryWithDelay decide whether to resubscribe after an error, and across
        // resubscriptions the same subscriber keeps the status it has already recorded.
        subscriptions.add(singleObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500))
                .subscribe(saveSubscriber())
        );
    }


    /**
     * Each save request gets its own subscriber. Success is reported on completion only when no
     * reply of that request refused its field.
     */
    private Subscriber<StatusCode> saveSubscriber() { return new Subscriber<StatusCode>() {
        // Starts as "0000" so a stream that completes without any reply still counts as a success.
        private String statusCode = "0000";

        @Override
        public void onCompleted() {
            // Example: replies "0000", then code X, then "0000" leave statusCode at X, so
            // savedCount rises by two but onSaveSuccess is not called.
            if ("0000".equals(statusCode)) view.onSaveSuccess();
            Log.e(TAG, "saveEditData Completed! - " + savedCount);

        }

        @Override
        public void onError(Throwable e) {

            // Errors are only logged; the view is not told, so it gets neither onSaveSuccess nor
            // any failure callback.
            if (e instanceof HttpException) {
                HttpException response = (HttpException) e;
                int code = response.code();
                String msg = response.message();
                Log.e(TAG, "onError code: " + code + " - msg: " + msg);
            } else {
                e.printStackTrace();
            }
        }

        @Override
        public void onNext(StatusCode statusCode) {
            updateStatus(statusCode);
        }

        private void updateStatus(StatusCode statusCode) {
            // A null response is ignored; a refused field's code is kept over later successes.
            if (statusCode != null) {
                if (!"0000".equals(statusCode.getCode())) this.statusCode = statusCode.getCode();

                if ("0000".equals(statusCode.getCode())) {
                    savedCount++;
                }
            }
        }

    }; }

    @Override
    public void loadCountries(String lang, String source) {
        Observable<LocationFilterHTTP> countriesObservable = MainApplication.getApiClient()
                .getCountries(lang, source);

        if (countriesObservable != null) {
            // A null observable from the API client means nothing is loaded and the view gets no
            // callback for this type.
            subscribeLocation(FilterContract.LocationFilterEnum.COUNTRIES, countriesObservable, lang, source);
        }
    }

    @Override
    public void loadRegions(String country, String lang, String source) {
        Observable<LocationFilterHTTP> regionsObservable = MainApplication.getApiClient()
                .getRegions(country, lang, source);

        if (regionsObservable != null) {
            subscribeLocation(FilterContract.LocationFilterEnum.REGIONS, regionsObservable, lang, source);
        }
    }

    @Override
    public void loadCities(String region, String lang, String source) {
        Observable<LocationFilterHTTP> citiesObservable = MainApplication.getApiClient()
                .getCities(region, lang, source);

        if (citiesObservable != null) {
            subscribeLocation(FilterContract.LocationFilterEnum.CITIES, citiesObservable, lang, source);
        }
    }

    /**
     * Results reach the view in onCompleted, not in onNext. statusCode and locationResponse belong
     * to each load's own subscriber.
     */
    private void subscribeLocation(final FilterContract.LocationFilterEnum locationFilterType, Observable<LocationFilterHTTP> locationObservable, String lang, String source) {

        subscriptions.add(locationObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500))
                .subscribe(new Subscriber<LocationFilterHTTP>() {
                    // Each holds the latest non-null reply; a later onNext overwrites an earlier
                    // one, so only the last list can reach the view.
                    private String statusCode;
                    private LocationFilterHTTP locationResponse;

                    @Override
                    public void onCompleted() {
                        // The view receives items only when its code is "0000" and a response
                        // exists. Otherwise it receives nothing, not even the empty list that
                        // onError sends.
                        if (statusCode !=null){
                            if ("0000".equals(statusCode)){
                                if (view != null) {
                                    if (locationResponse != null ) {
                                        view.setLocationItems(locationFilterType, locationResponse.getData());
                                    }
                                }
                            }
                        }

                        Log.e(TAG, "proccesLocationObservable Completed!");
                    }
                    @Override
                    public void onError(Throwable e) {
                        // On error the view is handed an empty list for this type, so it still
                        // gets a setLocationItems call.
                        view.setLocationItems(locationFilterType, new ArrayList<LocationFilter>());
                        if (e instanceof HttpException) {
                            HttpException response = (HttpException) e;
                            int code = response.code();
                            String msg = response.message();
                            Log.e(TAG, "onError code: " + code + " - msg: " + msg);
                        } else {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(LocationFilterHTTP locationFilterHTTP) {
                        updateLocation(locationFilterHTTP);
                    }

                    private void updateLocation(LocationFilterHTTP locationFilterHTTP) {
                        // A null reply is skipped and leaves the earlier status and response in
                        // place.
                        if (locationFilterHTTP != null) {
                            statusCode = locationFilterHTTP.getStatusCode();
                            locationResponse = locationFilterHTTP;

                            Log.e(TAG, "Status code: " + statusCode);
                        }
                    }

                })
        );
    }


}
