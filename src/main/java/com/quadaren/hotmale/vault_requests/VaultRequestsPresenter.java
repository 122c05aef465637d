/*
 * Drives the vault requests screen. It fetches the pending request list from the API client, turns
 * each user into a list item and passes the result to the view. It also sends approve or deny
 * calls, which can trigger a reload. Network work subscribes on the io scheduler and delivers on
 * the main thread. Two CompositeSubscriptions keep in-flight requests apart from the one-shot
 * refresh timer, so stop() can cancel both while later calls can still add to them.
 */
package com.quadaren.hotmale.vault_requests;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.model.VaultRequestsHTTP;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.vault_requests.adapters.VaultRequestItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VaultRequestsPresenter implements VaultContract.VaultPresenter {

    private final String logTag = "VaultPresenter";
    private VaultContract.VaultView view;
    /**
     * Holds the fetch, approve and deny subscriptions so stop() can cancel all of them at once.
     */
    private CompositeSubscription requestSubscriptions;
    private CompositeSubscription refreshSubscriptions;
    /**
     * The latest timer subscriber, kept so cancelScheduledRefresh can unsubscribe it directly as
     * well as through the composite.
     */
    private Subscriber<Long> refreshSubscriber;

    public VaultRequestsPresenter(VaultContract.VaultView view) {
        this.view = view;
        // Registers this presenter with the view before any load, so the view can call back into
        // it from then on.
        this.view.setPresenter(this);
        this.requestSubscriptions = new CompositeSubscription();
        this.refreshSubscriptions = new CompositeSubscription();
    }

    @Override
    public void start() {
        loadVaultRequests();
    }

    @Override
    public void stop() {
        cancelScheduledRefresh();

        // clear() unsubscribes every held subscription but leaves the composite usable, so a
        // start() after stop() can add new requests; unsubscribe() would make each later add be
        // unsubscribed at once.
        if (requestSubscriptions != null)
            requestSubscriptions.clear();
    }

    @Override
    public void loadVaultRequests() {
        Observable<VaultRequestsHTTP> requestObservable = MainApplication.getApiClient().getVaultRequests();
        // With no observable the method ends before the loading indicator is turned on, so the
        // view state is left unchanged.
        if (requestObservable == null)
            return;

        // Show the empty view while nothing is listed yet.
        if (Utils.isEmptyValue(view.getRequestItems()))

            view.showEmptyView(true);

        // Loading is switched off again either in handleVaultRequests or in onError, whichever
        // runs.
        view.showLoading(true);
        requestSubscriptions.add(
                requestObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RxRetryWithDelay(16, 500L))
                        .subscribe(new Subscriber<VaultRequestsHTTP>() {
                            @Override
                            public void onCompleted() {
                                Log.e(logTag, "getVaultRequests Completed!");
                            }

                            @Override
                            public void onError(Throwable e) {
                                // After retries give up, the screen is reset to an empty,
                                // non-loading state and the view is handed a null list.
                                view.showLoading(false);
                                view.showEmptyView(true);
                                view.showVaultRequests(null);

                                if (e instanceof HttpException) {
                                    HttpException exception = (HttpException) e;
                                    Log.e(logTag, "onError code: " + exception.code() + " - msg: " + exception.message());

                                } else {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNext(VaultRequestsHTTP data) {
                                handleVaultRequests(data);
                            }

                            public void handleVaultRequests(VaultRequestsHTTP data) {
                                view.showLoading(false);
                                if (data != null) {

                                    // A response with no status code only hides the loading
                                    // indicator and is logged, so the view keeps whatever list it
                                    // showed before.
                                    if (data.getStatusCode() != null) {
                                        // Check if the data is empty.
                                        if (data.getTotalCount() == 0 || data.isEmpty()) {
                                            // Nothing to list: show the empty view.
                                            view.showEmptyView(true);
                                        } else {
                                            // The converted items are stored back on the response,
                                            // so the view gets the users and their list items in
                                            // one object.
                                            data.setVaultRequestItemList(toRequestItems(data.getVaultRequests()));
                                            view.showEmptyView(false);
                                            view.showVaultRequests(data);
                                        }
                                    }

                                    Log.e(logTag, "Status code: " + data.getStatusCode());
                                }
                            }
                        })
        );
    }

    @Override
    public void approve(String userId, boolean doRefresh) {
        // Approve and deny follow the same path: each builds its own API call and hands it to
        // processRequest, doing nothing when the client returns no observable.
        Observable<StatusCode> requestObservable = MainApplication.getApiClient().approveRequest(userId);
        if (requestObservable != null)
            processRequest(requestObservable, doRefresh);
    }

    @Override
    public void deny(String userId, boolean doRefresh) {
        Observable<StatusCode> requestObservable = MainApplication.getApiClient().denyRequest(userId);
        if (requestObservable != null)
            processRequest(requestObservable, doRefresh);
    }

    public Subscriber<Long> createRefreshSubscriber() {
        refreshSubscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
                Log.e(logTag, "vaultDelayedRefresh.onNext: Triggered");
                loadVaultRequests();
            }
        };
        return refreshSubscriber;
    }

    @Override
    public void scheduleRefresh(long period, TimeUnit timeUnit) {
        // Any pending timer is cancelled first, so at most one refresh waits; calling with 30
        // seconds and then 10 seconds leaves only the 10-second reload.
        cancelScheduledRefresh();
        refreshSubscriptions.add(
                Observable.timer(period, timeUnit)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createRefreshSubscriber())
        );
    }

    @Override
    public void cancelScheduledRefresh() {
        // Unsubscribing the subscriber and then clearing the composite both stop the timer; the
        // null checks let this run before any refresh was scheduled.
        if (refreshSubscriber != null && !refreshSubscriber.isUnsubscribed())
            refreshSubscriber.unsubscribe();

        if (refreshSubscriptions != null)
            refreshSubscriptions.clear();
    }

    /**
     * Runs an approve or deny request on the shared request composite, so stop() cancels it too;
     * the response is only logged.
     */
    private void processRequest(Observable<StatusCode> requestObservable, boolean doRefresh) {
        requestSubscriptions.add(
                requestObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RxRetryWithDelay(16, 500L))
                        .subscribe(new Subscriber<StatusCode>() {
                            @Override
                            public void onCompleted() {
                                Log.e(logTag, "processObservable Request Completed!");
                                // The list is reloaded only after a successful completion; if
                                // retries give up, onError runs instead and no refresh happens.
                                if (doRefresh)
                                    loadVaultRequests();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof HttpException) {
                                    HttpException exception = (HttpException) e;
                                    Log.e(logTag, "onError code: " + exception.code() + " - msg: " + exception.message());

                                } else {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNext(StatusCode statusCode) {
                                handleOnNext(statusCode);
                            }

                            public void handleOnNext(StatusCode statusCode) {
                                if (statusCode != null)
                                    Log.e(logTag, "resquestSubscriber.StatusCode: " + statusCode.getCode());
                            }
                        })
        );
    }

    /**
     * Wraps each user in a VaultRequestItem in the same order; an empty user list gives an empty
     * item list.
     */
    private List<VaultRequestItem> toRequestItems(List<User> users) {
        List<VaultRequestItem> result = new ArrayList<>();
        for (int i = 0; i < users.size(); i++)
            result.add(new VaultRequestItem().withUser(users.get(i)));
        return result;
    }
}
