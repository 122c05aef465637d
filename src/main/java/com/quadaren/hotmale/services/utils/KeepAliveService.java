package com.quadaren.hotmale.services.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.quadaren.hotmale.ConnectivityHelper;
import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.services.LocationService;
import com.quadaren.hotmale.services.main_service.MainService;

/**
 * Watchdog work. It keeps MainService running and restarts location tracking when it has stopped.
 */
public class KeepAliveService extends IntentService {
    public KeepAliveService() {
        super("KeepAliveService");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("KeepAliveService", "Keep alive, Service invoked");

        // If MainService is not ready it is started. If it is ready, its watchdog alarm is
        // cancelled.
        if (!MainService.isReady()) {
            startService(new Intent(this, MainService.class));
        } else if (MainService.isReady()) {
            MainService.scheduleWatchdog(false);
        }

        boolean mainScreenVisible = MainApplication.isMainScreenVisible();
        boolean shouldRecreate = MainActivity.isInstantiated();

        // With the main screen visible or the activity alive, tracking restarts only while a network is
        // connected. Otherwise it needs background GPS enabled and perks, with no connectivity
        // check.
        if (mainScreenVisible || shouldRecreate) {
            // Start the LocationService if it isn't tracking yet,
            // but only if network connectivity is available
            boolean isTracking = MainApplication.isLocationTracking();

            if (!isTracking) {
                if (ConnectivityHelper.getNetworkState(MainApplication.getInstance()).isConnected()) {
                    Log.e("KeepAliveService", "task 1");
                    startService(new Intent(this, LocationService.class));
                }
            }
        } else {
            LocalSettingEntity localSetting = MainApplication.getLocalSettingOrService();

            // Start the LocationService in case isGpsInBackground and hasPerks
            if (localSetting.isGpsInBackground() && MainApplication.hasPerks()) {
                boolean isTracking = MainApplication.isLocationTracking();

                if (!isTracking) {
                    Log.e("KeepAliveService", "task 2");

                    startService(new Intent(this, LocationService.class));
                }
            }
        }

        // Releases the wake lock taken by KeepAliveHandler. It must stay the last step on every
        // path.
        KeepAliveHandler.completeWakefulIntent(intent);
    }
}
