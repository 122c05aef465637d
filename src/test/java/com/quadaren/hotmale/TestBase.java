/*
 * Keeps per-test state for the app's Robolectric tests: the activity controllers a test opened,
 * one service controller per service class, and a running start id. Almost every helper goes
 * through idle, which moves the main looper, hands pending startService requests to runServices,
 * and runs the looper again. Waits therefore advance the app's fake clock while real network
 * threads get time to answer. waitUntil repeats idle against a wall-clock limit, and
 * startLoggedIn, launch and waitForNotification build on it. api talks to StubServer over HTTP
 * without going through the app.
 */
package com.quadaren.hotmale;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.UserLoginEntity;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.push.FcmService;
import com.quadaren.hotmale.server.StubServer;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.socket.SocketManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the app's Robolectric tests. Before each test TestProcess has started the server
 * replacement (once) with the app's URLs pointed at it, and cleared the app's statics as in a new
 * process; Robolectric has created MainApplication from the manifest (its onCreate asked for
 * MainService). What the test gets:
 * <ul>
 * <li>{@code server()}: the server replacement (StubServer: addMember, member(id), sendChatText...).</li>
 * <li>{@code app()}: this test's MainApplication.</li>
 * <li>{@code newMember()}: an {@link Account} registered on the server (unique name, password
 * "secret1").</li>
 * <li>{@code startLoggedIn(account)}: the app started logged in as the account the way the app does
 * it: his credentials saved in the database as after a login, then MainService starts, finds no
 * session, logs in again ({@code login}) and the chat socket authenticates with the session cookie.
 * Returns when the server holds his socket.</li>
 * <li>{@code launch(cls)} / {@code launch(intent)}: an activity created, started, resumed, visible.</li>
 * <li>{@code runServices()}: does Android's part for startService: creates each service asked for
 * once (ServiceController.create) and delivers every start (onStartCommand).
 * {@code service(cls)}: the instance so created.</li>
 * <li>{@code idle()}: runs the main looper (fake clock forward 100 ms) and the started services.</li>
 * <li>{@code waitUntil(what, condition)}: idle() until the condition holds (60 s, then fails).</li>
 * <li>{@code nextStartedActivity()}: the next Intent the app gave to startActivity, or null.</li>
 * <li>{@code session(account)}: a new session cookie value for the account;
 * {@code api(session, path, "key", "value", ...)}: a REST call to the server with that session,
 * the JSON reply (for another member's actions, or to check a session).</li>
 * <li>{@code texts(view)}, {@code texts(activity)}: the texts of visible TextViews in view order;
 * {@code find(activity, text)}: the TextView showing it; {@code row(view)}: its list row (the
 * child of the enclosing RecyclerView); {@code click(activity, text)}: clicks the view showing the
 * text or its first clickable parent, then idles.</li>
 * </ul>
 * Location permissions are granted (as when the member allowed them). The screen is tall so lists
 * lay out whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public abstract class TestBase {

    /**
     * Shared by every account from newMember and compared against by savedCredentials.
     */
    public static final String PASSWORD = "secret1";
    /**
     * Incremented once per newMember call, so every name within a run gets a different tail.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();

    /**
     * One controller per service class: a second start of the same class reuses the created
     * instance, as Android does for a running service.
     */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    /**
     * Every screen opened through started, in order, so that closeScreens can end each one after
     * the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Start id passed to onStartCommand, counting up across all services in the test: the first
     * start gets 1, the next 2.
     */
    private int startId = 0;

    /**
     * A member of the server replacement.
     */
    public static final class Account {
        /**
         * id is the value StubServer.addMember returned; username and password are what the app
         * saves and logs in with.
         */
        public final String id, username, password;

        Account(String id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    public static StubServer server() {
        return TestProcess.server();
    }

    public static MainApplication app() {
        // The application Robolectric built for the current test; the cast holds because the
        // manifest names MainApplication.
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    public Account newMember() {
        // Example: with nanoTime ending in 48213 and the counter at 3, the name is member482133.
        String username = "member" + System.nanoTime() % 100000 + NAMES.incrementAndGet();
        return new Account(server().addMember(username, PASSWORD), username, PASSWORD);
    }

    public Account startLoggedIn(final Account account) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        UserOwnProfile saved = new UserOwnProfile();
        saved.setUsername(account.username);
        saved.setPassword(account.password);
        // The app's own MainPresenter.saveLogin writes the row, with no view attached, so the
        // stored form is the one the app reads back.
        new MainPresenter(null).saveLogin(MainApplication.getDatabase(), saved);
        long end = System.currentTimeMillis() + 60000;
        // Saved before MainService starts, as they were by the last login.
        while (!savedCredentials(account)) {
            if (System.currentTimeMillis() > end) {
                fail("credentials not saved");
            }
            // Only the main looper runs here, not idle(), so the MainService start queued by
            // MainApplication stays undelivered until the credentials are readable.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first idle inside waitUntil delivers that queued start. The condition needs the
        // service ready, a login session, and the socket counted by the server.
        waitUntil("logged in with the chat socket authenticated", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainService.isReady() && MainApplication.isLoggedIn()
                        && SocketManager.getInstance().isConnected() && server().member(account.id).sockets > 0;
            }
        });
        return account;
    }

    private static boolean savedCredentials(Account account) {
        // toBlocking().first() waits for the first row the database observable emits; a null row
        // or a different password means the write has not landed yet.
        UserLoginEntity login = DbHelper.fetchUserLogin(MainApplication.getDatabase()).toBlocking().first();
        return login != null && account.password.equals(login.getPassword());
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(app(), activityClass));
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible. The
        // idle then runs its first posted work and any services it asked for.
        T activity = started(activityClass, intent).get();
        idle();
        return activity;
    }

    public <T extends Activity> ActivityController<T> started(Class<T> activityClass, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(activityClass, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** The controller of a screen this test opened, to take it through its lifecycle. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> screen(T activity) {
        for (ActivityController<?> screen : screens) {
            // Matched by identity, so only the very instance returned by launch or started is
            // found.
            if (screen.get() == activity) {
                return (ActivityController<T>) screen;
            }
        }
        throw new AssertionError("not opened by this test: " + activity);
    }

    /**
     * The screens close as the app's would, so that no answer arriving late reaches the next test.
     */
    @After
    public void closeScreens() {
        // Closed in opening order; each close takes its activity through pause, stop and destroy.
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
    }

    @SuppressWarnings("unchecked")
    public void runServices() {
        Intent intent;
        // getNextStartedService consumes the queue, so a service asked for during another's start
        // is picked up in the same loop.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                // Every queued intent must name its component, because only the class name is
                // used.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<?> controller = services.get(type);
                if (controller == null) {
                    // create runs onCreate once, with the intent of the first start.
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                // Each start, repeats included, reaches onStartCommand with its queued intent and
                // the next start id.
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<?> controller = services.get(type);
        // Null when the class was never started through runServices, for example FcmService, which
        // deliverPush builds directly.
        return controller == null ? null : (T) controller.get();
    }

    public void idle() {
        // Moves the fake clock 100 ms, running delayed messages that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Delivers the startService calls those messages made.
        runServices();
        // Runs what the services' onCreate and onStartCommand posted, without moving the clock
        // further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitUntil(String what, Callable<Boolean> condition) {
        // The limit is real time, not looper time: each pass moves the fake clock 100 ms and
        // sleeps 20 ms, so slow server threads get a full minute.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // The condition is checked only after an idle, so even one that is already true lets
            // the app run one pass first.
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // An exception from the condition ends the wait at once and is reported with the
                // description.
                throw new AssertionError(what, e);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A GPS fix taken now, as LocationManager reports it, its clock the given minutes on. */
    public static Location fix(double latitude, double longitude, long minutes) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Example: minutes 6 adds 360,000,000,000 ns to the current elapsed realtime, so the fix
        // reads as six minutes after one made with 0.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + TimeUnit.MINUTES.toNanos(minutes));
        return location;
    }

    /** Delivers a push as the platform does: the messaging service started with its data. */
    public static void deliverPush(Account from, String type, String body) {
        // The extras carry the data payload as flat strings: the sender's id and name, the push
        // type such as HEART or VAULTR, and the body that waitForNotification later matches.
        Intent intent = new Intent(FirebaseMessagingService.ACTION)
                .putExtra("from", "sender").putExtra("pushid", "0:1." + from.id + ".7")
                .putExtra("sender_id", from.id).putExtra("sender_name", from.username)
                .putExtra("type", type).putExtra("body", body);
        // A fresh service is built for each push, started once with start id 1, and never kept in
        // the services map.
        Robolectric.buildService(FcmService.class, intent).create().startCommand(0, 1);
    }

    public Notification waitForNotification(int id, String text) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The text only has to contain the given string. A missing EXTRA_TEXT becomes the string
        // null through String.valueOf and does not match.
        waitUntil("notification " + id + " shows " + text, () -> shadowOf(manager).getNotification(id) != null
                && String.valueOf(shadowOf(manager).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text));
        return shadowOf(manager).getNotification(id);
    }

    /** A private field of the app's object, for what its screens do not show. */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, not its superclasses;
            // a missing name becomes an AssertionError naming it.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name, e);
        }
    }

    public Intent nextStartedActivity() {
        // Consumes the intent, so each call returns the next one.
        return shadowOf(app()).getNextStartedActivity();
    }

    public String session(Account account) {
        return server().newSession(account.id);
    }

    public JsonObject api(String session, String path, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Parameters are taken in pairs, and an odd trailing key is dropped. Example:
            // ("receiverId", "17") becomes receiverId=17.
            for (int i = 0; i + 1 < params.length; i += 2) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server().getApiBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A null session sends no cookie, for calls made without a logged-in member.
            if (session != null) {
                connection.setRequestProperty("Cookie", StubServer.COOKIE + "=" + session);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws on an HTTP error status, which surfaces as an AssertionError
            // naming the path.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The reply must be a JSON object, such as one carrying a statusCode field.
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(root)) {
            // Only the TextView's own visibility is checked, and empty texts are skipped.
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    public static TextView find(Activity activity, String text) {
        for (TextView view : textViews(activity.getWindow().getDecorView())) {
            // Exact whole-text match; the first view in depth-first order wins, and null means
            // none.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    public static View row(View view) {
        View row = view;
        ViewParent parent = view.getParent();
        // Climbs until the parent is a RecyclerView, keeping the view just below it.
        while (parent instanceof View && !(parent instanceof RecyclerView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        // Outside any RecyclerView the result is null, and texts(null) then gives an empty list.
        return parent instanceof RecyclerView ? row : null;
    }

    public void click(Activity activity, String text) {
        TextView view = find(activity, text);
        if (view == null) {
            fail("no view shows " + text + " in " + texts(activity));
        }
        View target = view;
        // Climbs to the first clickable ancestor; if none is clickable, the walk ends at the root,
        // which is clicked anyway.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }

    private static List<TextView> textViews(View root) {
        List<TextView> views = new ArrayList<>();
        // A TextView, including subclasses such as Button, is taken as a leaf; groups are walked
        // child by child, in order.
        if (root instanceof TextView) {
            views.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.addAll(textViews(group.getChildAt(i)));
            }
        }
        return views;
    }
}
