/*
 * Loads the list of received hearts from the API client and drives the view through refresh, empty
 * and loaded states. It can also mark hearts as read or delete them, and optionally reload the
 * list afterwards. It can schedule one delayed reload at a time. Every network call subscribes on
 * the io scheduler, delivers on the main thread and retries through RxRetryWithDelay before
 * reaching onError. Network subscriptions are gathered in `subscriptions`, which onLoadEnd clears.
 * Timer subscriptions live in `delayedSubscriptions`, which cancelPending clears, so a pending
 * reload can be dropped without stopping requests already in flight.
 */
package com.quadaren.hotmale.hearts;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.hearts.adapters.HeartsItem;
import com.quadaren.hotmale.model.Heart;
import com.quadaren.hotmale.model.HeartsHTTP;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HeartsPresenter implements HeartsContract.HeartsPresenter {

    private final String tag = "HeartsPresenter";

    private HeartsContract.HeartsView view;

    private CompositeSubscription subscriptions;

    /**
     * Holds the subscriber of the most recent timer so cancelPending can unsubscribe it directly,
     * alongside clearing the composite that also holds it.
     */
    private Subscriber<Long> refreshSubscriber;
    private CompositeSubscription delayedSubscriptions;

    public HeartsPresenter(HeartsContract.HeartsView view) {
        this.view = view;
        // The view is handed this presenter before the composites exist, so the view must not
        // start a load from inside setPresenter.
        this.view.setPresenter(this);
        this.subscriptions = new CompositeSubscription();
        this.delayedSubscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {
        this.loadHearts();
    }

    @Override
    public void onLoadEnd() {
        // Pending timers are cancelled first so a delayed reload cannot fire after the screen has
        // ended and start a fresh request.
        cancelPending();
        if (subscriptions != null) {
            // clear() unsubscribes the current members but leaves the composite usable, so a later
            // onLoadStart can add new requests to it.
            subscriptions.clear();
        }
    }

    @Override
    public void loadHearts() {

        Observable<HeartsHTTP> request = MainApplication.getApiClient().getAllHearts();
        // A null request leaves the view exactly as it was, with no refresh indicator and no empty
        // state.
        if (request != null) {

            boolean isOnline = Utils.isNetworkAvailable(view.getHostContext());

            // Going offline only shows the empty state early; the request is still made, and the
            // retries may succeed once the network returns.
            if (!isOnline) {
                view.showEmptyState(true);
            }
            view.showRefresh(true);

            this.subscriptions.add(request
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Subscriber<HeartsHTTP>() {
                        @Override
                        public void onCompleted() {
                            Log.e(tag, "getAllHearts Completed!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.showRefresh(false);
                            view.showEmptyState(true);
                            // After retries are exhausted the view gets null, so it can drop any
                            // list it showed before.
                            view.onHeartsLoaded(null);

                            if (e instanceof HttpException) {
                                HttpException exception = (HttpException) e;
                                Log.e(tag, "onError code: " + exception.code() + " - msg: " + exception.message());
                            } else {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(HeartsHTTP heartsHTTP) {
                            handleHearts(heartsHTTP);
                        }

                        public void handleHearts(HeartsHTTP heartsHTTP) {
                            view.showRefresh(false);
                            // A response with a null status code only turns the refresh indicator
                            // off, leaving the current list and empty state untouched.
                            if (heartsHTTP != null) {
                                if (heartsHTTP.getStatusCode() != null) {
                                    // Both checks must pass. For example, a total count of 3 with
                                    // a non-empty list is shown, while a total count of 0 shows
                                    // the empty state even if hearts are present.
                                    if (heartsHTTP.getTotalCount() != 0 && !heartsHTTP.isEmpty()) {
                                        // The list handed to the view is the converted one, so
                                        // hearts with no sender are already dropped here.
                                        heartsHTTP.setHeartItemList(toHeartsItems(heartsHTTP.getHeartList()));

                                        view.showEmptyState(false);
                                        view.onHeartsLoaded(heartsHTTP);
                                    } else {
                                        view.showEmptyState(true);
                                    }
                                }
                                Log.e(tag, "Status code: " + heartsHTTP.getStatusCode());
                            }
                        }
                    })
            );

        }
    }

    @Override
    public void markAsRead(String heartIds, boolean refreshList) {
        Observable<StatusCode> observable = MainApplication.getApiClient().heartRead(heartIds);
        if (observable != null) {
            // The heart ids go to the API as one string, in whatever format the API client
            // expects.
            processObservable(observable, refreshList);
        }
    }

    @Override
    public void deleteHearts(String heartIds, boolean refreshList) {
        Observable<StatusCode> observable = MainApplication.getApiClient().heartDelete(heartIds);
        if (observable != null) {
            processObservable(observable, refreshList);
        }
    }

    public Subscriber<Long> delayedRefreshSubscriber() {
        // Each call builds a new subscriber and overwrites the field, so only the latest timer can
        // be unsubscribed through it.
        refreshSubscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                handleRefresh(aLong);
            }

            public void handleRefresh(Long aLong) {
                Log.e(tag, "heartDelayedRefresh.onNext: Triggered");
                loadHearts();
            }
        };
        return refreshSubscriber;
    }

    @Override
    public void scheduleUpdate(long delayed, TimeUnit timeUnit) {
        // Cancelling first keeps at most one delayed reload pending, so calling this twice
        // restarts the countdown rather than queuing two reloads.
        cancelPending();

        // timer emits a single value after the delay. Observing it on the main thread lets
        // loadHearts touch the view safely.
        Observable<Long> schedule = Observable.timer(delayed, timeUnit)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

        this.delayedSubscriptions.add(schedule
                .subscribe(delayedRefreshSubscriber())
        );
    }

    @Override
    public void cancelPending() {
        if (refreshSubscriber != null && !refreshSubscriber.isUnsubscribed()) {
            refreshSubscriber.unsubscribe();
        }
        if (delayedSubscriptions != null) {
            delayedSubscriptions.clear();
        }
    }

    private void processObservable(Observable<StatusCode> observable, final boolean refreshList) {
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500))
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                        Log.e(tag, "processObservable Request Completed!");
                        // The list is reloaded only on successful completion. A request that fails
                        // after its retries leaves the list unchanged and only logs the error.
                        if (refreshList) {
                            loadHearts();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            Log.e(tag, "onError code: " + exception.code() + " - msg: " + exception.message());
                        } else {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleStatusCode(statusCode);
                    }


                    public void handleStatusCode(StatusCode statusCode) {
                        if (statusCode != null) {
                            Log.e(tag, "resquestSubscriber.StatusCode: " + statusCode.getCode());
                        }
                    }
                })
        );
    }

    /**
     * heartList must not be null because its size is read directly. Order is kept, and null hearts
     * or hearts with a null sender are skipped, so three hearts with one missing sender give two
     * items.
     */
    private List<HeartsItem> toHeartsItems(List<Heart> heartList) {
        List<HeartsItem> heartsItems = new ArrayList<>();
        for (int i = 0; i < heartList.size(); i++) {
            if (heartList.get(i) != null && heartList.get(i).getSentUser() != null) {
                heartsItems.add(new HeartsItem().setHeart(heartList.get(i)));
            }
        }
        return heartsItems;
    }
}
