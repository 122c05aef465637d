/*
 * Drives the whole app through TestBase against StubServer. Each test either logs in a fresh
 * member or leaves none saved, then plays the platform's part: starting services, delivering
 * pushes or simulating GPS fixes. It then waits until the effect shows on screen, in
 * notifications, in the database or on the server. Other members act through REST calls with their
 * own session (api), through separate socket.io clients (chatFrom) or through StubServer helpers.
 * Several tests check that an event is handled exactly once by counting MainService's pending push
 * messages for a sender.
 */
package com.quadaren.hotmale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.quadaren.hotmale.chat.ChatActivity;
import com.quadaren.hotmale.chat_list.ChatListActivity;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.grid.GridFragment;
import com.quadaren.hotmale.hearts.HeartsActivity;
import com.quadaren.hotmale.login.LoginActivity;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.push.FcmInstanceIDService;
import com.quadaren.hotmale.services.LocationService;
import com.quadaren.hotmale.services.main_service.MainService;
import com.quadaren.hotmale.socket.SocketManager;
import com.quadaren.hotmale.user_profile_grid.ProfileActivity;
import com.quadaren.hotmale.vault_requests.VaultActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * The app's start, session, services, socket, pushes, logout and unread counts,
 * from the start and against the server replacement.
 */
public class StartServicesTest extends TestBase {

    /** The launcher opens with MainService started and the grid shown. */
    @Test
    public void launcherOpensWithTheServiceStarted() {
        // Checked before any helper idles: MainApplication's start has already queued MainService,
        // and peek leaves it queued for runServices.
        assertEquals(MainService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
        Account me = startLoggedIn(newMember());
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity main = launch(MainActivity.class, launcher);
        // The grid fragment in fl_MainFrame is the sign that the main screen finished starting.
        waitUntil("the grid is shown", () -> main.getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame) instanceof GridFragment);
        assertTrue(MainService.isReady());
        assertTrue(MainActivity.isInstantiated());
        // The drawer shows the member's username along with its menu labels.
        assertTrue(texts(main).contains(me.username));
        assertTrue(texts(main).containsAll(Arrays.asList("Nearby", "Chats", "Hearts", "Settings", "Log out")));
    }

    /** With nobody saved, the start ends on the login screen. */
    @Test
    public void startWithoutSavedMemberOpensLogin() {
        // No startLoggedIn here, so the database holds no saved login.
        launch(MainActivity.class);
        waitUntil("the login screen is opened", () -> {
            // Each pass consumes one started activity, so any screen started before the login
            // screen is skipped over.
            Intent next = nextStartedActivity();
            return next != null && next.getComponent() != null
                    && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertFalse(MainApplication.isLoggedIn());
    }

    /** A saved member is logged in again and the chat socket authenticates with the session. */
    @Test
    public void savedMemberIsLoggedInAgainAndTheSocketAuthenticates() {
        Account me = startLoggedIn(newMember());
        assertEquals(me.id, MainApplication.getOwnProfileOrService().getId());
        // Exactly one socket; a second connection for the same member would count 2.
        assertEquals(1, server().member(me.id).sockets);
        String session = MainApplication.getLoginSessionId();
        // The app's own session, sent straight to user/profile, must still be accepted by the
        // server.
        assertEquals("0000", api(session, "user/profile").get("statusCode").getAsString());
    }

    /** Fixes from Android's LocationManager reach the server as location/update. */
    @Test
    public void locationFromTheLocationManagerReachesTheServer() {
        Account me = startLoggedIn(newMember());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Location is on and GPS is enabled; the permissions came from startLoggedIn.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        launch(MainActivity.class);
        // service() is non-null only after runServices has created LocationService from a start
        // request.
        waitUntil("LocationService listens to the GPS", () -> service(LocationService.class) != null
                && !shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        shadowOf(manager).simulateLocation(fix(1.3000, 103.8000, 0));
        waitUntil("the first fix is on the server", () -> server().member(me.id).lat != null
                && Math.abs(server().member(me.id).lat - 1.3000) < 1e-6);
        waitUntil("the first fix is stored", () -> Math.abs(DbHelper.fetchUserLocation(MainApplication.getDatabase())
                .toBlocking().first().getLatitude() - 1.3000) < 1e-6);
        // Moved about 0.02 degrees in each direction, and six minutes later by the
        // elapsed-realtime clock.
        shadowOf(manager).simulateLocation(fix(1.3200, 103.8200, 6));
        waitUntil("the fix 3 km on is on the server", () -> Math.abs(server().member(me.id).lat - 1.3200) < 1e-6
                && Math.abs(server().member(me.id).lon - 103.8200) < 1e-6);

        // Destroyed directly, without stopService, to check that it clears its running flag.
        service(LocationService.class).onDestroy();
        assertFalse(LocationService.isRunning());
    }

    /** A message from another socket client gives a notification that opens the chat, or the list. */
    @Test
    public void liveMessageNotifiesAndOpensTheChat() throws Exception {
        Account me = startLoggedIn(newMember());
        Account ann = newMember(), bob = newMember();

        chatFrom(ann, me, "Hello from Ann");
        // A message from a single member uses that member's numeric id as the notification id.
        Notification one = waitForNotification(Integer.parseInt(ann.id), "Hello from Ann");
        Intent tap = shadowOf(one.contentIntent).getSavedIntent();
        // The tap opens ChatActivity with action newMessage and the sender passed as userInfo.
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("newMessage", tap.getAction());
        assertEquals(ann.id, ((UserInfo) tap.getParcelableExtra("userInfo")).getId());

        chatFrom(bob, me, "Hi, Bob here");
        // Once a second member has written, the notification with id 0 carries the text and its
        // tap opens ChatListActivity instead.
        Notification both = waitForNotification(0, "Bob here");
        assertEquals(ChatListActivity.class.getName(), shadowOf(both.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The chat socket disconnected and connected again handles each live message once. */
    @Test
    public void messageAfterTheSocketReconnectsIsHandledOnce() throws Exception {
        Account me = startLoggedIn(newMember());
        Account ann = newMember();
        // The app's own socket is closed and reopened; the server's socket count confirms each
        // step.
        SocketManager.getInstance().disconnect();
        waitUntil("the socket is closed", () -> server().member(me.id).sockets == 0);
        SocketManager.getInstance().connect();
        waitUntil("the socket is connected again", () -> server().member(me.id).sockets > 0);

        chatFrom(ann, me, "Hello once");
        waitForNotification(Integer.parseInt(ann.id), "Hello once");
        // One pending entry for the sender; two would mean the message was handled twice.
        assertEquals(1, MainService.getPendingPushMessages().get(ann.id).size());
    }

    /** MainService destroyed and started again handles a push once. */
    @Test
    public void restartedServiceHandlesAPushOnce() {
        startLoggedIn(newMember());
        Account dan = newMember();
        // The first push is handled by the MainService instance that is about to be destroyed.
        push(dan, "VAULTR", "asks for your private photos", Integer.parseInt(dan.id));
        restartMainService();

        // With the sender's profile open, a second push of another type arrives from him.
        launch(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("userId", dan.id));
        deliverPush(dan, "VAULTG", "opened his private photos");
        idle();
        // Across the restart and both pushes, the sender still has only one pending entry.
        assertEquals(1, MainService.getPendingPushMessages().get(dan.id).size());
    }

    /** After a restart, a tap on one of three pending members leaves the other two notified. */
    @Test
    public void restartedServiceRefreshesTheOtherPendingMembers() {
        startLoggedIn(newMember());
        Account ann = newMember(), bob = newMember(), cal = newMember();
        // Only the first push uses the sender's id; the other two are expected on notification 0.
        push(ann, "HEART", "Ann likes you", Integer.parseInt(ann.id));
        push(bob, "HEART", "Bob likes you", 0);
        // The third push's tap intent is kept, to open VaultActivity after the restart.
        Intent tap = shadowOf(push(cal, "VAULTR", "Cal asks for your private photos", 0).contentIntent).getSavedIntent();
        restartMainService();

        launch(VaultActivity.class, tap);
        // Opening the vault screen for the third member must leave notification 0 still showing a
        // heart text.
        waitForNotification(0, "likes you");
        // A new push after all this must still appear on notification 0; push does the waiting
        // itself.
        push(newMember(), "HEART", "Dan likes you", 0);
    }

    /** MainService destroyed and created again, as Android restarts a sticky service. */
    private void restartMainService() {
        // Called on the live instance rather than through a controller, so Android's stop sequence
        // is skipped.
        MainService.getInstance().onDestroy();
        assertFalse(MainService.isReady());
        // The new instance is built and created directly, not through runServices.
        Robolectric.buildService(MainService.class).create();
        idle();
    }

    private void chatFrom(Account from, Account to, String text) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives this client its own connection, separate from the app's socket.
        options.forceNew = true;
        final Socket socket = IO.socket(server().getChatUrl(), options);
        final String session = session(from);
        // The client answers the server's auth event by sending the sender's session.
        socket.on("auth", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socket.emit("sessionid", session);
            }
        });
        socket.connect();
        // The message is sent only after the server counts this member's socket.
        waitUntil("the other member's socket is authenticated", () -> server().member(from.id).sockets > 0);
        // uid names the receiver and data2 holds the text.
        socket.emit("message", new JSONObject().put("uid", to.id).put("data2", text));
        // Waiting for the stored message keeps the disconnect from racing the send.
        waitUntil("the server stored the message", () -> server().messages().stream().anyMatch(m -> text.equals(m.text)));
        socket.disconnect();
    }

    /** Each push type gives its notification and tap target; a new token goes to the server. */
    @Test
    public void pushesNotifyAndTokenRefreshReachesTheServer() {
        Account me = startLoggedIn(newMember());
        Account ann = newMember(), bob = newMember(), cal = newMember(), dan = newMember(), eve = newMember();

        // MESSAGE uses the sender's id as the notification id; the types below use 0.
        Notification message = push(ann, "MESSAGE", "Hello", Integer.parseInt(ann.id));
        assertEquals(ChatActivity.class.getName(), shadowOf(message.contentIntent).getSavedIntent().getComponent().getClassName());
        Intent heart = shadowOf(push(bob, "HEART", "sent you a heart", 0).contentIntent).getSavedIntent();
        assertEquals(HeartsActivity.class.getName(), heart.getComponent().getClassName());
        assertEquals(bob.id, ((UserInfo) heart.getParcelableExtra("userInfo")).getId());
        assertEquals(VaultActivity.class.getName(), shadowOf(push(cal, "VAULTR", "asks for your private photos", 0)
                .contentIntent).getSavedIntent().getComponent().getClassName());
        Intent granted = shadowOf(push(dan, "VAULTG", "opened his private photos", 0).contentIntent).getSavedIntent();
        assertEquals(ProfileActivity.class.getName(), granted.getComponent().getClassName());
        // VAULTG and ADULTG both open ProfileActivity with the sender's id as userId.
        assertEquals(dan.id, granted.getStringExtra("userId"));
        assertEquals(eve.id, shadowOf(push(eve, "ADULTG", "opened his hidden photos", 0).contentIntent)
                .getSavedIntent().getStringExtra("userId"));

        // No token reaches the server until the token service runs.
        assertEquals("", server().member(me.id).pushToken);
        // Started with its action set and one start command.
        Robolectric.buildService(FcmInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION)).create().startCommand(0, 1);
        // The same token must then appear on the server for this member.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil("the token is on the server", () -> token.equals(server().member(me.id).pushToken));
    }

    private Notification push(Account from, String type, String body, int notificationId) {
        deliverPush(from, type, body);
        return waitForNotification(notificationId, body);
    }

    /** The server's die ends the session here and returns to the login screen. */
    @Test
    public void dieReturnsToLogin() {
        Account me = startLoggedIn(newMember());
        MainActivity main = launch(MainActivity.class);
        // The server tells this member's socket to end the session.
        server().sendDie(me.id);
        waitUntil("the login screen is opened", () -> {
            Intent next = nextStartedActivity();
            // The login screen receives the username back in the USERNAME extra.
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())
                    && me.username.equals(next.getStringExtra("USERNAME"));
        });
        assertTrue(main.isFinishing());
        assertFalse(MainApplication.isLoggedIn());
        // The saved login row remains, but its password becomes empty.
        waitUntil("the saved password is cleared", () -> "".equals(DbHelper.fetchUserLogin(MainApplication.getDatabase())
                .toBlocking().first().getPassword()));
    }

    /** Logging out from the drawer ends the session on the server and opens the login screen. */
    @Test
    public void logoutClearsTheSessionOnTheServer() {
        Account me = startLoggedIn(newMember());
        MainActivity main = launch(MainActivity.class);
        String session = MainApplication.getLoginSessionId();
        assertEquals("0000", api(session, "user/profile").get("statusCode").getAsString());

        // Clicks the drawer entry labelled Log out, then idles.
        click(main, "Log out");
        // After logout, the old session's profile call answers 0005 instead of 0000.
        waitUntil("the session is gone on the server", () -> "0005".equals(api(session, "user/profile").get("statusCode").getAsString()));
        waitUntil("the socket is closed", () -> server().member(me.id).sockets == 0);
        Intent next = nextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(MainApplication.isLoggedIn());
    }

    /** Unread messages and hearts from user/unread are shown as drawer badges. */
    @Test
    public void unreadCountsAreShown() {
        Account me = startLoggedIn(newMember());
        Account ann = newMember();
        // Two chat texts and one heart arrive from another member, all before the main screen
        // opens.
        server().sendChatText(ann.id, me.id, "one");
        server().sendChatText(ann.id, me.id, "two");
        assertEquals("0000", api(session(ann), "heart/send", "receiverId", me.id).get("statusCode").getAsString());

        MainActivity main = launch(MainActivity.class);
        // row ties each badge to its own drawer row. If Chats or Hearts is not shown at all, find
        // gives null, row throws, and the wait fails at once.
        waitUntil("the badges are shown", () -> texts(row(find(main, "Chats"))).contains("2")
                && texts(row(find(main, "Hearts"))).contains("1"));
    }
}
