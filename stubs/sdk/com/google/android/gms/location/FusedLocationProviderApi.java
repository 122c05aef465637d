/* Stand-in: Google Play services location (not on this device); as on a device without them, a client never connects,
   and these calls refuse an unconnected client as the real ones do. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class FusedLocationProviderApi {

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        throw notConnected(client);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        throw notConnected(client);
    }

    public Location getLastLocation(GoogleApiClient client) {
        throw notConnected(client);
    }

    /**
     * The client is never inspected, so every call above throws even for a connected client,
     * whereas the real API serves a connected one.
     */
    static IllegalStateException notConnected(GoogleApiClient client) {
        return new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
