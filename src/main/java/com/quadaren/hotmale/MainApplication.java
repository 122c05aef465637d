/*
 * Acts as the process-wide Application and as a static registry. Lazily created buses, the API
 * client, the requery store and the signed-in user snapshot live in static fields and are reached
 * through static getters. Many getters prefer MainService's copy of user data when
 * MainService.isReady() and otherwise fall back to the local field. onCreate sets up crash
 * reporting, drawer image loading, the database and local settings, starts MainService and
 * subscribes to the action bus, whose user updates restore the cookie session and open the chat
 * socket. As SocketCallback it turns incoming chat messages into pending push messages and
 * notifications.
 */
package com.quadaren.hotmale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.http.ApiClientFactory;
import com.quadaren.hotmale.http.ApiClientInterface;
import com.quadaren.hotmale.model.PushMessage;
import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.services.LocationService;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.services.utils.NotificationHelper;
import com.quadaren.hotmale.services.utils.ServiceBus;
import com.quadaren.hotmale.socket.SocketCallback;
import com.quadaren.hotmale.socket.SocketManager;
import com.quadaren.hotmale.socket.message.ChatMessage2;
import com.quadaren.hotmale.utils.ActionBus;
import com.quadaren.hotmale.utils.CounterBus;
import com.quadaren.hotmale.utils.ErrorBus;
import com.quadaren.hotmale.utils.EventBus;
import com.quadaren.hotmale.utils.LoginBus;
import com.quadaren.hotmale.utils.MessageBus;
import com.quadaren.hotmale.utils.PersistentCookieStore;
import com.quadaren.hotmale.utils.ProgressBus;
import com.quadaren.hotmale.utils.TextBus;
import com.quadaren.hotmale.utils.ToggleBus;
import com.quadaren.hotmale.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainApplication extends Application implements SocketCallback {

    private static String TAG = "MainApplication";
    /**
     * Replaced by the running Application in onCreate. Until then getInstance returns this plain
     * object, which has no base context, so getters that use its context depend on onCreate having
     * run.
     */
    private static MainApplication instance = new MainApplication();
    private static ApiClientInterface apiClient;
    private static io.requery.rx.SingleEntityStore<Object> database;
    private static ActionBus rxBus;
    private static LoginBus eventBus;
    private static ServiceBus pushSender;
    private static ErrorBus dataCache;
    private static MessageBus preferenceStore;
    private static ProgressBus notificationBus;
    private static TextBus profileStore;
    private static CounterBus userStore;
    private static ToggleBus searchStore;
    private static EventBus messageStore;
    private static UserHTTP userHttp;
    private static LocalSettingEntity localSetting;
    private static SocketManager chatSession;
    private static Activity currentActivity;
    private static UserInfo userInfo;
    /**
     * Cycles through 0 to 3 to space out perk prompts; see shouldShowPerkPrompt.
     */
    private static int perkPromptCount = 0;
    private static String loginSessionId = "";
    private static boolean mainScreenVisible = false;
    private static boolean loggedIn = false;
    private static boolean gridStarted = false;
    /**
     * sessionLoaded stays true once a login cookie has been read, so restoreSession skips
     * re-reading cookies until logout clears it.
     */
    private static boolean refreshPending = false, sessionLoaded = false;
    private static String openProfileId;

    private Tracker tracker;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Builds one tracker on the first call, with exception reporting, advertising-id collection
     * and automatic activity tracking enabled. It is synchronized so concurrent first callers
     * share a single instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);

        }
        return tracker;
    }

    public static String getLoginSessionId() {
        return loginSessionId;
    }

    public static void setLoginSessionId(String sessionId) {
        MainApplication.loginSessionId = sessionId;
    }

    /**
     * Clearing sessionLoaded lets the next restoreSession read the login cookie again and open a
     * new socket.
     */
    public static void logout() {
        sessionLoaded = false;
        SocketManager.getInstance().disconnect();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        MainApplication.currentActivity = currentActivity;
    }

    /**
     * False whenever LocationService is not running; otherwise reports the service's own
     * availability flag.
     */
    public static boolean isLocationTracking() {
        boolean result = false;

        if (LocationService.isRunning()) {
            result = LocationService.isLocationAvailable();
        }

        return result;
    }

    public static boolean isResolutionShown() {
        boolean result = false;

        if (LocationService.isRunning()) {
            result = LocationService.isResolutionShown();
        }

        return result;
    }

    /**
     * This method and clearResolutionShown do nothing while LocationService is not running.
     */
    public static void resetLocationState() {
        if (LocationService.isRunning()) {
            LocationService.resetLocationState();
        }
    }

    public static void clearResolutionShown() {
        if (LocationService.isRunning()) {
            LocationService.clearResolutionShown();
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        MainApplication.loggedIn = loggedIn;
    }

    public static boolean isGridStarted() {
        return gridStarted;
    }

    public static void setGridStarted(boolean gridStarted) {
        MainApplication.gridStarted = gridStarted;
    }

    public static boolean isMainScreenVisible() {
        return mainScreenVisible;
    }

    public static void markMainScreenVisible() {
        MainApplication.mainScreenVisible = true;
    }

    public static void markMainScreenHidden() {
        MainApplication.mainScreenVisible = false;
    }

    /**
     * Lazy fallback for callers that run before onCreate assigns the client; it uses the
     * application context of the current instance.
     */
    public static ApiClientInterface getApiClient() {
        if (apiClient == null) {
            apiClient = ApiClientFactory.getApiClient(getInstance().getApplicationContext());
        }

        return apiClient;
    }

    public static io.requery.rx.SingleEntityStore<Object> getDatabase() {
        if (database == null) {
            database = DbHelper.openDatabase(getInstance());
        }

        return database;
    }

    /**
     * Each bus getter below creates its bus on first use and returns that same object on later
     * calls.
     */
    public static ActionBus getRxBus() {
        if (rxBus == null) {
            rxBus = new ActionBus();
        }

        return rxBus;
    }

    public static LoginBus getEventBus() {
        if (eventBus == null) {
            eventBus = new LoginBus();
        }

        return eventBus;
    }

    public static ErrorBus getDataCache() {
        if (dataCache == null) {
            dataCache = new ErrorBus();
        }

        return dataCache;
    }

    /**
     * With fresh set to true the store is replaced even if one exists, so subscribers of the
     * previous EventBus stop receiving posts made through this getter.
     */
    public static EventBus getMessageStore(boolean fresh) {
        if (fresh || messageStore == null) {
            messageStore = new EventBus();
        }

        return messageStore;
    }

    public static EventBus getMessageStore() {
        if (messageStore == null) {
            messageStore = new EventBus();
        }

        return messageStore;
    }

    public static ProgressBus getNotificationBus() {
        if (notificationBus == null) {
            notificationBus = new ProgressBus();
        }

        return notificationBus;
    }

    public static MessageBus getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new MessageBus();
        }

        return preferenceStore;
    }

    public static CounterBus getUserStore() {
        if (userStore == null) {
            userStore = new CounterBus();
        }

        return userStore;
    }

    public static TextBus getProfileStore() {
        if (profileStore == null) {
            profileStore = new TextBus();
        }

        return profileStore;
    }

    public static ToggleBus getSearchStore() {
        if (searchStore == null) {
            searchStore = new ToggleBus();
        }

        return searchStore;
    }

    public static ServiceBus getPushSender() {
        if (pushSender == null) {
            pushSender = new ServiceBus();
        }

        return pushSender;
    }

    public static UserHTTP getUserHttp() {
        return userHttp;
    }

    /**
     * Null until MainService reports ready, so callers must handle null.
     */
    public static UserFilterEntity getFilterEntity() {
        if (MainService.isReady()) {
            return MainService.getUserFilter();
        } else {
            return null;
        }
    }

    /**
     * Reads only the local snapshot and is null until a UserHTTP has been stored.
     */
    public static UserOwnProfile getOwnProfile() {
        return (userHttp == null) ? null : userHttp.getOwnProfile();
    }

    public static Setting getSetting() {
        return (userHttp == null) ? null : userHttp.getSetting();
    }

    public static String getOpenProfileId() {
        return MainApplication.openProfileId;
    }

    public static void setOpenProfileId(String userId) {
        MainApplication.openProfileId = userId;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        MainApplication.userInfo = userInfo;
    }

    private static void setUserHttp(UserHTTP newUserHttp) {
        MainApplication.userHttp = newUserHttp;
    }

    /**
     * Sets the crash-report user id and name from the own profile, skipping each value that
     * Utils.isEmptyValue rejects. Does nothing for a null user or a null profile.
     */
    public static void updateCrashlyticsUser(UserHTTP newUserHttp) {
        if (newUserHttp != null && newUserHttp.getOwnProfile() != null) {
            String id = newUserHttp.getOwnProfile().getId();

            if (!Utils.isEmptyValue((Object) id)) {
                Crashlytics.setUserIdentifier(id);
            }

            String username = newUserHttp.getOwnProfile().getUsername();

            if (!Utils.isEmptyValue((Object) username)) {
                Crashlytics.setUserName(username);
            }
        }
    }

    /**
     * The OrService getters return MainService's copy once it is ready; before that they return
     * the local snapshot, which may be null.
     */
    public static UserHTTP getUserHttpOrService() {
        return (MainService.isReady()) ? MainService.getUserHttp() : getUserHttp();
    }

    public static UserOwnProfile getOwnProfileOrService() {
        return (MainService.isReady()) ? MainService.getOwnProfile() : getOwnProfile();
    }

    public static Setting getSettingOrService() {
        return (MainService.isReady()) ? MainService.getSetting() : getSetting();
    }

    public static void setLocalSetting(LocalSettingEntity setting) {
        MainApplication.localSetting = setting;
    }

    /**
     * Falls back to DbHelper defaults until the asynchronous load in onCreate delivers a stored
     * setting.
     */
    public static LocalSettingEntity getLocalSetting() {
        return (MainApplication.localSetting == null) ? DbHelper.defaultLocalSettings() : localSetting;
    }

    public static LocalSettingEntity getLocalSettingOrService() {
        return (MainService.isReady()) ? MainService.getLocalSetting() : getLocalSetting();
    }

    public static Location getLocation() {
        // Without a ready service this returns a fresh Location with default zero coordinates
        // rather than null, so it must not be taken as a real position fix.
        return (MainService.isReady()) ? MainService.getLastLocation() : new Location("");
    }

    /**
     * Null is ignored. Otherwise the snapshot is replaced and the same object is published on the
     * push sender bus. Unlike the action-bus path in onCreate, this path does not call
     * restoreSession.
     */
    public static void updateUserHttp(UserHTTP newUserHttp) {
        if (newUserHttp != null) {
            setUserHttp(newUserHttp);
            getPushSender().publish(newUserHttp);
        }
    }

    /**
     * Returns the service's map when it is ready; otherwise a new empty map, so changes to that
     * map are kept only if they are passed back to MainService, as handleMessage does.
     */
    public static HashMap<String, ArrayList<PushMessage>> getPushMessages() {
        return (MainService.isReady()) ? MainService.getPendingPushMessages() :
                new HashMap<>();
    }

    /**
     * True only when a profile exists and its perks code is non-null and non-empty. The profile
     * getter is evaluated again for each of these checks.
     */
    public static boolean hasPerks() {
        return getOwnProfileOrService() != null && getOwnProfileOrService().getPerksCode() != null &&
                !getOwnProfileOrService().getPerksCode().isEmpty();
    }

    public static boolean isJellyBeanMr1OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Returns true only for users without perks. For them the counter makes it true on the first
     * call and then on every fourth call: 0→1 (true), 1→2, 2→3, 3 resets to 0 (all false), then
     * 0→1 is true again. Calls made while the user has perks leave the counter unchanged.
     */
    public static boolean shouldShowPerkPrompt() {
        boolean result = false;

        if (!hasPerks()) {
            if (perkPromptCount == 0) {
                perkPromptCount++;
                result = true;
            } else if (perkPromptCount > 2) {
                perkPromptCount = 0;
            } else {
                perkPromptCount++;
            }
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "onCreate!");

        // Initialize Crashlytics
        Fabric.with(this, new Crashlytics());

        // Assigned before the database and API client lookups below, which pass getInstance() or
        // its application context.
        instance = this;

        ConnectivityHelper.init(this);

        // Routes MaterialDrawer image loading through Glide. Exceptions during a load are
        // swallowed so a failing image does not propagate out of the drawer.
        DrawerImageLoader.init(new com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                try {
                    Glide.with(imageView.getContext())
                            .load(uri)
                            .placeholder(placeholder)
                            .dontAnimate()
                            .into(imageView);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                try {
                    Glide.with(imageView.getContext())
                            .load(uri)
                            .placeholder(placeholder)
                            .dontAnimate()
                            .into(imageView);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void cancel(ImageView imageView) {
                Glide.clear(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return com.mikepenz.materialdrawer.util.DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                }

                return super.placeholder(ctx, tag);
            }
        });

        // Assigned directly here. A null result skips settings loading and leaves getLocalSetting
        // on its defaults.
        database = DbHelper.openDatabase(getInstance());

        if (database != null) {
            // Runs the query on the IO scheduler and hands each result to the main thread, where
            // it replaces the local setting; errors are only printed.
            DbHelper.fetchLocalSettings(database).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object value) {
                            onLocalSettingLoaded((LocalSettingEntity) value);
                        }

                        public void onLocalSettingLoaded(LocalSettingEntity setting) {
                            setLocalSetting(setting);
                        }
                    });
        }

        // Assigned unconditionally, so any client created lazily earlier is replaced.
        apiClient = ApiClientFactory.getApiClient(getInstance().getApplicationContext());

        // A service that is not ready is started plainly; a ready one is sent the refresh action
        // so it reloads user data instead.
        if (MainService.isReady() == false) {
            this.startService(new Intent(this, MainService.class));
        } else {
            this.startService(new Intent(this, MainService.class).setAction("com.quadaren.hotmale.REFRESH_USER_DATA"));
        }

        // Both kinds of user message follow the same order. First the user is stored, then the
        // cookie session is restored, which may open the chat socket. Last, the original object is
        // forwarded on the login bus, so listeners see a user that is already stored. All other
        // values are ignored.
        getRxBus().observe().subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object value) {
                if (value instanceof UserHTTP) {
                    Log.e(TAG, "new AuxUserHTTP received!");

                    MainApplication.setUserHttp((UserHTTP) value);
                    MainApplication.restoreSession();

                    getEventBus().post(value);
                } else if (value instanceof LoginBus.UserEvent) {
                    Log.e(TAG, "UserHTTP Refresh received!");

                    MainApplication.setUserHttp(((LoginBus.UserEvent) value).getUser());
                    MainApplication.restoreSession();

                    getEventBus().post(value);
                }
            }
        });
    }

    /**
     * Does nothing once a session is loaded. Otherwise it scans the persisted cookies for the
     * login cookie by name, and a non-empty value becomes the session id. Only then is a new
     * SocketManager created with this application and connected. For example, no cookies, or only
     * an empty-valued login cookie, leaves sessionLoaded false and opens no socket, so the next
     * call tries again.
     */
    public static void restoreSession() {
        if (MainApplication.getInstance() != null) {
            if (!sessionLoaded) {
                PersistentCookieStore cookieStore = new PersistentCookieStore(MainApplication.getInstance());

                List<HttpCookie> cookies = cookieStore.getCookies();

                if (cookies != null && !cookies.isEmpty()) {

                    for (HttpCookie cookie : cookies) {
                        if (cookie != null && "fridae_login".equals(cookie.getName())) {
                            Log.e(TAG, "loadSessionID: SESSION_ID found");

                            if (!Utils.isEmptyValue((Object) cookie.getValue())) {
                                MainApplication.setLoginSessionId(cookie.getValue());
                                sessionLoaded = true;
                            }
                        }
                    }

                    if (sessionLoaded) {
                        chatSession = new SocketManager(MainApplication.getInstance());
                        chatSession.connect();
                    }
                }
            }
        }
    }

    /**
     * type must be non-null, since a switch on a null String throws. "t" and any unlisted type
     * keep the text as it is; "p" and "l" replace it with a localized string naming the sender.
     */
    private String buildMessageText(String type, String userName, String text) {
        String result = text;

        switch (type) {
            case "t":
                break;

            case "p":
                result = getInstance().getApplicationContext().getString(R.string.user_shared_pic, userName);
                break;

            case "l":
                result = getInstance().getApplicationContext().getString(R.string.user_shared_loc, userName);
                break;
        }

        return result;
    }

    /**
     * Appends the message to the sender's list in the pending map and writes the whole map back to
     * MainService, because the map from getPushMessages may be a new one. When the service is
     * ready the message goes out on the push sender bus; otherwise a notification is shown
     * directly with all pending messages.
     */
    public void handleMessage(ChatMessage2 incoming) {
        HashMap<String, ArrayList<PushMessage>> pushMessages = getPushMessages();

        ArrayList<PushMessage> messages;
        String userId = incoming.getUserId();

        // An absent or empty list is replaced by a new one.
        if (pushMessages.get(userId) == null || pushMessages.get(userId).isEmpty()) {
            messages = new ArrayList<>();
        } else {
            messages = pushMessages.get(userId);
        }

        PushMessage pushMessage = new PushMessage();

        pushMessage.setUserId(userId);
        pushMessage.setUserName(incoming.getUserName());
        pushMessage.setType(PushMessage.PushType.MESSAGE.toString());

        String text = buildMessageText(incoming.getType(), incoming.getUserName(), incoming.getData());

        pushMessage.setMessage(text);

        messages.add(pushMessage);

        pushMessages.put(userId, messages);

        MainService.setPendingPushMessages(pushMessages);

        if (MainService.isReady()) {
            getPushSender().publish(pushMessage);
        } else {
            NotificationHelper.show(getApplicationContext(), pushMessages, false, pushMessage);
        }
    }

    @Override
    public void onNewMessage(ChatMessage2 incoming) {
        getMessageStore().post(incoming);

        handleMessage(incoming);
        getNotificationBus().post(new ProgressBus.ChangeEvent(true));

        Log.e(TAG, "onNewMessage: " + incoming.getData());
    }

    @Override
    public void onMessageSent(ChatMessage2 outgoing) {
        getMessageStore().post(outgoing);
        Log.e(TAG, "onMessageSent: " + outgoing.getData());
    }

    @Override
    public void onDie(boolean fatal) {
        if (fatal) {
            if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                getCurrentActivity().finish();
            }

            getEventBus().post(new LoginBus.SkipEvent());
        }
    }
}
