/*
 * Runs as a long-lived background service that keeps the signed-in user's profile, filter, local
 * settings, pending pushes and last location in static fields that the rest of the app reads, and
 * turns push messages into notifications. onCreate subscribes to the application's push sender,
 * whose onNext dispatches on the runtime type of each posted object. It then builds a
 * MainServicePresenter with this service and asks it to load location, profile, filter and
 * settings. MainService implements ServiceResultListener, whose methods receive those loaded and
 * remote results. The lock-screen check runs at most once per onCreate, after both a successful
 * profile and the local setting are in. On destroy or task removal a repeating alarm to
 * KeepAliveHandler is scheduled.
 */
package com.quadaren.hotmale.services.main_service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.app_lock.LockActivity;
import com.quadaren.hotmale.chat.ChatActivity;
import com.quadaren.hotmale.chat_list.ChatListActivity;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.hearts.HeartsActivity;
import com.quadaren.hotmale.model.LocationUpdateHTTP;
import com.quadaren.hotmale.model.PushMessage;
import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.services.LocationService;
import com.quadaren.hotmale.services.utils.KeepAliveHandler;
import com.quadaren.hotmale.services.utils.EventBus;
import com.quadaren.hotmale.services.utils.NotificationHelper;
import com.quadaren.hotmale.socket.SocketManager;
import com.quadaren.hotmale.user_profile_grid.ProfileActivity;
import com.quadaren.hotmale.utils.Utils;
import com.quadaren.hotmale.utils.MessageBus;
import com.quadaren.hotmale.utils.ProgressBus;
import com.quadaren.hotmale.utils.LoginBus;
import com.quadaren.hotmale.utils.TextBus;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observer;
import rx.Subscription;

public class MainService extends Service implements ServiceCallbacks.ServiceResultListener {

    private static final String TAG = "MainService";
    
    /**
     * Base period in milliseconds for the watchdog alarm scheduled in scheduleWatchdog.
     */
    private static final int RETRY_INTERVAL = 1000 * 3; // 3 seconds
    
    /**
     * Set in onCreate and cleared in onDestroy; isReady and getInstance read it, so static callers
     * see either the live service or none.
     */
    private static MainService instance; 
    /**
     * Shared user object, replaced by push-sender posts and profile responses; getOwnProfile and
     * getSetting return null until one is stored.
     */
    private static UserHTTP userHttp;
    private static UserFilterEntity userFilter;
    private static LocalSettingEntity localSetting;
    /**
     * Pending notifications keyed by user id, so size() counts users with pending messages, not
     * messages; lastPushCount compares against that count.
     */
    private static HashMap<String, ArrayList<PushMessage>> pendingPushMessages = new HashMap<String, ArrayList<PushMessage>>();
    /**
     * Starts as a non-null Location, so getLastLocation returns an object before any fix has been
     * stored.
     */
    private static Location lastLocation = new Location("");
    /**
     * Holds the PendingIntent last built by scheduleWatchdog; FLAG_CANCEL_CURRENT replaces the
     * previous one on each call.
     */
    private static PendingIntent watchdogIntent;
    
    /**
     * Most recent PushMessage from the push sender, reused by later NotificationHelper.refresh
     * calls; null until the first push arrives.
     */
    private PushMessage pushMessage;
    private LocationManager locationManager;
    private MainServicePresenter locationController;
    private BroadcastReceiver gpsReceiver;
    private Subscription pushSubscription;
    /**
     * Pending-map key count recorded after the last push was handled; a new push counts as changed
     * only when the count differs from this.
     */
    private int lastPushCount = 0;
    /**
     * True until the lock-screen check has run for this service instance; onCreate sets it again.
     */
    private boolean awaitingLockCheck = true;
    
    /**
     * Fetches the system LocationManager on first use and caches it for the GPS receiver.
     */
    public LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }
    
    // STATIC GETTER

    public static boolean isReady() {
        return instance != null;
    }

    /**
     * Throws RuntimeException rather than returning null, so callers outside the service's
     * lifetime fail at once.
     */
    public static MainService getInstance() {
        if (isReady())
            return instance;

        throw new RuntimeException("MainService not ready!");
    }

    /**
     * Returns the live map itself, so changes made by callers are seen by the service.
     */
    public static HashMap<String, ArrayList<PushMessage>> getPendingPushMessages() {
        return pendingPushMessages;
    }

    /**
     * Replaces the whole map; handlers read the static field, so they use the new map from then
     * on.
     */
    public static void setPendingPushMessages(HashMap<String, ArrayList<PushMessage>> pendingPushMessages) {
        MainService.pendingPushMessages = pendingPushMessages;
    }

    public static UserHTTP getUserHttp() {
        return userHttp;
    }

    private static void setUserHttp(UserHTTP userHttp) {
        MainService.userHttp = userHttp;
    }
    
    public static UserFilterEntity getUserFilter() {
        return userFilter;
    }

    private static void setUserFilter(UserFilterEntity userFilter) {
        MainService.userFilter = userFilter;
    }
    
    /**
     * Falls back to DbHelper.defaultLocalSettings() when nothing has been loaded, and caches that
     * default in the static field.
     */
    public static LocalSettingEntity getLocalSetting() {
        if (localSetting == null) {
            localSetting = DbHelper.defaultLocalSettings();
        }
        return localSetting;
    }
    
    public static void setLocalSetting(LocalSettingEntity localSetting) {
        MainService.localSetting = localSetting;
    }

    public static UserOwnProfile getOwnProfile() {
        return (userHttp == null) ? null : userHttp.getOwnProfile();
    }

    public static Setting getSetting() {
        return (userHttp == null) ? null : userHttp.getSetting();
    }
    
    public static Location getLastLocation() {
        return lastLocation;
    }

    private static void setLastLocation(Location lastLocation) {
        MainService.lastLocation = lastLocation;
    }
    
    // PUBLIC GETTER

    public MainServicePresenter getLocationController() {
        // Creates the presenter on demand so the load and store methods always have one; onCreate
        // replaces it with a fresh instance.
        if (locationController == null) {
            locationController = new MainServicePresenter(this);
        }
        return locationController;
    }
    
    
    // ON SERVICE START

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate!");
        
        // INIT RXBUS NOTIFICATION

        pushSubscription = MainApplication.getPushSender().observe().subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object object) {
                // Only the PushMessage branch sets this; other branches leave it false.
                boolean isChanged = false;
                if (object instanceof UserHTTP) {
                    Log.e(TAG, "new UserHTTP received!");
                    UserHTTP userHTTP = (UserHTTP) object;
                    setUserHttp(userHTTP);
                } else if (object instanceof PushMessage) {
                    // isOffline below is true only when MainActivity is not instantiated and the
                    // socket is disconnected; it decides whether an own message in ChatActivity
                    // triggers a local message reload.
                    pushMessage = (PushMessage) object;
                    // CHECK IF CHAT IS OFFLINE?
                    boolean isOffline = (!MainActivity.isInstantiated() && !SocketManager.getInstance().isConnected());
                    // UPDATE CHAT LIST
                    if (ChatListActivity.isActive() && MainApplication.getCurrentActivity() instanceof ChatListActivity) {
                        Log.e(TAG, "send.RxChatListBus.NewMessage()");
                        MainApplication.getNotificationBus().post(new ProgressBus.ChangeEvent(true));
                    }
                    // UPDATE HEARTS LIST
                    if (pushMessage != null && PushMessage.PushType.HEART.toString().equals(pushMessage.getType()) && HeartsActivity.isActive() && MainApplication.getCurrentActivity() instanceof HeartsActivity) {
                        Log.e(TAG, "send.RxChatListBus.NewHeart()");
                        MainApplication.getNotificationBus().post(new ProgressBus.ResetEvent());
                    }
                    if (MainActivity.isInstantiated()) {
                        MainApplication.getEventBus().post(new LoginBus.DismissEvent());
                    }
                    
                    // NOTIFY ONLY IF DIFFERENT THAN PREVIOUS PUSH COUNT
                    isChanged = (lastPushCount != getPendingPushMessages().size());

                    // Three routes: in ChatActivity own messages are dropped and others notified;
                    // in ProfileActivity a vault or adult push for the open profile refreshes that
                    // profile instead of notifying; anywhere else the push is notified.
                    if (MainApplication.getCurrentActivity() != null && MainApplication.getCurrentActivity() instanceof ChatActivity) {
                        // IGNORE ALL OWN MESSAGES
                        if (isOwnMessage(pushMessage)) {
                            // REMOVE FROM NOTIFICATION LIST
                            pendingPushMessages.remove(pushMessage.getUserId());
                            // RELOAD LOCAL MESSAGES
                            if(isOffline)
                                MainApplication.getMessageStore().post(new com.quadaren.hotmale.utils.EventBus.ClearEvent());
                        } else {
                            // SHOW ALL OTHERS
                            NotificationHelper.show(getContext(), getPendingPushMessages(), isChanged, pushMessage);
                        }

                    } else if (MainApplication.getCurrentActivity() != null && MainApplication.getCurrentActivity() instanceof ProfileActivity) {
                        // CHECK IF PROFILE FRAGMENT IS SHOW FOR PUSH NOTIFICATION
                        boolean isUser = isProfileOpenFor(pushMessage);
                        boolean isVaultOrAdult = isVaultOrAdultPush(pushMessage);
                        if(isUser && isVaultOrAdult) {
                            Log.e(TAG, "onNext.PushMessage: RxProfileBus.RefreshPics");
                            MainApplication.getProfileStore().post(new TextBus.TitleEvent(pushMessage.getMessage()));

                            // REMOVE FROM NOTIFICATION LIST
                            ArrayList<PushMessage> messages = pendingPushMessages.get(pushMessage.getUserId());
                            // Guards against a missing or empty list before dropping an entry.
                            if (!Utils.isEmptyValue((Object) messages) && messages.size() >= 1) {
                                // Drops only the last entry of that user's list, e.g. a list of
                                // three keeps indices 0 and 1; the user's key stays in the map
                                // even if the list ends up empty.
                                pendingPushMessages.get(pushMessage.getUserId()).remove(messages.size() - 1);
                            }
                        } else {
                            // SHOW ALL OTHERS
                            Log.e(TAG, "onNext.PushMessage: NotificationHelper.sendNotification");
                            NotificationHelper.show(getContext(), getPendingPushMessages(), isChanged, pushMessage);
                        }
                    } else {
                        NotificationHelper.show(getContext(), getPendingPushMessages(), isChanged, pushMessage);
                    }
                    // Stored after the removals above, e.g. two users pending and one removed in
                    // ChatActivity stores 1, so a later push that brings the map back to 2 counts
                    // as changed.
                    lastPushCount = getPendingPushMessages().size();
                } else if (object instanceof EventBus.TextEvent) {
                    // RESET NOTIFICATION COUNT FOR USER
                    String userId = ((EventBus.TextEvent) object).getText();
                    if(!Utils.isEmptyValue((Object) userId)) {
                        // The notification id is the user id parsed as an int, so a non-numeric id
                        // makes Integer.parseInt throw NumberFormatException.
                        NotificationManagerCompat.from(getContext()).cancel(Integer.parseInt(userId));
                        // Notifications are rebuilt only when the user actually had pending
                        // messages.
                        if (pendingPushMessages.remove(userId) != null) {
                            NotificationHelper.refresh(getContext(), getPendingPushMessages(), pushMessage);
                        }
                    }
                } else if (object instanceof EventBus.PauseEvent) {
                    // Pausing clears every shown notification but keeps the pending map, so a
                    // ResumeEvent can redraw them from it.
                    NotificationManagerCompat.from(getContext()).cancelAll();
                } else if (object instanceof EventBus.ResumeEvent) {
                    NotificationManagerCompat.from(getContext()).cancelAll();
                    NotificationHelper.refresh(getContext(), getPendingPushMessages(), pushMessage);
                } else if (object instanceof Setting) {
                    Log.e(TAG, "new Setting received!");
                    UserHTTP u = getUserHttp();
                    // Without a stored UserHTTP yet, only the profile refetch below runs.
                    if (u != null) {
                        u.setSetting((Setting) object);
                        setUserHttp(u);
                    }
                    // refreshOwnProfile only re-requests the remote own profile, so the new
                    // setting is followed by a profile refetch.
                    refreshOwnProfile();
                } else if (object instanceof EventBus.LocationEvent) {
                    Log.e(TAG, "new Location received!");
                    boolean upload = ((EventBus.LocationEvent) object).shouldUpload();
                    // With GPS on, the new fix is cached, stored and uploaded when the event asks
                    // for it; with GPS off, the cached last location is passed to
                    // updateRemoteLocation again.
                    if(((EventBus.LocationEvent) object).isGpsEnabled()) {
                        Location location = ((EventBus.LocationEvent) object).getLocation();
                        updateLocation(location, upload);
                    } else {
                        sendLastLocation();
                    }
                    
                } else if(object instanceof EventBus.StopEvent) {
                    refreshOwnProfile();
                } else if (object instanceof EventBus.DestroyEvent) {
                    // POST CURRENT USERHTTP
                    MainApplication.getRxBus().post(getUserHttp());
                } else if(object instanceof UserFilterEntity) {
                    setUserFilter((UserFilterEntity) object);
                } else if(object instanceof LocalSettingEntity) {
                    setLocalSetting((LocalSettingEntity) object);
                }
            }
        });
        
        // SET MAINSERVICE STATE
        awaitingLockCheck = true;
        // The presenter and instance are set before the loads start, so callbacks and static
        // getters can use them.
        locationController = new MainServicePresenter(this);
        instance = this;

        // INIT DATA
        loadLastLocation();
        // Each load is only a request to the presenter; results arrive later through the listener
        // methods, in an order this code does not fix.
        loadOwnProfile();
        loadUserFilter();
        loadLocalSetting();

        // INIT GPS SWITCH RECEIVER
        registerGpsReceiver();
    }
    
    
    // ON SERVICE COMMANDS

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();
            // Only this action reloads data; any other action, or a null intent after a sticky
            // restart, just keeps the service running.
            if ("com.quadaren.hotmale.REFRESH_USER_DATA".equals(action)) {
                Log.e(TAG, "onStartCommand: REFRESH_USER_DATA");
                // SYNC DATA
                loadLastLocation();
                loadOwnProfile();
                loadUserFilter();
                loadLocalSetting();
            }
        }

        // RETURN START STICKY SO SERVICE RESTARTS ON DEATH
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    // PUBLIC METHODS

    // UPDATE OWN LOCATION IN DB
    public void updateLocation(Location location, boolean upload){
        // The location is cached statically before the presenter stores it, so getLastLocation
        // reflects it at once.
        setLastLocation(location);
        getLocationController().storeLocation(MainApplication.getDatabase(), location, upload);
    }
    
    // RESEND LAST LOCATION
    private void sendLastLocation() {
        getLocationController().updateRemoteLocation(getLastLocation());
    }

    // LOAD DATA FROM DATABASE
    public void loadLocalSetting() {
        getLocationController().loadLocalSetting(MainApplication.getDatabase());
    }

    public void loadUserFilter() {
        getLocationController().loadUserFilter(MainApplication.getDatabase());
    }

    public void loadLastLocation() {
        getLocationController().requestLastKnownLocation(MainApplication.getDatabase());
    }

    public void refreshOwnProfile() {
        getLocationController().getRemoteOwnProfile();
    }

    public void loadOwnProfile() {
        getLocationController().requestUserProfile(MainApplication.getDatabase());
    }

    // ON OWN PROFILE RESPONSE
    private void handleOwnProfileResponse(String resultCode, UserHTTP userHTTP, boolean isUpdateProfile, boolean isRefresh) {

        // Any resultCode other than these two leaves the stored user and the login flag untouched.
        final String CORE_REQUEST_SUCCESSFUL = "0000";
        final String CORE_LOGIN_REQUIRED = "0005";

        if (CORE_REQUEST_SUCCESSFUL.equals(resultCode)) {
            // A success code without an own profile is treated as logged out.
            if (userHTTP != null && userHTTP.getOwnProfile() != null) {
                UserOwnProfile ownProfile = userHTTP.getOwnProfile();
                Log.e(TAG, "Service.onLocalOwnProfileResponse.Username: " + ownProfile.getUsername());

                // STORE USER OBJECT
                setUserHttp(userHTTP);
                // NOTIFY USER IS LOGGED IN
                MainApplication.setLoggedIn(true);
                // SHOW LOCK ONCE BOTH LOGIN AND LOCAL SETTING ARE READY
                if (awaitingLockCheck && localSetting != null) {
                    awaitingLockCheck = false;
                    startLockScreen(localSetting);
                }
                // REFRESH NOTIFICATIONS
                NotificationHelper.refresh(getContext(), getPendingPushMessages(), pushMessage);

                if (isRefresh) {
                    MainApplication.getRxBus().post(new LoginBus.UserEvent(userHTTP, false));
                } else {
                    MainApplication.getRxBus().post(userHTTP);
                }
                // Only remote responses set isUpdateProfile, so a profile read from the database
                // is not written back to it.
                if (isUpdateProfile) {
                    getLocationController().saveUserProfile(MainApplication.getDatabase(), userHTTP);
                }
            } else {
                // USER OBJECT ISN'T PARSED
                MainApplication.setLoggedIn(false);
            }
        } else if (CORE_LOGIN_REQUIRED.equals(resultCode)) {
            // SESSION EXPIRE: USER IS NOT LOGGED IN
            Log.e(TAG, "Service.onLocalOwnProfileResponse: CORE_LOGIN_REQUIRED");
            // On login-required the returned object is still stored, posted and, for remote
            // responses, saved, while the user is marked logged out.
            setUserHttp(userHTTP);
            MainApplication.getRxBus().post(userHTTP);
            MainApplication.setLoggedIn(false);
            if (isUpdateProfile) {
                getLocationController().saveUserProfile(MainApplication.getDatabase(), userHTTP);
            }
        }
    }

    /**
     * Prefers the current activity as context for notifications and launches, falling back to the
     * service when no activity is current.
     */
    public Context getContext() {
        Activity activity = MainApplication.getCurrentActivity();
        return (activity != null) ? activity : this;
    }
    
    // LOCAL DATA LOADED

    @Override
    public void onOwnProfileLoaded(String resultCode, UserHTTP userHTTP) {
        handleOwnProfileResponse(resultCode, userHTTP, false, false);
    }
    
    // REMOTE DATA LOADED

    @Override
    public void onOwnProfileResponse(String resultCode, UserHTTP userHTTP, boolean isSilentLogin) {
        // A successful profile refetch is handled as a refresh, so it posts LoginBus.UserEvent.
        // Failures and silent-login responses post the raw UserHTTP instead. Remote responses
        // always persist the profile.
        if(!"0000".equals(resultCode) || isSilentLogin) {
            handleOwnProfileResponse(resultCode, userHTTP, true, false);
        } else {
            handleOwnProfileResponse(resultCode, userHTTP, true, true);
        }
    }

    @Override
    public void onLocationUpdate(LocationUpdateHTTP result) {
        // HANDLE PREMIUM STATUS ON NEW LOCATION UPDATES
        if(getOwnProfile() != null && getOwnProfile().isPremium() != result.havePerksCode()){
            getLocationController().getRemoteOwnProfile();
            MainApplication.getEventBus().post(new LoginBus.MessageEvent(result.havePerksCode(), result.getMessage()));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        setLastLocation(location);
    }

    @Override
    public void onUserFilterLoaded(UserFilterEntity userFilter) {
        Log.e(TAG, "onStoredUserFilterResult: UserFilter ready!");
        setUserFilter(userFilter);
    }

    @Override
    public void onLocalSettingLoaded(LocalSettingEntity localSetting) {
        Log.e(TAG, "onLocalSettingResult: LocalSetting ready!");
        // DEFAULT ENABLE PIN CODE IF IS NOT EMPTY OR NOT DEFAULT
        if(!Utils.isEmptyValue((Object) localSetting.getPassCode()) && !"....".equals(localSetting.getPassCode())){
            localSetting.setPassCodeOn(true);
            // SAVE SETTING
            getLocationController().saveLocalSetting(localSetting);
        }
        setLocalSetting(localSetting);
        // SHOW LOCK AFTER LOADING DATA FOR THE FIRST TIME
        if(awaitingLockCheck && MainApplication.isLoggedIn()) {
            awaitingLockCheck = false;
            startLockScreen(localSetting);
        }
    }

    // LAUNCH LOCK SCREEN
    public void startLockScreen(LocalSettingEntity localSetting) {
        // Opens LockActivity only when logged in, with perks, pass code on, on Jelly Bean MR1 or
        // newer and with a current activity to launch from; otherwise does nothing.
        boolean isLoggedIn = MainApplication.isLoggedIn();
        boolean havePerks = MainApplication.hasPerks();
        boolean isLocked = localSetting.isPassCodeOn();
        Log.e(TAG, "startLockScreen: " + isLoggedIn + " - " + havePerks + " - " + isLocked);
        if(isLoggedIn && havePerks && isLocked){
            Activity context = MainApplication.getCurrentActivity();
            if(MainApplication.isJellyBeanMr1OrNewer() && context != null){
                Intent launch = new Intent(context, LockActivity.class);
                // SINGLE_TOP and REORDER_TO_FRONT bring an existing LockActivity forward instead
                // of stacking another one.
                launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launch.putExtra("ACTION", 1);
                context.startActivity(launch);
                // LAUNCH TRANSITION
                context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * True only when both ids are present and equal; a null or empty value on either side gives
     * false.
     */
    public boolean isOwnMessage(PushMessage message) {
        UserInfo info = MainApplication.getUserInfo();
        if(info != null && message != null && !Utils.isEmptyValue(info) && !Utils.isEmptyValue((Object) info.getId()) && !Utils.isEmptyValue((Object) message.getUserId())){
            return info.getId().equals(message.getUserId());
        }
        return false;
    }

    public boolean isProfileOpenFor(PushMessage message) {
        String openProfileId = MainApplication.getOpenProfileId();
        if(openProfileId != null && message != null && !Utils.isEmptyValue((Object) openProfileId) && !Utils.isEmptyValue((Object) message.getUserId())){
            return openProfileId.equals(message.getUserId());
        }
        return false;
    }

    /**
     * Expects a non-null message and compares its type with the VAULTG and ADULTG names.
     */
    public boolean isVaultOrAdultPush(PushMessage message) {
        String type = message.getType();
        return PushMessage.PushType.VAULTG.toString().equals(type) ||
               PushMessage.PushType.ADULTG.toString().equals(type);
    }

    private void registerGpsReceiver() {
        gpsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Fires on any location-provider switch; GPS and network both off counts as turned
                // off.
                if (intent != null && intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    if (!getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER) && !getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Log.e(TAG, "GpsSwitchState.onReceive: GPS TURNED OFF");
                        MainApplication.resetLocationState();
                    } else {
                        Log.e(TAG, "GpsSwitchState.onReceive: GPS TURNED ON");
                        // INVOKE LOCATION SERVICE ONLY WHEN TURNING GPS ON
                        if (MainApplication.isMainScreenVisible() || (MainApplication.getLocalSettingOrService().isGpsInBackground() && MainApplication.hasPerks())) {
                            Log.e(TAG, "isGpsUpdatesReady: " + MainApplication.isLocationTracking());
                            // LOCATION SERVICE IS NOT TRACKING
                            if (!MainApplication.isLocationTracking()) {
                                startService(new Intent(MainService.getInstance(), LocationService.class).setAction("com.quadaren.hotmale.GPS_STATUS_CHANGED"));
                            }
                        }
                    }
                }
            }
        };
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Exceptions are swallowed, so unregistering twice, e.g. from onTaskRemoved and then
     * onDestroy, does not crash.
     */
    private void unregisterGpsReceiver() {
        if (gpsReceiver != null){
            try {
                unregisterReceiver(gpsReceiver);
            } catch (Exception e){
            }
        }
    }

    @Override
    public void onDestroy() {
        // The next onCreate subscribes anew, so this instance stops handling events.
        pushSubscription.unsubscribe();
        // Ends the presenter's loads before the receiver is removed and the watchdog alarm is set.
        getLocationController().onLoadEnd();
        unregisterGpsReceiver();
        // FORCE DESTROYED SERVICE TO RESTART
        scheduleWatchdog(true);
        instance = null;
        Log.e(TAG, "onDestroy!");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Same teardown as onDestroy, without unsubscribing or clearing instance, so push handling
        // continues while the service is alive.
        getLocationController().onLoadEnd();
        unregisterGpsReceiver();
        Log.d(TAG, "onTaskRemoved: Restarting service...");
        // FORCE DESTROYED SERVICE TO RESTART
        scheduleWatchdog(true);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * With true, sets a wakeup alarm on elapsed realtime that broadcasts the LOCATION_WATCHDOG
     * action to KeepAliveHandler; with false, cancels the matching alarm.
     */
    public static void scheduleWatchdog(boolean schedule) {
        // getInstance() throws until onCreate has set instance, so this may only run after the
        // service was created. onDestroy calls it before it clears the instance.
        Intent intent = new Intent(MainService.getInstance(), KeepAliveHandler.class).setAction("com.quadaren.hotmale.LOCATION_WATCHDOG");
        watchdogIntent = PendingIntent.getBroadcast(getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getInstance().getSystemService(ALARM_SERVICE);
        if(schedule) {
            // First fire after RETRY_INTERVAL, 3000 ms, then every RETRY_INTERVAL * 20 = 60000 ms.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RETRY_INTERVAL, RETRY_INTERVAL * 20, watchdogIntent);
        } else {
            alarmManager.cancel(watchdogIntent);
        }
    }

}
