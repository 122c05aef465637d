/*
 * Starts KeepAliveService only for the LOCATION_WATCHDOG action, through startWakefulService,
 * which holds a wake lock until the service calls KeepAliveHandler.completeWakefulIntent.
 */
package com.quadaren.hotmale.services.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class KeepAliveHandler extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.quadaren.hotmale.LOCATION_WATCHDOG".equals(intent.getAction())) {
            Log.e("KeepAliveService", "Keep alive, Receiver invoked");

            Intent callingIntent = new Intent(context, KeepAliveService.class);
            startWakefulService(context, callingIntent);
        }
    }
}
