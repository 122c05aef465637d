/*
 * Takes the Firebase instance token each time it is refreshed and uploads it through the app's API
 * client. onTokenRefresh reads the token, skips null or empty values, and hands it to
 * sendTokenToServer. That method runs the request on an IO thread, delivers results on the main
 * thread, and stores the returned status code in lastStatusCode.
 */
package com.quadaren.hotmale.push;

import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FcmInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Holds the code from the latest upload response. It starts empty and is written only by the
     * subscriber's onNext, which runs on the main thread.
     */
    private String lastStatusCode = "";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.i("MyInstanceIDLS", "Refreshed token: " + token);
        // A null or empty token is logged but not uploaded, so no request goes out until a later
        // refresh brings a usable token.
        if (token != null && !token.isEmpty()) {
            Log.i("IDToken", token);
            sendTokenToServer(token);
        }
    }

    private void sendTokenToServer(final String token) {
        Observable<StatusCode> tokenObservable = MainApplication.getApiClient().sendPushToken(token);
        // When the API client returns no observable, the token is dropped and nothing is retried.
        if (tokenObservable != null) {
            // retryWhen passes each failure to RxRetryWithDelay, which decides whether and when to
            // resubscribe; onError runs only after it stops retrying.
            tokenObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                            saveStatusCode((StatusCode) o);
                        }

                        public void saveStatusCode(final StatusCode statusCode) {
                            if (statusCode != null) {
                                FcmInstanceIDService.this.lastStatusCode = statusCode.getCode();
                                // Only a code equal to "0000" produces the success log; any other
                                // code is still stored but otherwise ignored.
                                if ("0000".equals(FcmInstanceIDService.this.lastStatusCode)) {
                                    Log.e("MyInstanceIDLS", "sendPushToken.onNext.SUCCESS: " + token);
                                }
                            }
                        }
                    });
        }
    }
}
