/*
 * Sends the fragment's save requests and closes the screen once they all succeed. saveEdits merges
 * the observables, runs them off the main thread, delivers replies on the main thread and tracks
 * the subscription in a set that onLoadStart replaces and onLoadEnd cancels. A subscriber checks
 * each StatusCode and, on completion, calls the view's finishWithResult unless a reply was not
 * "0000".
 */
package com.quadaren.hotmale.own_profile.edit_profile.whatyousee;

import android.util.Log;

import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;

import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WhatYouSeePresenter implements WhatYouSeeContract.Presenter {
    private final String tag = "SettingsPresenter";
    private WhatYouSeeContract.View view;
    /**
     * Counted across all taps and never reset; it is only written to the log.
     */
    private int successCount = 0;
    private CompositeSubscription subscriptions;
    /**
     * One subscriber per save; only status "0000" raises successCount, and onCompleted closes the
     * screen with RESULT_OK unless a reply refused its field.
     */
    private Subscriber<StatusCode> statusSubscriber() { return new Subscriber<StatusCode>() {
        // Fresh per subscriber, so each saveEdits call starts from success.
        private String lastStatusCode = "0000";
        @Override
        public void onNext(StatusCode sc) {
            handleStatus(sc);
        }
        @Override
        public void onCompleted() {
            // Example: replies "0000", then another code, then "0000" leave lastStatusCode at the
            // other code, so the screen stays open.
            if ("0000".equals(lastStatusCode)) view.finishWithResult();
            Log.e("SettingsPresenter", "saveEditData Completed! - " + successCount);
        }
        @Override
        public void onError(Throwable e) {
            // Errors are only logged; the screen stays open, no result is set and save can be
            // tapped again.
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                Log.e("SettingsPresenter", "onError code: " + httpException.code()
                        + " - msg: " + httpException.message());
            } else {
                e.printStackTrace();
            }
        }

        public void handleStatus(StatusCode statusCode) {
            // A null status is ignored; a refusal is kept over the successes that follow it.
            if(statusCode != null) {
                if (!"0000".equals(statusCode.getCode())) lastStatusCode = statusCode.getCode();
                if ("0000".equals(statusCode.getCode())) {
                    successCount++;
                }
            }
        }
    }; }

    public WhatYouSeePresenter(WhatYouSeeContract.View view) {
        this.view = view;
        // Called before subscriptions is created, so setPresenter must not start any save.
        this.view.setPresenter(this);
        // The set made here is replaced by the fragment's first onResume.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadEnd() {
        if (subscriptions != null) {
            // After this, adding to the same set unsubscribes the new subscription at once, so
            // saves only run between onLoadStart and onLoadEnd.
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void saveEdits(List<Observable> saves) {
        if(saves.size() != 0) {
            // just wraps the single merged observable, so forEach runs once: all saves share one
            // subscriber, which completes only after every save completes and gets onError at the
            // first failure.
            Observable.just(Observable.merge((List) saves))
                    .forEach(new Action1<Observable>() {
                        @Override
                        public void call(Observable observable) {
                            subscribeTo(observable);
                        }
                        public void subscribeTo(Observable observable) {
                            // retryWhen passes each error to RxRetryWithDelay, and any
                            // resubscription runs the whole merged stream again.
                            subscriptions.add(observable
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .retryWhen(new RxRetryWithDelay(16, 500L))
                                            .subscribe(
                                                    statusSubscriber()
                                            )
                            );
                        }
                    });
        }
    }
}
