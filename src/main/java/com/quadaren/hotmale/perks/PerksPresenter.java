/*
 * Runs the perks screen's two network calls and reports them to a PerksView. Each call takes an
 * Observable from MainApplication's API client, runs it on an io thread, delivers on the Android
 * main thread and adds its Subscription to one CompositeSubscription that onLoadEnd empties.
 * onNext only stores the newest non-null payload in perkData or confirmCode, and onCompleted reads
 * that field to decide what the view sees.
 */
package com.quadaren.hotmale.perks;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.PerkHTTP;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PerksPresenter implements PerksContract.PerksPresenterContract {

    private final String tag = "PerksPresenter";
    private PerksContract.PerksView view;
    private CompositeSubscription subscriptions;
    /**
     * Latest price response, kept across requests and replaced only by a non-null onNext.
     */
    private PerkHTTP perkData;
    /**
     * Code from the latest non-null confirmation response, read when that stream completes.
     */
    private String confirmCode;

    public PerksPresenter(PerksContract.PerksView _view) {
        this.view = _view;
        // The view gets the presenter before subscriptions is assigned. A request started from
        // inside setPresenter would reach subscriptions.add while it is still null.
        this.view.setPresenter(this);
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {
        // clear() unsubscribes and removes every pending request but keeps the composite usable,
        // so later requests can still be added to it.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
    }

    @Override
    public void getPerkPrices2(String jwtToken, String mLocale, String mPerkType) {
        Observable<PerkHTTP> observable = MainApplication.getApiClient().getPerkPrices(jwtToken, mLocale, mPerkType);
        // With no Observable the call does nothing and loading is never shown.
        if (observable != null) {
            view.showLoading(true);
            // retryWhen is placed after observeOn, so a retry resubscribes the whole chain and
            // repeats the request on io; onError runs only once RxRetryWithDelay stops retrying.
            Subscription subscription = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber<PerkHTTP>() {
                        @Override
                        public void onCompleted() {
                            // Loading ends and perks are shown only if a response was stored; an
                            // empty perks list ends loading but leaves the shown list untouched.
                            if (perkData != null) {
                                view.showLoading(false);
                                if (perkData.getPerks().size() != 0)
                                    view.showPerks(perkData);
                            }
                            Log.e(tag, "getPerkPrices Completed!");
                        }
                        @Override
                        public void onError(Throwable e) {
                            // Errors end loading and are logged, HttpException with its status
                            // code and message and others with a stack trace; the view gets no
                            // error call.
                            view.showLoading(false);
                            HttpException ex;
                            if (e instanceof HttpException) {
                                ex = (HttpException) e;
                                Log.e(tag, "onError code: " + ex.code() + " - msg: " + ex.message());
                            }
                            else {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onNext(PerkHTTP result) {
                            storePerks(result);
                        }
                        // A null item is ignored, so it keeps the earlier stored response.
                        public void storePerks(PerkHTTP result) {
                            if (result != null) {
                                perkData = result;
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void confirmPerks2(String jwtToken, String status) {
        Observable<StatusCode> observable = MainApplication.getApiClient().confirmPerks(jwtToken, status);
        if (observable != null) {
            Subscription subscription = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber<StatusCode>() {
                        @Override
                        public void onCompleted() {
                            // With no stored code the view gets nothing; otherwise only the exact
                            // string "0000" yields true.
                            if (confirmCode != null) {
                                // "0000" is the success status code
                                if ("0000".equals(confirmCode)) {
                                    view.showConfirmResult(true);
                                } else {
                                    view.showConfirmResult(false);
                                }
                            }
                            Log.e(tag, "confirmPerks Completed!");
                        }
                        @Override
                        public void onError(Throwable e) {
                            // This call shows no loading state, so failures are only logged, the
                            // same way as in getPerkPrices2.
                            HttpException ex;
                            if (e instanceof HttpException) {
                                ex = (HttpException) e;
                                Log.e(tag, "onError code: " + ex.code() + " - msg: " + ex.message());
                            }
                            else {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onNext(StatusCode result) {
                            storeCode(result);
                        }
                        public void storeCode(StatusCode result) {
                            if (result != null) {
                                confirmCode = result.getCode();
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

}
