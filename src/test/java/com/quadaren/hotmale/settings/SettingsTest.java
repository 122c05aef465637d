/*
 * Drives the settings screen through the app's real activities under Robolectric. Each test logs a
 * fresh member in, opens settings from the main screen, then checks a change on both sides: the
 * server's member record and the LocalSetting row in the app's database. openSettings,
 * startedIntent and lockScreen chain screens by draining the intents queued by startActivity and
 * launching the matching one, so each lookup must come after the click that queued it. stored()
 * reads the database on its own connection, so checks never go through the app's cached setting.
 * The PIN tests type digits on LockActivity's keypad and check the ACTION extra it was started
 * with.
 */
package com.quadaren.hotmale.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.quadaren.hotmale.MainActivity;
import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.MainPresenter;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.app_lock.LockActivity;
import com.quadaren.hotmale.db.DbHelper;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.login.LoginActivity;
import com.quadaren.hotmale.model.UserOwnProfile;
import com.quadaren.hotmale.server.Store;
import com.quadaren.hotmale.services.main_service.MainService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen opened from the main screen's drawer, the app PIN on LockActivity,
 * and the PIN screen at the app's start, against the server replacement.
 */
public class SettingsTest extends TestBase {

    /**
     * Goes the real way rather than launching SettingsActivity directly: the drawer item on
     * MainActivity queues the intent, and startedIntent picks it out, so the settings screen gets
     * the very intent the main screen built.
     */
    private SettingsActivity openSettings(Account account) {
        startLoggedIn(account);
        MainActivity main = launch(MainActivity.class);
        click(main, main.getString(R.string.action_settings));
        return launch(SettingsActivity.class, startedIntent(SettingsActivity.class));
    }

    private Intent startedIntent(Class<?> screen) {
        // Intents that do not match are consumed and dropped, so after a match the queue holds
        // only what was started after it; a later lookup for a screen queued earlier would fail.
        for (Intent intent = nextStartedActivity(); intent != null; intent = nextStartedActivity()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        // fail throws an AssertionError, so the null return below is never reached.
        fail(screen.getSimpleName() + " not started");
        return null;
    }

    private static SwitchCompat switchOf(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * The stored local setting, read from the database file on a connection of its own (a read
     * through the app's store would refresh the app's cached entity).
     */
    private static ContentValues stored() {
        ContentValues row = new ContentValues();
        // Opened read-only by path: if the file or table does not exist yet, openDatabase or
        // rawQuery throws SQLiteException and an empty row is returned, so getAsString on it
        // yields null instead of failing.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("hotmale.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor cursor = db.rawQuery("SELECT * FROM LocalSetting", null)) {
            // Only the first row is copied; an empty table also leaves row empty.
            if (cursor.moveToFirst()) DatabaseUtils.cursorRowToContentValues(cursor, row);
        } catch (SQLiteException notYetCreated) {
            // Nothing stored yet.
        }
        return row;
    }

    @Test
    public void serverAndLocalSettingsChanged() {
        Account account = newMember();
        final Store.Member member = server().member(account.id);
        // hideAge is set to "1" before the screen opens, so the switch turning on shows the screen
        // loaded the server's values rather than defaults.
        member.settings.put("hideAge", "1");
        final SettingsActivity screen = openSettings(account);

        // The server's settings shown.
        waitUntil("settings shown", () -> switchOf(screen, R.id.settingsHideAge).isChecked());
        // With no server value, show distance and push heart start checked, so the clicks below
        // take both from checked to unchecked.
        assertTrue(switchOf(screen, R.id.settingsShowDistance).isChecked());
        assertTrue(switchOf(screen, R.id.settingsPushHeart).isChecked());

        // Two switches changed on the server, and in the stored setting.
        switchOf(screen, R.id.settingsShowDistance).performClick();
        switchOf(screen, R.id.settingsPushHeart).performClick();
        // The same unchecking stores opposite strings: showDistance becomes "1" while onPushHeart
        // becomes "0".
        waitUntil("settings saved", () -> "1".equals(member.settings.get("showDistance"))
                && "0".equals(member.settings.get("onPushHeart")));
        // Polled on its own wait, because the server copy being saved does not by itself show that
        // MainApplication's copy was updated.
        waitUntil("setting kept", () -> !MainApplication.getSettingOrService().getShowDistance());

        // The local GPS settings stored and handed to the service.
        switchOf(screen, R.id.settingsAskGps).performClick();
        switchOf(screen, R.id.settingsGpsAccuracy).performClick();
        ((Spinner) screen.findViewById(R.id.settingsGpsInterval)).setSelection(3);
        // Selecting index 3 must store gpsInterval 15 alongside gpsIntervalIndex 3, so both the
        // value and the spinner position are kept; askForGPS and gpsHighAccuracy flip to "0" and
        // "1" from their clicks.
        waitUntil("local settings stored", () -> {
            ContentValues local = stored();
            return "0".equals(local.getAsString("askForGPS")) && "1".equals(local.getAsString("gpsHighAccuracy"))
                    && "15".equals(local.getAsString("gpsInterval")) && "3".equals(local.getAsString("gpsIntervalIndex"));
        });
        // MainService holds its own LocalSetting copy, which must carry the same interval and
        // askForGPS as the stored row.
        assertEquals(Integer.valueOf(15), MainService.getLocalSetting().getGpsInterval());
        assertFalse(MainService.getLocalSetting().isAskForGPS());

        // Background location is for perks members only.
        switchOf(screen, R.id.settingsGpsBackground).performClick();
        // idle runs the main looper so the click's handler and its dialog run before the
        // assertions.
        idle();
        // Without perks the switch is set back off and a dialog opens, while the stored
        // gpsInBackground stays "0".
        assertFalse(switchOf(screen, R.id.settingsGpsBackground).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", stored().getAsString("gpsInBackground"));
    }

    @Test
    public void accountDeletedOnlyWithItsPassword() {
        Account account = newMember();
        final SettingsActivity screen = openSettings(account);

        // A wrong password leaves the server record, keeps the screen open and shows
        // settings_delete_failed as a toast.
        deleteWith(screen, "not-my-password");
        waitUntil("refusal shown", () -> screen.getString(R.string.settings_delete_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server().member(account.id));
        assertFalse(screen.isFinishing());

        deleteWith(screen, account.password);
        // Both are polled together because the server removal and the finish happen only after the
        // delete call answers.
        waitUntil("account deleted", () -> server().member(account.id) == null && screen.isFinishing());
        // The main screen logs out and opens the login screen.
        startedIntent(LoginActivity.class);
    }

    /**
     * The dialog must be the latest one shown, so no other dialog may open between the click and
     * the lookup; its password field is found by walking the decor view.
     */
    private void deleteWith(SettingsActivity screen, String password) {
        click(screen, screen.getString(R.string.settings_delete_account));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when the tree has
     * none, in which case deleteWith throws NullPointerException on setText.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pinTurnedOnChangedAndOff() {
        Account account = newMember();
        // Perks are set on the server before login so hasPerks is already true when settings
        // opens; without them the PIN switch only shows a dialog, as pinNeedsPerks checks.
        server().setPerksCode(account.id, "P1M", "2030-01-01");
        final SettingsActivity screen = openSettings(account);
        assertTrue(MainApplication.hasPerks());
        final SwitchCompat pin = switchOf(screen, R.id.settingsPin);

        // On: the PIN typed twice.
        pin.performClick();
        // Turning the PIN on starts LockActivity with ACTION 2: the PIN is typed, then typed again
        // after the confirm_passcode prompt.
        LockActivity lock = lockScreen(2);
        type(lock, "1357");
        assertTrue(texts(lock).contains(lock.getString(R.string.confirm_passcode)));
        type(lock, "1357");
        assertTrue(lock.isFinishing());
        waitUntil("PIN stored", () -> "1357".equals(stored().getAsString("passCode")));
        assertTrue(MainService.getLocalSetting().isPassCodeOn());
        assertTrue(pin.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settingsChangePin).getVisibility());

        // Changed: the old PIN, then the new one.
        click(screen, screen.getString(R.string.settings_change_pin));
        // Changing uses ACTION 4: the old PIN 1357 is checked first and 2468 then replaces it,
        // with no confirmation step before the lock finishes.
        lock = lockScreen(4);
        type(lock, "1357");
        type(lock, "2468");
        assertTrue(lock.isFinishing());
        waitUntil("PIN changed", () -> "2468".equals(stored().getAsString("passCode")));

        // Off: a wrong PIN is refused, the right one turns it off.
        pin.performClick();
        // Turning off uses ACTION 3 and needs the current PIN: 1357 is now wrong, so the lock
        // stays open with passcode_didnt_match_retry, and 2468 is accepted.
        lock = lockScreen(3);
        type(lock, "1357");
        assertFalse(lock.isFinishing());
        assertTrue(texts(lock).contains(lock.getString(R.string.passcode_didnt_match_retry)));
        type(lock, "2468");
        assertTrue(lock.isFinishing());
        // Off stores passCode as an empty string, so "" is expected rather than null.
        waitUntil("PIN off", () -> "".equals(stored().getAsString("passCode")));
        assertFalse(MainService.getLocalSetting().isPassCodeOn());
        assertFalse(pin.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.settingsChangePin).getVisibility());
    }

    @Test
    public void pinNeedsPerks() {
        final SettingsActivity screen = openSettings(newMember());
        switchOf(screen, R.id.settingsPin).performClick();
        idle();
        assertFalse(switchOf(screen, R.id.settingsPin).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No intent was queued at all, so the switch never reached LockActivity.
        assertNull(nextStartedActivity());
        assertFalse(MainApplication.getLocalSettingOrService().isPassCodeOn());
    }

    /**
     * The ACTION extra reads 0 when absent, so an intent without it fails here before LockActivity
     * is launched with that same intent.
     */
    private LockActivity lockScreen(int action) {
        Intent intent = startedIntent(LockActivity.class);
        assertEquals(action, intent.getIntExtra("ACTION", 0));
        return launch(LockActivity.class, intent);
    }

    /**
     * Each digit is clicked as a view whose text is that digit, so the keypad must show its digits
     * as text.
     */
    private void type(LockActivity lock, String pin) {
        for (char digit : pin.toCharArray()) {
            click(lock, String.valueOf(digit));
        }
    }

    @Test
    public void pinScreenAtStartForPerksMember() {
        // Left by the last run: the member's login, with perks, and his PIN.
        final Account account = newMember();
        server().setPerksCode(account.id, "P1M", "2030-01-01");
        UserOwnProfile saved = new UserOwnProfile();
        saved.setUsername(account.username);
        saved.setPassword(account.password);
        // MainPresenter is built with null only to call saveLogin; the login and the PIN setting
        // are written directly so the next MainActivity start finds both.
        new MainPresenter(null).saveLogin(MainApplication.getDatabase(), saved);
        LocalSettingEntity setting = DbHelper.defaultLocalSettings();
        setting.setPassCodeOn(true);
        setting.setPassCode("2468");
        DbHelper.storeLocalSettings(MainApplication.getDatabase(), setting);
        // The stores complete on the main looper, so it is run until both the PIN row and the
        // login read back; unlike waitUntil, this loop has no limit.
        while (!"2468".equals(stored().getAsString("passCode"))
                || DbHelper.fetchUserLogin(MainApplication.getDatabase()).toBlocking().first() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The app starts: the PIN screen comes over the main screen.
        launch(MainActivity.class);
        final Intent[] lockIntent = new Intent[1];
        waitUntil("PIN screen started", () -> {
            // All queued intents are drained and the last LockActivity one is kept, since
            // MainActivity may start other screens as it opens.
            for (Intent intent = nextStartedActivity(); intent != null; intent = nextStartedActivity()) {
                if (intent.getComponent() != null && LockActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    lockIntent[0] = intent;
                }
            }
            return lockIntent[0] != null;
        });
        // At start LockActivity gets ACTION 1: a wrong PIN is refused with passcode_incorrect, and
        // the right one finishes it.
        assertEquals(1, lockIntent[0].getIntExtra("ACTION", 0));
        LockActivity lock = launch(LockActivity.class, lockIntent[0]);
        type(lock, "1357");
        assertFalse(lock.isFinishing());
        assertTrue(texts(lock).contains(lock.getString(R.string.passcode_incorrect)));
        type(lock, "2468");
        assertTrue(lock.isFinishing());
    }
}
