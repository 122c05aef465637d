/*
 * Sends hidden-photo and vault access requests for a user through the app's API client and reports
 * the outcome to the pager view. Each call runs on the io scheduler, delivers on the main thread,
 * retries through RxRetryWithDelay, and its subscription is kept in a shared CompositeSubscription
 * that onLoadEnd clears. A per-request subscriber stores the last status code from onNext and
 * decides on completion which view method to call; any error after retries gives the failure
 * toast.
 */
package com.quadaren.hotmale.full_image_pager;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ImagePagerPresenterImpl implements ImagePagerContract.ImagePagerPresenter {

    private final String TAG = "ImagePagerPresenter";

    private ImagePagerContract.ImagePagerView view;
    /**
     * Holds every live request, so that clearing it unsubscribes them all at once.
     */
    private CompositeSubscription subscriptions;


    public ImagePagerPresenterImpl(ImagePagerContract.ImagePagerView view) {
        this.view = view;
        // The view gets this instance before subscriptions is created, so it must not start a
        // request inside setPresenter.
        this.view.setPresenter(this);

        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {
        // clear() unsubscribes current requests but leaves the composite usable for later ones; a
        // cleared request never calls back into the view.
        if (subscriptions != null) subscriptions.clear();
    }


    @Override
    public void requestHiddenAccess(String userId) {
        // When the client gives no observable, no request is made and the view gets no result at
        // all.
        Observable<StatusCode> call = MainApplication.getApiClient().requestHiddenAccess(userId);
        if (call != null) {
            // observeOn puts every callback on the main thread, which is required because they
            // touch the view.
            subscriptions.add(call
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Subscriber<StatusCode>() {
                        // Each request keeps its own code.
                        private String statusCode;

                        @Override
                        public void onCompleted() {
                            // Completion without any non-null status produces only the log line,
                            // with no toast. Code "0000" shows success and "0600" opens the
                            // become-perks dialog.
                            if (statusCode != null) {
                                if ("0000".equals(statusCode)) {
                                    view.showRequestResult(true);
                                } else if ("0600".equals(statusCode)) {
                                    view.showAccessDenied();
                                }
                            }
                            Log.e(TAG, "setActionButton Completed!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof HttpException) {
                                HttpException exception = (HttpException) e;
                                Log.e(TAG, "onError code: " + exception.code() + " - msg: " + exception.message());
                            } else {
                                e.printStackTrace();
                            }
                            // Reached only after the retry operator stops retrying; the view then
                            // shows the failure toast.
                            view.showRequestResult(false);

                        }

                        @Override
                        public void onNext(StatusCode status) {
                            updateStatusCode(status);
                        }

                        // Each later non-null status overwrites the earlier one, so the completion
                        // check sees the last code received.
                        private void updateStatusCode(StatusCode status) {
                            if (status != null) {
                                statusCode = status.getCode();
                                Log.e(TAG, "Status code: " + statusCode);
                            }
                        }
                    }));
        }
    }


    @Override
    public void requestVaultAccess(String userId) {
        // Like the hidden request, except that completion only reacts to success.
        Observable<StatusCode> call = MainApplication.getApiClient().requestVaultAccess(userId);
        if (call != null) {
            subscriptions.add(call
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Subscriber<StatusCode>() {
                        // Each request keeps its own code.
                        private String statusCode;

                        @Override
                        public void onCompleted() {
                            // Any code other than "0000", including "0600", completes without a
                            // message to the user.
                            if (statusCode != null && "0000".equals(statusCode)) {
                                view.showRequestResult(true);
                            }
                            Log.e(TAG, "setActionButton Completed!");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof HttpException) {
                                HttpException exception = (HttpException) e;
                                Log.e(TAG, "onError code: " + exception.code() + " - msg: " + exception.message());
                            } else {
                                e.printStackTrace();
                            }
                            view.showRequestResult(false);
                        }

                        @Override
                        public void onNext(StatusCode status) {
                            updateStatusCode(status);
                        }

                        // Null statuses are skipped, so an earlier code survives a later empty
                        // emission.
                        private void updateStatusCode(StatusCode status) {
                            if (status != null) {
                                statusCode = status.getCode();
                                Log.e(TAG, "Status code: " + statusCode);
                            }
                        }
                    }));
        }
    }


}
