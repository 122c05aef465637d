/* Stand-in: Google Play services location (not on this device); a call's result. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
