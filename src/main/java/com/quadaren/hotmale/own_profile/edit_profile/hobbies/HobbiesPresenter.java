/*
 * Saves the changed hobby categories sent by the view and reports success back to it. subscribeAll
 * merges the request observables into one stream and subscribes to it once on the io scheduler,
 * with results on the Android main thread. A single subscriber tracks whether any reply carried a
 * code other than "0000". The shared CompositeSubscription is created in the constructor, replaced
 * by onLoadStart and unsubscribed by onLoadEnd, so a save still running at onLoadEnd is cancelled.
 */
package com.quadaren.hotmale.own_profile.edit_profile.hobbies;

import android.util.Log;

import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;

import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HobbiesPresenter implements HobbiesContract.Presenter {

    private HobbiesContract.View view;
    private CompositeSubscription subscriptions;

    private final String TAG = "SettingsPresenter";

    public HobbiesPresenter(HobbiesContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {
        // Replaced rather than reused, because a container that onLoadEnd unsubscribed would
        // cancel each new save at once.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadEnd() {
        if (subscriptions !=null){
            subscriptions.unsubscribe();
        }
    }



    /**
     * Counts "0000" replies for the completion log only and is never reset.
     */
    private int savedCount = 0;

    @Override
    public void subscribeAll(List<Observable> saveObservables) {
        if (saveObservables.size() != 0) {
            // The list is non-empty here, and Observable.just wraps the merged stream so that
            // subscribeObservable runs once for all requests.
            Observable.just(Observable.merge((List) saveObservables))
                    .forEach(observable -> subscribeObservable(observable));
        }
    }

    private void subscribeObservable(Observable<StatusCode> singleObservable) {

        subscriptions.add(singleObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500))
                .subscribe(saveSubscriber())
        );
    }


    /**
     * One per save request. Completion calls onSaveSuccess only when no reply refused its
     * category, and errors are only logged.
     */
    private Subscriber<StatusCode> saveSubscriber() { return new Subscriber<StatusCode>() {
        // The default "0000" means a stream that completes with no replies, or only null ones,
        // still calls onSaveSuccess.
        private String statusCode = "0000";

        @Override
        public void onCompleted() {
            if ("0000".equals(statusCode)) view.onSaveSuccess();
            Log.e(TAG, "saveEditData Completed! - " + savedCount);

        }

        @Override
        public void onError(Throwable e) {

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
            if (statusCode != null) {
                // A refusal is kept over the successes that follow it.
                if (!"0000".equals(statusCode.getCode())) this.statusCode = statusCode.getCode();

                if ("0000".equals(statusCode.getCode())) {
                    savedCount++;
                }
            }
        }

    }; }


}
