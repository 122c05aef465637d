/*
 * Drives the chat list and conversation screens through Robolectric against the StubServer,
 * checking both what the screens show and what the server recorded. Each test logs in a new
 * member, seeds messages with server().sendChatText and opens screens through the drawer helper
 * open or through openChat. It then polls with waitUntil, because answers arrive from other
 * threads. The server-side checks go through deleted, sent and heartFromMe, which scan the
 * server's records for the logged-in member. swipe and the static open are public so other
 * TestBase subclasses can reuse them.
 */
package com.quadaren.hotmale.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.chat.adapters.ChatItem;
import com.quadaren.hotmale.chat_list.ChatListActivity;
import com.quadaren.hotmale.model.ChatMessage;
import com.quadaren.hotmale.model.UserInfo;
import com.quadaren.hotmale.socket.SocketManager;
import com.quadaren.hotmale.utils.views.ImageViewFullScreen;
import com.quadaren.hotmale.server.Store;

import com.mikepenz.fastadapter.FastAdapter;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The chat list and a conversation, from the main screen's drawer, against the server
 * replacement.
 */
public class ChatTest extends TestBase {

    /**
     * The member logged in for the current test; deleted, sent and heartFromMe match server
     * records against its id.
     */
    private Account me;

    @Before
    public void logIn() {
        me = startLoggedIn(newMember());
    }

    @Test
    public void chatListShowsConversationsAndPagesOn() {
        // first sends before the 20 others, so it is the oldest of 21 conversations. With 20 per
        // page, it is the one that lands on the second page.
        Account first = newMember(), last = null;
        server().sendChatText(first.id, me.id, "hello from the first");
        for (int i = 0; i < 20; i++) {
            last = newMember();
            server().sendChatText(last.id, me.id, "hello " + i);
        }
        ChatListActivity list = open("Chats", ChatListActivity.class);
        final RecyclerView rows = list.findViewById(R.id.rv_chatlist);
        waitUntil("the first page", () -> rows.getAdapter().getItemCount() == 20);
        // Newest conversation first, with its last message.
        assertTrue(texts(list).containsAll(Arrays.asList(last.username, "hello 19")));
        // The first page holds the newest 20, so first must be missing until the next page loads.
        assertFalse(texts(list).contains(first.username));

        // Scrolling far past the end makes the list fetch the second page, which brings the count
        // from 20 to 21.
        rows.scrollBy(0, 10000);
        waitUntil("the next page", () -> rows.getAdapter().getItemCount() == 21);
        // Scrolling to the last row and idling lays it out before its texts are read.
        rows.scrollToPosition(20);
        idle();
        assertTrue(texts(list).containsAll(Arrays.asList(first.username, "hello from the first")));

        // Live messages from two partners reload the list twice each; it keeps each chat once, the
        // newest on top with its unread count, and the search keeps the names that hold the query.
        Account next = newMember(), newest = newMember();
        // These two make 23 conversations, yet assertEachChatOnce below expects 20 distinct rows:
        // the reload brings back only a first page.
        server().sendChatText(next.id, me.id, "a moment ago");
        server().sendChatText(newest.id, me.id, "just now");
        rows.scrollToPosition(0);
        waitUntil("the refreshed list", () -> texts(list).contains("just now") && texts(list).contains("a moment ago"));
        // A fixed two-second wait lets the remaining reloads land; waitUntil is used here only as
        // a clock.
        long settled = System.currentTimeMillis() + 2000;
        waitUntil("the reloads done", () -> System.currentTimeMillis() > settled);
        // newest sent last, so its row is on top, and its single unread message shows as "1".
        View top = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(newest.username, ((TextView) top.findViewById(R.id.txtMessageUserName)).getText().toString());
        assertEquals("1", ((TextView) top.findViewById(R.id.tvMessagesCount)).getText().toString());
        assertEachChatOnce(rows);

        MenuItem search = ((Toolbar) list.findViewById(R.id.toolbar_ChatListActivity)).getMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // A reload that lands after the query shows every chat again, and the member types the
        // query once more.
        waitUntil("the search result", () -> {
            // If a reload brought back the whole list, clearing and retyping the query filters it
            // again; the poll ends when one row remains.
            if (rows.getAdapter().getItemCount() > 1) {
                searchView.setQuery("", false);
                searchView.setQuery(newest.username, false);
            }
            return rows.getAdapter().getItemCount() == 1;
        });
        assertTrue(texts(list).contains("just now"));

        // Closing the search and coming back from a chat show the cached chats, each once.
        search.collapseActionView();
        idle();
        assertEachChatOnce(rows);
        // Exactly one ItemTouchHelper decoration must be attached after the search closes.
        int swipeHelpers = 0;
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            swipeHelpers += rows.getItemDecorationAt(i) instanceof ItemTouchHelper ? 1 : 0;
        }
        assertEquals("one swipe helper", 1, swipeHelpers);
        // Runs the list through pause, stop, restart, start and resume, as when the member comes
        // back from an opened chat; the rows must still be 20 distinct chats.
        screen(list).pause().stop().restart().start().resume();
        idle();
        assertEachChatOnce(rows);
        search.expandActionView();
        searchView.setQuery(next.username, false);
        waitUntil("the search result", () -> rows.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("a moment ago"));
    }

    /**
     * Fails on the first repeated item identifier, then requires exactly 20 distinct identifiers,
     * one full page.
     */
    private static void assertEachChatOnce(RecyclerView rows) {
        java.util.Set<Long> ids = new java.util.HashSet<>();
        FastAdapter<?> adapter = (FastAdapter<?>) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertTrue("chat listed twice", ids.add(adapter.getItem(i).getIdentifier()));
        }
        assertEquals(20, ids.size());
    }

    @Test
    public void chatListKeptWhenTurnedAndQuietOnceClosed() {
        // 21 partners give two pages: 20 rows, then 1.
        for (int i = 0; i < 21; i++) {
            server().sendChatText(newMember().id, me.id, "hello " + i);
        }
        ChatListActivity list = open("Chats", ChatListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_chatlist);
        waitUntil("the first page", () -> rows.getAdapter().getItemCount() == 20);
        rows.scrollBy(0, 10000);
        waitUntil("the next page", () -> rows.getAdapter().getItemCount() == 21);

        // Turned, the screen keeps both pages.
        ChatListActivity turned = screen(list).recreate().get();
        RecyclerView turnedRows = turned.findViewById(R.id.rv_chatlist);
        idle();
        assertEquals(21, turnedRows.getAdapter().getItemCount());

        // Closed, it no longer reloads on a new message; the list opened again does.
        screen(turned).pause().stop().destroy();
        server().sendChatText(newMember().id, me.id, "after closing");
        ChatListActivity again = open("Chats", ChatListActivity.class);
        waitUntil("the new message listed", () -> texts(again).contains("after closing"));
        // One more second of settling, so a late reload of the closed list would have shown.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil("the reloads done", () -> System.currentTimeMillis() > settled);
        assertEquals(21, turnedRows.getAdapter().getItemCount());
    }

    @Test
    public void swipedChatIsDeletedUnlessUndone() {
        Account gone = newMember(), kept = newMember();
        server().sendChatText(gone.id, me.id, "delete me");
        server().sendChatText(kept.id, me.id, "keep me");
        ChatListActivity list = open("Chats", ChatListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_chatlist);
        waitUntil("both chats", () -> texts(list).contains(gone.username) && texts(list).contains(kept.username));

        // Each swipe leaves a row reading "Removed", two in all. Tapping swiped_action in kept's
        // row undoes its swipe.
        swipe(rows, row(find(list, gone.username)), ItemTouchHelper.LEFT);
        swipe(rows, row(find(list, kept.username)), ItemTouchHelper.LEFT);
        assertEquals(2, count(texts(list), "Removed"));
        row(find(list, kept.username)).findViewById(R.id.swiped_action).performClick();

        // Four seconds of main-looper time run the delayed work queued by the swipes; only gone's
        // chat must then be deleted on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil("the swiped chat deleted on the server", () -> deleted(gone));
        waitUntil("the list without it", () -> !texts(list).contains(gone.username) && texts(list).contains(kept.username));
        assertFalse(deleted(kept));
    }

    @Test
    public void conversationHistoryAndOlderPage() {
        Account partner = newMember();
        for (int i = 1; i <= 25; i++) {
            // Odd lines go from partner to me and even lines back, so the history holds both
            // directions, 25 lines in all.
            server().sendChatText(i % 2 == 0 ? me.id : partner.id, i % 2 == 0 ? partner.id : me.id, "line " + i);
        }
        ChatActivity chat = openChat(partner);
        waitUntil("the newest page", () -> texts(chat).contains("line 25"));
        assertEquals(20, lines(chat).size());
        assertEquals("line 6", lines(chat).get(0));

        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        // At the top of the list, the "Load older messages" row is there to be clicked.
        rows.scrollToPosition(0);
        idle();
        click(chat, "Load older messages");
        waitUntil("the older page", () -> lines(chat).size() == 25);
        for (int i = 1; i <= 25; i++) {
            assertEquals("line " + i, lines(chat).get(i - 1));
        }
        assertFalse(texts(chat).contains("Load older messages"));

        // The presenter keeps each message once, oldest first, and shows its items again so.
        ChatPresenter presenter = (ChatPresenter) field(chat, "presenter");
        List<String> cached = new java.util.ArrayList<>();
        for (Object message : (List<?>) field(presenter, "messages")) {
            cached.add(((ChatMessage) message).getContent());
        }
        assertEquals(lines(chat), cached);
        presenter.loadInitial();
        idle();
        assertEquals(cached, lines(chat));
    }

    @Test
    public void olderMessagesOfAChatOpenedFromANotification() {
        Account first = newMember(), second = newMember();
        for (int i = 1; i <= 25; i++) {
            server().sendChatText(second.id, me.id, "line " + i);
        }
        // The notification is found by second's id parsed as an int and by its latest text.
        // getSavedIntent gives the Intent inside its PendingIntent, kept for use later.
        Intent toSecond = shadowOf(waitForNotification(Integer.parseInt(second.id), "line 25").contentIntent).getSavedIntent();
        // A message from me to first puts first in the chat list for openChat.
        server().sendChatText(me.id, first.id, "hello");
        ChatActivity chat = openChat(first);
        server().sendChatText(first.id, me.id, "hi");
        waitUntil("the reply", () -> texts(chat).contains("hi"));

        // The second partner's notification is tapped in the open chat: his older messages load.
        screen(chat).newIntent(toSecond);
        waitUntil("the newest page", () -> lines(chat).size() == 20);
        ((RecyclerView) chat.findViewById(R.id.rv_chat)).scrollToPosition(0);
        idle();
        assertTrue(texts(chat).contains("Load older messages"));
        click(chat, "Load older messages");
        waitUntil("the older page", () -> lines(chat).size() == 25);
    }

    @Test
    public void pictureSentJustBeforeAnotherChatOpens() {
        Account first = newMember(), second = newMember();
        server().sendChatText(second.id, me.id, "call me");
        // second's intent is taken before the chat opens, then delivered between the two photos
        // below.
        Intent toSecond = shadowOf(waitForNotification(Integer.parseInt(second.id), "call me").contentIntent).getSavedIntent();
        server().sendChatText(me.id, first.id, "hello");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ChatActivity chat = openChat(first);

        // A picture goes to the first partner; before its upload is confirmed the second
        // partner's notification is tapped and a picture goes to him too.
        takePhoto(chat);
        screen(chat).newIntent(toSecond);
        takePhoto(chat);
        // Each picture must be stored under the partner whose chat was open when it was taken.
        waitUntil("both pictures stored", () -> sent(first, "p") != null && sent(second, "p") != null);
        server().sendChatText(second.id, me.id, "got it");
        // The chat now shows second, so his live message must appear in it.
        waitUntil("the live message shown", () -> texts(chat).contains("got it"));
    }

    /**
     * The texts of the conversation's messages, oldest first, as the list holds them.
     */
    private static List<String> lines(ChatActivity chat) {
        // Items whose content is null are left out, so the result can be shorter than the
        // adapter's item count.
        List<String> lines = new java.util.ArrayList<>();
        FastAdapter<?> adapter = (FastAdapter<?>) ((RecyclerView) chat.findViewById(R.id.rv_chat)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String text = ((ChatItem) adapter.getItem(i)).getMessage().getContent();
            if (text != null) {
                lines.add(text);
            }
        }
        return lines;
    }

    @Test
    public void missedMessagesCaughtUpWhenAPushComesWhileOffline() {
        Account partner = newMember();
        server().sendChatText(partner.id, me.id, "before");
        // The chat is launched straight from the notification's intent, not from the list.
        ChatActivity chat = launch(ChatActivity.class,
                shadowOf(waitForNotification(Integer.parseInt(partner.id), "before").contentIntent).getSavedIntent());
        waitUntil("the history", () -> texts(chat).contains("before"));

        // The server must count no socket for me before the message is sent, so it can only come
        // in through the push that follows.
        SocketManager.getInstance().disconnect();
        waitUntil("the socket closed", () -> server().member(me.id).sockets == 0);
        server().sendChatText(partner.id, me.id, "while you were away");
        deliverPush(partner, "MESSAGE", "while you were away");
        waitUntil("the missed message shown", () -> texts(chat).contains("while you were away"));
    }

    @Test
    public void textReachesPartnerAndLiveMessagesShow() throws Exception {
        Account partner = newMember();
        server().sendChatText(partner.id, me.id, "are you there?");
        // CopyOnWriteArrayList, because the listener adds from socket.io's thread while the test
        // thread reads.
        final List<JSONObject> received = new CopyOnWriteArrayList<>();
        // The partner's socket is connected and authenticated before the chat opens.
        Socket other = connect(partner, received);
        try {
            ChatActivity chat = openChat(partner);
            waitUntil("the history", () -> texts(chat).contains("are you there?"));

            ((EditText) chat.findViewById(R.id.et_chat_message)).setText("yes, here");
            chat.findViewById(R.id.btn_chat_send).performClick();
            waitUntil("the partner's socket gets it", () -> !received.isEmpty());
            // The payload carries the text as "data" and the sender as "id".
            assertEquals("yes, here", received.get(0).getString("data"));
            assertEquals(me.id, received.get(0).getString("id"));
            waitUntil("the echo shown", () -> texts(chat).contains("yes, here"));
            // The input field is emptied after sending.
            assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_message)).getText().toString());

            server().sendChatText(partner.id, me.id, "good to hear");
            waitUntil("the live message shown", () -> texts(chat).contains("good to hear"));
        } finally {
            // Disconnected in finally so the partner's socket never outlives the test.
            other.disconnect();
        }
    }

    @Test
    public void pictureAndLocationSent() {
        Account partner = newMember();
        server().sendChatText(partner.id, me.id, "show me");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ChatActivity chat = openChat(partner);

        takePhoto(chat);
        waitUntil("the picture stored", () -> sent(partner, "p") != null);
        // Exactly one photo is stored for me.
        assertEquals(1, server().member(me.id).photos.size());
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        FastAdapter<?> adapter = (FastAdapter<?>) rows.getAdapter();
        // Clicking the picture row starts the full-screen viewer, found as the next started
        // activity and launched to check that its image view exists.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if ("p".equals(((ChatItem) adapter.getItem(i)).getMessage().getType())) {
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        Intent full = nextStartedActivity();
        assertEquals(ImageViewFullScreen.class.getName(), full.getComponent().getClassName());
        assertNotNull(launch(ImageViewFullScreen.class, full).findViewById(R.id.iv_photo));

        // The location item waits for a fix. simulateLocation delivers one, and the stored
        // coordinates must match it within 1e-6.
        shadowOf(chat).clickMenuItem(R.id.chats_location);
        idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3521);
        here.setLongitude(103.8198);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        waitUntil("the location stored", () -> sent(partner, "l") != null);
        assertEquals(1.3521, sent(partner, "l").lat, 1e-6);
        assertEquals(103.8198, sent(partner, "l").lon, 1e-6);
    }

    @Test
    public void heartVaultApproveReportAndBlockFromTheChat() {
        Account partner = newMember();
        server().sendChatText(partner.id, me.id, "hi");
        // The partner asks for my vault through the API, so the approve item has a request to
        // grant.
        api(session(partner), "photo/vaultRequest", "anotherUid", me.id);
        ChatActivity chat = openChat(partner);

        shadowOf(chat).clickMenuItem(R.id.chats_heart);
        waitUntil("the heart stored", () -> heartFromMe(partner));

        shadowOf(chat).clickMenuItem(R.id.chats_approve);
        waitUntil("the vault opened", () -> server().member(me.id).vaultGranted.containsKey(partner.id));
        // Approving moves the request into vaultGranted.
        assertFalse(server().member(me.id).vaultRequests.containsKey(partner.id));

        // The report count is noted first, so the newest entry can be checked: type "m", me as
        // reporter, the partner as id.
        int reportsBefore = server().reports().size();
        shadowOf(chat).clickMenuItem(R.id.chats_report);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.dg_report_comment)).setText("spam");
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the report stored", () -> server().reports().size() > reportsBefore);
        Store.Report stored = server().reports().get(server().reports().size() - 1);
        assertEquals("m", stored.type);
        assertEquals(me.id, stored.reporter);
        assertEquals(partner.id, stored.id);

        // The block item toggles: a first click blocks, a second lifts the block.
        shadowOf(chat).clickMenuItem(R.id.chats_block);
        waitUntil("the block stored", () -> server().member(me.id).blocked.containsKey(partner.id));
        shadowOf(chat).clickMenuItem(R.id.chats_block);
        waitUntil("the block lifted", () -> !server().member(me.id).blocked.containsKey(partner.id));

        // The profile intent names the partner as "userId".
        shadowOf(chat).clickMenuItem(R.id.chats_profile);
        Intent profile = nextStartedActivity();
        assertEquals(partner.id, profile.getStringExtra("userId"));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * A photo taken with the camera from the chat's menu, handed back to the chat.
     */
    private static void takePhoto(ChatActivity chat) {
        // The chooser's first item is picked; the next assertion checks that it started a camera
        // capture.
        shadowOf(chat).clickMenuItem(R.id.chats_picture);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(0);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 64×48 bitmap is returned in the "data" extra, the way a capture without an output file
        // returns its image.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    private <T extends Activity> T open(String label, Class<T> type) {
        return open(this, label, type);
    }

    /**
     * The screen opened from the main screen's drawer item with this label.
     */
    public static <T extends Activity> T open(TestBase test, String label, Class<T> type) {
        // Intents started by the drawer click are drained until one targets the wanted class. The
        // loop body is empty, and intent is null when none matches.
        MainActivity main = test.launch(MainActivity.class);
        test.click(main, label);
        Intent intent;
        while ((intent = test.nextStartedActivity()) != null && !type.getName().equals(intent.getComponent().getClassName())) {
        }
        assertNotNull(label + " opens " + type.getSimpleName(), intent);
        // The screen is launched with the very intent the drawer produced.
        return test.launch(type, intent);
    }

    /**
     * The conversation opened by tapping the partner's row in the chat list.
     */
    private ChatActivity openChat(Account partner) {
        ChatListActivity list = open("Chats", ChatListActivity.class);
        // The partner's row must be shown before the click; the intent it starts must carry the
        // partner in "userInfo".
        waitUntil("the partner's row", () -> find(list, partner.username) != null);
        click(list, partner.username);
        Intent intent = nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(partner.id, ((UserInfo) intent.getParcelableExtra("userInfo")).getId());
        return launch(ChatActivity.class, intent);
    }

    /**
     * What ItemTouchHelper does at the end of a swipe gesture on the row.
     */
    public static void swipe(RecyclerView list, android.view.View row, int direction) {

        // The helper's private mCallback is read and its onSwiped called directly, skipping the
        // touch gesture. The main looper is then idled so posted work runs. AssertionError is
        // thrown when no ItemTouchHelper is attached.
        try {
            for (int i = 0; i < list.getItemDecorationCount(); i++) {
                if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                    Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                    callback.setAccessible(true);
                    ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                            .onSwiped(list.getChildViewHolder(row), direction);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no swipe on this list");
    }

    /**
     * Counts exact, case-sensitive matches.
     */
    static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * True when every message from partner to me lists me in deletedFor, and also when there is
     * none.
     */
    private boolean deleted(Account partner) {
        for (Store.Message msg : server().messages()) {
            if (msg.from.equals(partner.id) && msg.to.equals(me.id) && !msg.deletedFor.contains(me.id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first matching message in the server's order, or null.
     */
    private Store.Message sent(Account partner, String type) {
        for (Store.Message msg : server().messages()) {
            if (msg.from.equals(me.id) && msg.to.equals(partner.id) && msg.type.equals(type)) {
                return msg;
            }
        }
        return null;
    }

    /**
     * True once any heart from me to partner is stored.
     */
    private boolean heartFromMe(Account partner) {
        for (Store.Heart heart : server().hearts()) {
            if (heart.from.equals(me.id) && heart.to.equals(partner.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Another member's chat client: answers the server's auth with his session and collects what
     * arrives as "message".
     */
    private Socket connect(Account member, final List<JSONObject> received) throws Exception {
        // On the server's "auth" event the socket answers "sessionid" with the member's session,
        // and every "message" payload is added to received. The socket is returned connected, and
        // the caller must disconnect it.
        final String token = session(member);
        final Socket socket = IO.socket(server().getChatUrl());
        socket.on("auth", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socket.emit("sessionid", token);
            }
        });
        socket.on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                received.add((JSONObject) args[0]);
            }
        });
        socket.connect();
        waitUntil("the partner's socket authenticated", () -> server().member(member.id).sockets > 0);
        return socket;
    }
}
