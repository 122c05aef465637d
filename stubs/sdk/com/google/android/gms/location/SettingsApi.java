/* Stand-in: Google Play services location (not on this device); as on a device without them, a client never connects,
   and the check refuses an unconnected client as the real one does. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        throw FusedLocationProviderApi.notConnected(client);
    }
}
