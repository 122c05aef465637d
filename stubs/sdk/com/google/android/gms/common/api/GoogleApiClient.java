/* Stand-in: Google Play services location (not on this device); connect() reports failure (SERVICE_MISSING) on the main
   thread, as on a device without Play services, so callers fall back to Android's LocationManager. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            // Only the failure listeners reach the client, and they are copied here so later
            // builder calls do not change it. Connection callbacks and APIs are dropped, so
            // onConnected and onConnectionSuspended are never called, unlike a real client that
            // connects.
            final List<OnConnectionFailedListener> listeners = new ArrayList<>(failedListeners);
            return new GoogleApiClient() {
                private final Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void connect() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnConnectionFailedListener listener : listeners) {
                                listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                            }
                        }
                    });
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean isConnected() {
                    return false;
                }
            };
        }
    }
}
