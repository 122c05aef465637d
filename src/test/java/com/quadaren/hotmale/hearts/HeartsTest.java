/*
 * Tests the hearts and private-photo request screens, each opened from the drawer with
 * ChatTest.open, with the hearts and requests sent by other members through api. Swipes and
 * selection actions change the list at once and show a snackbar, and the stored change follows
 * once the snackbar's time has passed. The tests therefore advance the main looper by four seconds
 * before checking the server's records through heart or Store.Member. readFlag reads the list's
 * own items, so a test can tell the immediate change from the reload that brings the server's
 * flags.
 */
package com.quadaren.hotmale.hearts;

import static com.quadaren.hotmale.chat.ChatTest.open;
import static com.quadaren.hotmale.chat.ChatTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.hearts.adapters.HeartsItem;
import com.quadaren.hotmale.model.Heart;
import com.quadaren.hotmale.server.Store;
import com.quadaren.hotmale.user_profile_grid.ProfileActivity;
import com.quadaren.hotmale.vault_requests.VaultActivity;

import com.mikepenz.fastadapter.FastAdapter;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import rx.subjects.Subject;

/**
 * The hearts received and the requests for the private photos, from the main
 * screen's drawer, against the server replacement.
 */
public class HeartsTest extends TestBase {

    private Account me;

    /**
     * Each test starts with a new member logged in, who receives everything sent below.
     */
    @Before
    public void logIn() {
        me = startLoggedIn(newMember());
    }

    @Test
    public void heartsListedAndTapOpensTheSendersProfile() {
        Account anna = newMember(), ben = newMember();
        api(session(anna), "heart/send", "receiverId", me.id);
        api(session(ben), "heart/send", "receiverId", me.id);

        HeartsActivity hearts = open(this, "Hearts", HeartsActivity.class);
        waitUntil("both hearts", () -> texts(hearts).contains(anna.username) && texts(hearts).contains(ben.username));
        // There are exactly two rows, one per sender, and unread hearts carry the "New" label.
        assertEquals(2, ((RecyclerView) hearts.findViewById(R.id.rv_hearts)).getAdapter().getItemCount());
        assertTrue(texts(hearts).contains("New"));

        click(hearts, anna.username);
        Intent profile = nextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(anna.id, profile.getStringExtra("userId"));
    }

    @Test
    public void heartsDeletedMarkedReadOrRestoredByUndo() {
        Account deleted = newMember(), read = newMember(), kept = newMember();
        for (Account sender : new Account[]{deleted, read, kept}) {
            api(session(sender), "heart/send", "receiverId", me.id);
        }
        HeartsActivity hearts = open(this, "Hearts", HeartsActivity.class);
        RecyclerView rows = hearts.findViewById(R.id.rv_hearts);
        waitUntil("three hearts", () -> rows.getAdapter().getItemCount() == 3);

        // A left swipe deletes and a right swipe marks read; kept is swiped left too, but its undo
        // action is tapped before the time runs out.
        swipe(rows, row(find(hearts, deleted.username)), ItemTouchHelper.LEFT);
        swipe(rows, row(find(hearts, read.username)), ItemTouchHelper.RIGHT);
        swipe(rows, row(find(hearts, kept.username)), ItemTouchHelper.LEFT);
        assertTrue(texts(hearts).contains("Marked as read"));
        row(find(hearts, kept.username)).findViewById(R.id.swiped_action).performClick();
        // Four seconds on the main looper let the snackbars run out, so the pending actions reach
        // the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        waitUntil("the deletion and the read mark stored", () -> heart(deleted) == null && heart(read).read);
        assertFalse(heart(kept).read);
        // After the reload only read and kept remain: two rows, with deleted gone.
        waitUntil("the list reloaded", () -> rows.getAdapter().getItemCount() == 2
                && texts(hearts).contains(kept.username) && !texts(hearts).contains(deleted.username));
    }

    @Test
    public void selectedHeartsMarkedReadOrDeletedWithUndo() {
        Account first = newMember(), second = newMember(), third = newMember();
        for (Account sender : new Account[]{first, second, third}) {
            api(session(sender), "heart/send", "receiverId", me.id);
        }
        HeartsActivity hearts = open(this, "Hearts", HeartsActivity.class);
        waitUntil("three hearts", () -> texts(hearts).containsAll(Arrays.asList(first.username, second.username, third.username)));

        // A long press starts the selection, a tap adds to it; the bar counts them.
        row(find(hearts, first.username)).performLongClick();
        row(find(hearts, second.username)).performClick();
        idle();
        // The selection bar shows the count 2 for the two selected rows.
        assertTrue(texts(hearts).contains("2"));
        hearts.findViewById(R.id.item_read).performClick();
        idle();
        assertTrue(texts(hearts).contains("Marked as read"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil("both marked read", () -> heart(first).read && heart(second).read);
        assertFalse(heart(third).read);
        RecyclerView rows = hearts.findViewById(R.id.rv_hearts);
        // Shown as read at once, then reloaded with the server's flags.
        waitUntil("the list reloaded", () -> "1".equals(readFlag(rows, first)) && "1".equals(readFlag(rows, second)));

        row(find(hearts, third.username)).performLongClick();
        // Deleting the third removes it from the list at once, so readFlag finds no item for it
        // and returns null.
        hearts.findViewById(R.id.item_delete).performClick();
        waitUntil("the selected heart removed", () -> rows.getAdapter().getItemCount() == 2);
        assertNull(readFlag(rows, third));
        // Undo restores the row; after the wait it shows again with read flag "0", and the server
        // still holds the heart.
        click(hearts, "Undo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil("the heart restored", () -> "0".equals(readFlag(rows, third)) && texts(hearts).contains(third.username));
        assertTrue(heart(third) != null);
    }

    @Test
    public void aSecondSelectionActionBeforeTheFirstSnackbarEndsStoresBoth() {
        Account read = newMember(), deleted = newMember(), deletedFirst = newMember(), readLast = newMember();
        for (Account sender : new Account[]{read, deleted, deletedFirst, readLast}) {
            api(session(sender), "heart/send", "receiverId", me.id);
        }
        HeartsActivity hearts = open(this, "Hearts", HeartsActivity.class);
        waitUntil("four hearts", () -> ((RecyclerView) hearts.findViewById(R.id.rv_hearts)).getAdapter().getItemCount() == 4);

        // Marked read, then another heart deleted while the first snackbar still shows.
        row(find(hearts, read.username)).performLongClick();
        hearts.findViewById(R.id.item_read).performClick();
        // One second is less than the four the snackbar lasts, so the second action starts while
        // the first is still pending, and both must still be stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(find(hearts, deleted.username)).performClick();
        hearts.findViewById(R.id.item_delete).performClick();
        waitUntil("the read mark and the deletion stored", () -> heart(read).read && heart(deleted) == null);

        // Deleted, then another heart marked read while the first snackbar still shows.
        waitUntil("the list reloaded", () -> texts(hearts).contains(deletedFirst.username) && !texts(hearts).contains(deleted.username));
        // The same in reverse order: a delete pending, then a read mark.
        row(find(hearts, deletedFirst.username)).performLongClick();
        hearts.findViewById(R.id.item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(find(hearts, readLast.username)).performClick();
        hearts.findViewById(R.id.item_read).performClick();
        waitUntil("the deletion and the read mark stored", () -> heart(deletedFirst) == null && heart(readLast).read);
    }

    @Test
    public void theClosedHeartsScreenNoLongerWatchesTheBus() {
        HeartsActivity hearts = open(this, "Hearts", HeartsActivity.class);
        // Destroying the screen must drop its subscription, which leaves the bus subject with no
        // observers.
        screen(hearts).pause().stop().destroy();
        assertFalse(((Subject<?, ?>) MainApplication.getNotificationBus().observe()).hasObservers());
    }

    @Test
    public void vaultRequestsApprovedOrRefused() {

        Account approved = newMember(), refused = newMember();
        // Both members ask for my private photos.
        api(session(approved), "photo/vaultRequest", "anotherUid", me.id);
        api(session(refused), "photo/vaultRequest", "anotherUid", me.id);

        VaultActivity vault = open(this, "Private photo requests", VaultActivity.class);
        RecyclerView rows = vault.findViewById(R.id.rv_vault);
        waitUntil("both requests", () -> texts(vault).contains(approved.username) && texts(vault).contains(refused.username));

        // A right swipe approves and a left swipe refuses; both labels show while the snackbars
        // are up.
        swipe(rows, row(find(vault, approved.username)), ItemTouchHelper.RIGHT);
        swipe(rows, row(find(vault, refused.username)), ItemTouchHelper.LEFT);
        assertTrue(texts(vault).containsAll(Arrays.asList("Approved", "Refused")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Store.Member mine = server().member(me.id);
        // Both requests leave the pending list, and only the approved sender is granted access.
        waitUntil("both answers stored", () -> mine.vaultRequests.isEmpty());
        assertTrue(mine.vaultGranted.containsKey(approved.id));
        assertFalse(mine.vaultGranted.containsKey(refused.id));
        // Once answered, neither request is left in the list.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** The read flag of the sender's heart in the list, or null when the list has none. */
    private static String readFlag(RecyclerView rows, Account sender) {
        // The cast assumes every row is a HeartsItem; the first item whose sender matches gives
        // its read flag, whether the server sent it or it was set locally.
        FastAdapter<?> adapter = (FastAdapter<?>) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Heart heart = ((HeartsItem) adapter.getItem(i)).heart;
            if (sender.id.equals(heart.getSentUser().getId())) {
                return heart.getIsRead();
            }
        }
        return null;
    }

    /**
     * The server's heart from that sender to this test's member, or null once it has been deleted.
     */
    private Store.Heart heart(Account sender) {
        for (Store.Heart heart : server().hearts()) {
            if (heart.from.equals(sender.id) && heart.to.equals(me.id)) {
                return heart;
            }
        }
        return null;
    }
}
