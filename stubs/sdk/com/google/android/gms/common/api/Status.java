/* Stand-in: Google Play services location (not on this device); a status with no resolution to start. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // No resolution exists without Play services, so there is nothing to start.
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
