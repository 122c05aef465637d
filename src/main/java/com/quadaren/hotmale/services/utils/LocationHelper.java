/*
 * Gets a device location from whichever of the GPS and network providers are enabled. start
 * registers a listener per provider and arms a 20-second timer. The first fix from either listener
 * cancels the timer, goes to the callback, and removes the other provider's listener. If no fix
 * arrives in time, TimeoutTask removes both listeners and reports the newer last-known location,
 * or onFailure. Every LocationManager call is guarded by a permission check; when permission is
 * missing, MainActivity is asked to check it if an instance exists. context, callback,
 * locationManager and the provider flags are set by start and shared with the listeners and the
 * task.
 */
package com.quadaren.hotmale.services.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.quadaren.hotmale.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {

    /**
     * 1000 * 60 * 5 = 300000 ms. The value is static and shared by all instances, and it is read
     * only when start registers listeners, so setUpdateInterval affects later start calls only.
     */
    public static long minUpdateInterval = 1000 * 60 * 5; // 5 Minutes

    Context context;
    Timer timeoutTimer;
    LocationCallback callback;
    LocationManager locationManager;
    /**
     * Set by start; if isProviderEnabled throws, the flag keeps its previous value (false on a new
     * instance). TimeoutTask reads these flags to decide which last-known locations to query.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    /**
     * The first GPS fix removes only the network listener, so this listener keeps delivering
     * further updates (at most every minUpdateInterval and 100 m) until stop.
     */
    LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            callback.onLocation(location);

            boolean isGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

            if (isGranted) {
                locationManager.removeUpdates(networkListener);
            } else {
                if (MainActivity.isInstantiated()) {
                    MainActivity.getInstance().checkLocationPermission();
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle b) {
            
        }

        @Override
        public void onProviderDisabled(String s) {
            
        }

        @Override
        public void onProviderEnabled(String s) {
            
        }
    };

    /**
     * Mirror of gpsListener: a network fix cancels the timer and removes the GPS listener, while
     * this listener stays registered.
     */
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            callback.onLocation(location);

            boolean isGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

            if (isGranted) {
                locationManager.removeUpdates(gpsListener);
            } else {
                if (MainActivity.isInstantiated()) {
                    MainActivity.getInstance().checkLocationPermission();
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle b) {
            
        }

        @Override
        public void onProviderDisabled(String s) {
            
        }

        @Override
        public void onProviderEnabled(String s) {
            
        }
    };

    public static void setUpdateInterval(long interval) {
        minUpdateInterval = interval;
    }

    @SuppressWarnings({"MissingPermission"})
    public boolean start(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;

        // The LocationManager is fetched once and reused on later start calls, so stop and the
        // listeners always remove updates from the same instance.
        if (locationManager == null) {
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!gpsEnabled && !networkEnabled) {
            this.callback.onFailure();

            return false;
        }

        boolean isGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        if (isGranted) {
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        minUpdateInterval, 100, gpsListener);
            }

            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        minUpdateInterval, 100, networkListener);
            }

            // A new Timer is created on every start, and TimeoutTask runs on that Timer's own
            // thread, so a timeout result reaches the callback on that thread rather than the
            // listeners' thread.
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimeoutTask(), 20000);

            return true;
        }

        if (MainActivity.isInstantiated()) {
            MainActivity.getInstance().checkLocationPermission();
        }

        return false;
    }

    @SuppressWarnings({"MissingPermission"})
    public void stop() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        boolean isGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        if (isGranted) {
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }

            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
        } else {
            if (MainActivity.isInstantiated()) {
                MainActivity.getInstance().checkLocationPermission();
            }
        }
    }

    class TimeoutTask extends TimerTask {
        @SuppressWarnings({"MissingPermission"})
        @Override
        public void run() {
            boolean isGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

            if (isGranted) {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);

                Location netLocation = null;
                Location gpsLocation = null;

                if (gpsEnabled) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (networkEnabled) {
                    netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                // If there are both values use the latest one
                if (gpsLocation != null && netLocation != null) {
                    // Picks the strictly newer fix: a GPS time of 1000 against a network time of
                    // 1500 reports the network location, and equal times also report the network
                    // one.
                    if (gpsLocation.getTime() > netLocation.getTime()) {
                        callback.onLocation(gpsLocation);
                    } else {
                        callback.onLocation(netLocation);
                    }
                    return;
                }

                if (gpsLocation != null) {
                    callback.onLocation(gpsLocation);

                    return;
                }

                if (netLocation != null) {
                    callback.onLocation(netLocation);

                    return;
                }

                // Reached when neither enabled provider has a last-known location, or when both
                // flags are false.
                callback.onFailure();
            } else {
                if (MainActivity.isInstantiated()) {
                    MainActivity.getInstance().checkLocationPermission();
                }
            }
        }
    }

    /**
     * onLocation may run several times for one start, because the listener that reported first
     * stays registered and the timeout task can also fire. onFailure comes from start or from the
     * timeout.
     */
    public static abstract class LocationCallback {
        public abstract void onLocation(Location location);

        public abstract void onFailure();
    }
}
