/*
 * Keeps a background location feed running and republishes significant moves as location events.
 * Startup builds a Play services client and request, connects, seeds a last known fix in
 * onConnected, and then checks device settings. Only a SUCCESS result starts fused updates; a
 * missing fix, a failed connection or a failed helper falls back to a LocationHelper that is
 * retried on a timer. Both sources feed updateLocation, which broadcasts positions at least 50 m
 * from the stored one and marks those 100 m or more away for saving. Static flags report source
 * state and pending settings dialogs, and a 30-minute alarm serves as a watchdog.
 */
package com.quadaren.hotmale.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.services.utils.EventBus;
import com.quadaren.hotmale.services.utils.KeepAliveHandler;
import com.quadaren.hotmale.services.utils.LocationHelper;
import com.quadaren.hotmale.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.concurrent.TimeUnit;

/**
 * Registers itself as connection, settings-result and fused-location listener, so every Play
 * services callback below arrives on this one instance.
 */
public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {
    /**
     * Shared statics rewritten by createLocationRequest. The default interval is 5 minutes (300000
     * ms) and the fastest interval is half of that (150000 ms) until a setting other than -1
     * replaces both.
     */
    public static long intervalMillis = TimeUnit.MINUTES.toMillis(5);
    public static long fastIntervalMillis = LocationService.intervalMillis / 2;
    /**
     * Set in onCreate and cleared in onDestroy, so isRunning reports whether a service instance
     * currently exists.
     */
    private static LocationService instance;
    /**
     * True while the LocationHelper fallback has started or delivered a location. It is cleared on
     * helper failure and whenever the helper is stopped.
     */
    private static boolean locationActive = false;
    /**
     * True once the fused provider or getLastLocation has supplied a fix; cleared only by
     * stopLocationUpdates and resetLocationState.
     */
    private static boolean hasLocationFix = false;
    /**
     * Set just before the settings resolution dialog opens. While it is true, onConnected does not
     * start the helper, and helper failures neither prompt nor retry.
     */
    private static boolean resolutionShown = false;
    protected GoogleApiClient apiClient;
    protected LocationRequest locationRequest;
    protected LocationSettingsRequest settingsRequest;
    private Context context;
    private Location lastLocation;
    private LocationHelper locationHandler;
    private LocationHelper.LocationCallback locationListener;
    private Handler promptHandler = new Handler();
    private Handler restartHandler = new Handler();
    /**
     * Minutes between updates, read from settings. The value -1 selects displacement-based
     * updates, and in that mode no position is marked for saving.
     */
    private Integer intervalMinutes = Utils.DEFAULT_GPS_INTERVAL_MINUTES;
    private boolean shareLocation = false;
    /**
     * Kept so that scheduleWatchdog(false) can cancel the same alarm target.
     */
    private android.app.PendingIntent watchdogIntent;

    public static boolean isRunning() {
        return instance != null;
    }

    public static void resetLocationState() {
        LocationService.hasLocationFix = false;
        LocationService.locationActive = false;
    }

    public static void clearResolutionShown() {
        LocationService.resolutionShown = false;
    }

    /**
     * Either source counts, so this stays true after a fused fix even when the helper has been
     * stopped.
     */
    public static boolean isLocationAvailable() {
        return LocationService.hasLocationFix || LocationService.locationActive;
    }

    public static boolean isResolutionShown() {
        return LocationService.resolutionShown;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("LocationService", "onCreate: ");
        this.context = this.getApplicationContext();
        LocationService.resolutionShown = false;
        LocationService.instance = this;
        this.intervalMinutes = MainApplication.getLocalSettingOrService().getGpsInterval();
        // A Location with an empty provider reads latitude and longitude as 0,0, which onConnected
        // treats as having no position yet.
        this.lastLocation = new Location("");
        initLocationHandler(this.context);
        buildApiClient();
        this.apiClient.connect();
        scheduleWatchdog(true);
    }

    private void scheduleWatchdog(boolean schedule) {
        // Request code 0, the fixed action and FLAG_CANCEL_CURRENT make each call replace the
        // earlier PendingIntent, so cancel matches the one set last.
        this.watchdogIntent = android.app.PendingIntent.getBroadcast(
                this, 0,
                new android.content.Intent(this, KeepAliveHandler.class)
                        .setAction("com.quadaren.hotmale.LOCATION_WATCHDOG"),
                android.app.PendingIntent.FLAG_CANCEL_CURRENT);
        android.app.AlarmManager am = (android.app.AlarmManager) this.getSystemService(
                Context.ALARM_SERVICE);
        if (schedule) {
            // The first firing comes one full interval after this call, and the alarm then repeats
            // every 30 minutes, waking the device if needed.
            long watchdogIntervalMillis = TimeUnit.MINUTES.toMillis(30);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + watchdogIntervalMillis,
                    watchdogIntervalMillis,
                    this.watchdogIntent);
        } else {
            am.cancel(this.watchdogIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // initialize with the new interval
        this.intervalMinutes = MainApplication.getLocalSettingOrService().getGpsInterval();
        Log.e("LocationService", "onStartCommand: GPSInterval " + this.intervalMinutes);

        // The interval is refreshed before this call, so an UPDATE_GPS_SETTING intent rebuilds the
        // request with the new value.
        handleIntent(intent);
        scheduleWatchdog(true);
        // START_STICKY lets the system recreate the service after it is killed; the intent then
        // arrives as null, which handleIntent treats like a fresh start.
        return Service.START_STICKY;
    }

    private void handleIntent(Intent intent) {
        // start from an empty location unless only the GPS status changed
        if (intent == null
                || !"com.quadaren.hotmale.GPS_STATUS_CHANGED".equals(
                intent.getAction())) {
            this.lastLocation = new Location("");
        }

        // SHARE_LOCATION only sets a one-shot flag; the RefreshEvent is posted together with the
        // next broadcast location.
        if (intent != null
                && "com.quadaren.hotmale.SHARE_LOCATION".equals(intent.getAction())) {
            this.shareLocation = true;
        }

        // ensure the client and the request exist
        if (this.apiClient == null || this.locationRequest == null) {
            buildApiClient();
            this.apiClient.connect();
        }

        // The rebuilt request takes effect only through the settings check below, which starts
        // fused updates with it on SUCCESS.
        if (intent != null && "com.quadaren.hotmale.UPDATE_GPS_SETTING".equals(intent.getAction())) {
            createLocationRequest();
        }

        // A disconnected client is connected instead, and onConnected then runs the settings check
        // itself.
        if (apiClient.isConnected()) {
            checkLocationSettings();
        } else {
            this.apiClient.connect();
        }
    }

    public void startLocationHandler() {
        if (this.locationHandler == null || this.locationListener == null) {
            initLocationHandler(this.context);
        }
        // The helper's start result becomes the active flag, so if the helper fails to start,
        // isLocationAvailable depends on hasLocationFix alone.
        LocationService.locationActive = this.locationHandler.start(this.context, this.locationListener);
    }

    /**
     * Also drops any pending GPS prompt and helper restart, which ends the retry loop set up in
     * onFailure.
     */
    public void stopLocationHandler() {
        if (this.locationHandler != null && LocationService.locationActive) {
            this.locationHandler.stop();
        }
        if (this.promptHandler != null) {
            this.promptHandler.removeCallbacksAndMessages(null);
        }
        if (this.restartHandler != null) {
            this.restartHandler.removeCallbacksAndMessages(null);
        }
        LocationService.locationActive = false;
    }

    /**
     * Building the client also rebuilds the location and settings requests from the current
     * interval, so handleIntent can rely on both existing afterwards.
     */
    protected synchronized void buildApiClient() {
        Log.i("LocationService", "Building GoogleApiClient");
        this.apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    protected void createLocationRequest() {
        // Example: 10 minutes gives an interval of 600000 ms and a fastest interval of 300000 ms.
        // With -1, the values from the last setting, or the 5-minute default, stay in place.
        if (this.intervalMinutes != -1) {
            LocationService.intervalMillis = TimeUnit.MINUTES.toMillis(this.intervalMinutes);
            LocationService.fastIntervalMillis = LocationService.intervalMillis / 2;
        }

        this.locationRequest = new LocationRequest();
        Log.e("LocationService", "LocationRequest:GPS Interval 1: " + LocationService.intervalMillis + " Interval 2: " + LocationService.fastIntervalMillis);

        this.locationRequest.setInterval(LocationService.intervalMillis);
        this.locationRequest.setFastestInterval(LocationService.fastIntervalMillis);

        // With -1, updates are also held back until the device has moved 100 m.
        if (this.intervalMinutes == -1) {
            this.locationRequest.setSmallestDisplacement(100.0F);
        }

        if (MainApplication.getLocalSettingOrService().isGpsHighAccuracy())
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        else
            this.locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // The settings request wraps the location request, so it is rebuilt every time to match
        // it.
        createSettingsRequest();
    }

    protected void createSettingsRequest() {
        // This guard cannot loop, because createLocationRequest assigns locationRequest before it
        // calls back here.
        if (this.locationRequest == null) {
            createLocationRequest();
        }
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(this.locationRequest);
        this.settingsRequest = builder.build();
    }

    protected void checkLocationSettings() {
        if (this.settingsRequest == null) {
            createSettingsRequest();
        }
        // The check is asynchronous; its outcome arrives in onResult on this instance.
        LocationServices.SettingsApi.checkLocationSettings(this.apiClient, this.settingsRequest).setResultCallback(this);
    }

    @Override
    public void onResult(Result result) {
        handleSettingsResult((LocationSettingsResult) result);
    }

    public void handleSettingsResult(LocationSettingsResult result) {
        Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i("LocationService", "All location settings are satisfied.");
                startLocationUpdates();
                break;
            // Without a live MainActivity the resolution is skipped, and nothing happens until the
            // next settings check.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("LocationService", "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    if (MainActivity.isInstantiated()) {
                        // Set before the dialog so onConnected and onFailure hold back the
                        // helper and further prompts.
                        LocationService.resolutionShown = true;
                        status.startResolutionForResult(MainActivity.getInstance(), MainActivity.REQUEST_LOCATION_SETTINGS);
                    }
                } catch (IntentSender.SendIntentException e) {
                    Log.i("LocationService", "PendingIntent unable to execute request.");
                }
                break;
            // No updates start and no fallback is triggered for this case or for any status code
            // not listed.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i("LocationService", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                break;
        }
    }

    protected void startLocationUpdates() {
        try {
            // Either fine or coarse permission is enough. With neither, the activity is asked to
            // request permission, and updates start only on a later settings check.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (MainActivity.isInstantiated())
                    MainActivity.getInstance().checkLocationPermission();
                return;
            }

            // Passing this as listener routes fixes to onLocationChanged; any exception is only
            // logged.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, this.locationRequest, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void stopLocationUpdates() {
        LocationService.hasLocationFix = false;
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    private void initLocationHandler(final Context context) {
        // Callbacks from the fallback helper: locations go through the same distance rules as
        // fused fixes, and failures schedule a prompt and a restart.
        this.locationListener = new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                // Any delivered location shows the helper works, even if start had reported
                // failure.
                if (!LocationService.locationActive) {
                    LocationService.locationActive = true;
                }
                // Example: a move of 120 m is broadcast and marked for saving, 70 m is broadcast
                // unsaved, and 30 m is dropped without replacing lastLocation. Small steps
                // therefore add up against the last kept position.
                if (LocationService.this.lastLocation != null) {
                    float locationDif = LocationService.this.lastLocation.distanceTo(location);
                    Log.e("LocationService", "LocationHandler.gotLocation: " + location.getLatitude() + ", " + location.getLongitude() + " location_dif: " + locationDif);
                    if (locationDif >= 100.0F) {
                        Log.e("LocationService", "LocationHandler.gotLocation: saving new location...");
                        LocationService.this.updateLocation(location, true);
                    } else if (locationDif >= 50.0F) {
                        LocationService.this.updateLocation(location, false);
                    }
                } else {
                    Log.e("LocationService", "LocationHandler.gotLocation: saving start location...");
                    LocationService.this.updateLocation(location, true);
                }
            }

            @Override
            public void onFailure() {
                LocationService.locationActive = false;
                // While a settings dialog is open, a failure neither prompts nor schedules a
                // restart.
                if (!LocationService.resolutionShown) {
                    Log.e("LocationService", "LocationHandler.gpsDisabled: Enable GPS Please!");
                    if (MainActivity.isInstantiated()) {
                        if (LocationService.this.promptHandler == null) {
                            LocationService.this.promptHandler = new Handler();
                        }
                        // The conditions are checked again when the 5-second delay ends, because
                        // the activity, the login state or the dialog may have changed by then.
                        LocationService.this.promptHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Boolean canAskForGPS = MainApplication.getLocalSettingOrService().isAskForGPS();
                                        Log.i("LocationService", "canAskForGPS: " + canAskForGPS);
                                        if (canAskForGPS
                                                && !LocationService.resolutionShown && MainActivity.isInstantiated() &&
                                                !MainActivity.getInstance().gpsDialogShowing &&
                                                MainApplication.isLoggedIn() && MainApplication.isMainScreenVisible()) {
                                            MainActivity.getInstance().showGpsDialog();
                                        }
                                    }
                                },
                                5000 //delay for showing a dialog in ms
                        );

                        // retry starting the location handler after a delay
                        if (LocationService.this.locationHandler != null && LocationService.this.locationListener != null) {
                            if (LocationService.this.restartHandler == null) {
                                LocationService.this.restartHandler = new Handler();
                            }
                            final Context appContext = context;
                            // If the helper reports failure again, this path schedules another
                            // restart. Retries therefore continue at this interval while
                            // MainActivity exists, until stopLocationHandler removes the pending
                            // callbacks or resolutionShown becomes true.
                            LocationService.this.restartHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The restarted helper's result again decides
                                            // locationActive.
                                            LocationService.locationActive = LocationService.this.locationHandler.start(appContext, LocationService.this.locationListener);
                                        }
                                    },
                                    LocationHelper.minUpdateInterval //delay for retrying starting a location manager
                            );
                        }
                    }
                }
            }
        };
        this.locationHandler = new LocationHelper();
        // The helper keeps its own default interval when the setting is -1.
        if (this.intervalMinutes != -1) {
            // override the default location interval with the chosen interval
            this.locationHandler.setUpdateInterval(TimeUnit.MINUTES.toMillis(this.intervalMinutes));
        }
    }

    private void broadcastLocation(Location location, boolean saveLocation) {
        // In displacement mode the save flag is always false; otherwise it follows the caller's
        // distance decision.
        if (this.intervalMinutes == -1) {
            MainApplication.getPushSender().publish(new EventBus.LocationEvent(location, true, false));
        } else // broadcast event
            MainApplication.getPushSender().publish(new EventBus.LocationEvent(location, true, saveLocation));
        // The flag is cleared before posting, so only one RefreshEvent follows each SHARE_LOCATION
        // request.
        if (this.shareLocation) {
            this.shareLocation = false;
            MainApplication.getMessageStore().post(new com.quadaren.hotmale.utils.EventBus.RefreshEvent());
        }
    }

    public void updateLocation(Location location, boolean saveLocation) {
        if (location != null) {
            // lastLocation is replaced before broadcasting, so the next distance is measured from
            // this position.
            this.lastLocation = location;
            broadcastLocation(location, saveLocation);
        }
    }

    /**
     * Stops the helper, removes fused updates only while the client is connected, and then asks
     * the system to stop the service.
     */
    private void shutdown() {
        stopLocationHandler();
        if (apiClient != null && apiClient.isConnected()) {
            stopLocationUpdates();
        }
        stopSelf();
    }

    @TargetApi(14)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Tracking survives task removal only when the background setting is on, perks are
        // available and a source is already active; otherwise the service shuts down.
        if (MainApplication.getLocalSettingOrService().isGpsInBackground()
                && MainApplication.hasPerks() && LocationService.isLocationAvailable()) {
            Log.d("LocationService", "onTaskRemoved: GPS In Background Enabled!");
            Intent restartLocationServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartLocationServiceIntent.setPackage(getPackageName());
            // A one-shot PendingIntent with request code 1 restarts this service 100 ms later on
            // the non-wakeup elapsed-time clock.
            android.app.PendingIntent restartLocationServicePendingIntent = android.app.PendingIntent.getService(
                    getApplicationContext(), 1, restartLocationServiceIntent,
                    android.app.PendingIntent.FLAG_ONE_SHOT);
            android.app.AlarmManager alarmService = (android.app.AlarmManager) getApplicationContext()
                    .getSystemService(ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +
                    100L, restartLocationServicePendingIntent);
        } else {
            Log.d("LocationService", "onTaskRemoved, stopping service");
            shutdown();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Log.e("LocationService", "onDestroy!");
        // Shut down first, while the client may still be connected, then disconnect, which also
        // ends a connection attempt still under way.
        shutdown();
        if (apiClient != null) {
            apiClient.disconnect();
        }
        // Resetting the dialog flag and the instance lets a later instance start clean and makes
        // isRunning return false.
        LocationService.resolutionShown = false;
        LocationService.instance = null;
        // The watchdog alarm is cancelled only when the service is destroyed.
        scheduleWatchdog(false);
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("LocationService", "Connected to GoogleApiClient");
        // Only an empty 0,0 position triggers the last-known lookup. A real position already held
        // is kept, and only the settings check runs.
        if (this.lastLocation == null || (this.lastLocation.getLatitude() == 0.0 && this.lastLocation.getLongitude() == 0.0)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (MainActivity.isInstantiated())
                    MainActivity.getInstance().checkLocationPermission();
                // Returning here also skips checkLocationSettings, so fused updates wait for a
                // later connection or start command.
                return;
            }

            Location newLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // With no cached fix, the helper is started as a stopgap unless a settings dialog is
            // pending.
            if (newLocation == null) {
                if (!LocationService.resolutionShown) {
                    startLocationHandler();
                }
            } else {
                Log.e("LocationService", "onConnected.getLastLocation: " + newLocation.toString());
                updateLocation(newLocation, true);
                if (!LocationService.hasLocationFix) {
                    LocationService.hasLocationFix = true;
                }
            }
        }

        // Runs after a cached fix too, so each connection that passes the permission check asks
        // for fused updates through the settings result.
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("LocationService", "GoogleApiClient, Connection suspended");
        if (this.apiClient != null) {
            // Reconnecting leads back into onConnected, which repeats the settings check.
            this.apiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fused fix makes the helper redundant, so the helper is stopped and its pending retries
        // are dropped.
        stopLocationHandler();
        if (!LocationService.hasLocationFix) {
            LocationService.hasLocationFix = true;
        }
        // The first fix after a reset is measured from 0,0, so it usually exceeds 100 m and is
        // saved.
        float locationDif = this.lastLocation.distanceTo(location);
        Log.e("LocationService", "GoogleApiClient.onLocationChanged: " + location.getLatitude() + ", " + location.getLongitude() + " location_dif: " + locationDif);
        if (locationDif >= 100.0F) {
            Log.e("LocationService", "GoogleApiClient.onLocationChanged: saving new location...");
            updateLocation(location, true);
        } else if (locationDif >= 50.0F) {
            updateLocation(location, false);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("LocationService", "GoogleApiClient, Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        // Clearing the dialog flag lets later helper failures prompt and retry again, even if an
        // earlier dialog was never resolved.
        LocationService.resolutionShown = false;
        startLocationHandler();
    }

}
