/*
 * Supplies the retry policy for RxJava's retryWhen, turning each upstream error into either a
 * delayed signal that resubscribes or a terminal error. Delays grow linearly as retryCount times
 * delayMillis. With maxRetries 3 and 1000 ms, the first error waits 1000 ms, the second waits 2000
 * ms, and the third ends the stream, so at most two retries happen.
 */
package com.quadaren.hotmale.utils;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RxRetryWithDelay
        implements Func1 {

    private final int maxRetries;
    private final long delayMillis;
    /**
     * Kept on the instance, so the count accumulates across every stream and resubscription that
     * shares this object.
     */
    private int retryCount;

    @Override
    public Object call(Object o) {
        // The raw Func1 input is cast to the error stream that retryWhen passes in.
        return retryWhen((Observable<? extends Throwable>) o);
    }

    public RxRetryWithDelay(int maxRetries, long delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.retryCount = 0;
    }

    public Observable<?> retryWhen(Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        return retryOnError(throwable);
                    }

                    public Observable<?> retryOnError(Throwable error) {

                        // Parse errors are not retried
                        if ((error instanceof JsonParseException) || (error instanceof MalformedJsonException)) {
                            return Observable.error(error);
                        }

                        if (++retryCount < maxRetries) {
                            Log.e("RxRetryWithDelay(" + error.getClass().getName() + ")", "call.retryCount: " + retryCount + " - error.getMessage: " + error.getMessage());
                            return Observable.timer(retryCount * delayMillis, TimeUnit.MILLISECONDS);
                        }

                        Log.e("RxRetryWithDelay(" + error.getClass().getName() + ")", "finishing...");
                        return Observable.error(error);
                    }
                });
    }
}
