/*
 * Keeps a process-wide count of started activities, fed by the application's lifecycle callbacks
 * once init has registered the single shared instance. Separately, it reads the active network
 * from the connectivity service without touching that count. init or getInstance must run before
 * the first screen starts, because screens that started earlier are never counted.
 */
package com.quadaren.hotmale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Tells whether one of the app's screens is in the foreground (counted from the activity
 * lifecycle once init ran) and whether a network is connected.
 */
public class ConnectivityHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Set only once, so later init calls don't register a second callback, which would count every
     * start and stop twice.
     */
    private static ConnectivityHelper instance;
    /**
     * Starts minus stops since registration: for example, two starts and one stop give 1, so
     * isOnForeground stays true.
     */
    private int startedActivities = 0;

    public static void init(Application application) {
        if (instance == null) {
            instance = new ConnectivityHelper();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static ConnectivityHelper getInstance(Context context) {
        if (instance == null) {
            init((Application) context.getApplicationContext());
        }
        return instance;
    }

    public boolean isOnForeground() {
        return startedActivities > 0;
    }

    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give a state whose isConnected is false.
        return new NetworkState(manager == null ? null : manager.getActiveNetworkInfo());
    }

    public static class NetworkState {
        private final NetworkInfo info;

        NetworkState(NetworkInfo info) {
            this.info = info;
        }

        public boolean isConnected() {
            return info != null && info.isConnected();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The floor at zero stops a screen that started before registration from driving the count
        // below zero when it stops.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
