/*
 * Drives DbHelper's fetch and store calls against the application's database, one kind of record
 * per test: local settings, the user filter and last location, the login, credentials found in the
 * default shared preferences, and the cached login answer. Writes land later on another thread, so
 * each test stores a change, then polls with await until a fresh fetch shows it, and only then
 * asserts. Row counts after a second store show whether a record kind stays a single row rather
 * than growing. loginAnswer builds a parsed server answer for the cache test, and await does the
 * polling; both are package-private and static.
 */
package com.quadaren.hotmale.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.db.model.UserLocationEntity;
import com.quadaren.hotmale.db.model.UserLoginEntity;
import com.quadaren.hotmale.deserializers.UserHTTPDeserializer;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserListFilter;
import com.google.gson.JsonParser;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import io.requery.query.Tuple;
import io.requery.rx.SingleEntityStore;

import org.junit.Before;
import org.junit.Test;

/**
 * Every kind of record saved through DbHelper and read back, on the app's database, which
 * MainApplication opens with DbHelper.openDatabase (requery's SqlCipherDatabaseSource over the
 * SQLCipher stand-in).
 */
public class DbHelperTest extends TestBase {

    private Context context;
    private SingleEntityStore<Object> store;

    /**
     * Runs before each test; the store is the one MainApplication holds, so every test works on
     * the same database the app code uses.
     */
    @Before
    public void openDatabase() {
        context = app();
        store = MainApplication.getDatabase();
        assertNotNull(store);
    }

    @Test
    public void localSettingsStartAsDefaultsAndKeepWhatIsStored() throws Exception {
        // With no row stored yet, fetchLocalSettings still emits a settings object carrying the
        // defaults asserted next, and by then the database file exists on disk.
        LocalSettingEntity settings = DbHelper.fetchLocalSettings(store).toBlocking().first();
        assertEquals("....", settings.getPassCode());
        assertFalse(settings.isPassCodeOn());
        assertTrue(settings.isAskForGPS());
        assertEquals(Integer.valueOf(5), settings.getGpsInterval());
        assertTrue(new File(context.getDatabasePath("hotmale.db").getPath()).exists());

        // Changed in place and stored, as the settings and PIN screens do; the row itself is read,
        // past the store's entity cache.
        settings.setPassCodeOn(true);
        settings.setPassCode("4821");
        settings.setGpsHighAccuracy(true);
        DbHelper.storeLocalSettings(store, settings);
        // The store call returns before the write is done, so the test polls the row until the new
        // pass code appears rather than reading it once.
        await(() -> "4821".equals(storedSettings().get(LocalSettingEntity.PASS_CODE)));
        Tuple row = storedSettings();
        // Each column is read straight from the row: pass code on, high accuracy and ask-for-GPS
        // are all true, and the interval is still 5, so values that were not touched keep what was
        // stored before.
        assertEquals(Arrays.asList(true, true, true, 5), Arrays.asList(row.get(LocalSettingEntity.PASS_CODE_ON),
                row.get(LocalSettingEntity.GPS_HIGH_ACCURACY), row.get(LocalSettingEntity.ASK_FOR_GPS), row.get(LocalSettingEntity.GPS_INTERVAL)));
        // One row after the update shows that storeLocalSettings rewrote the existing row instead
        // of adding a second one.
        assertEquals(1, store.count(LocalSettingEntity.class).get().value().intValue());
    }

    /**
     * Selects the settings columns directly and returns the first row, so the assertions see what
     * the database holds rather than the entity object the test changed.
     */
    private Tuple storedSettings() {
        return store.toBlocking().select(LocalSettingEntity.PASS_CODE, LocalSettingEntity.PASS_CODE_ON,
                LocalSettingEntity.GPS_HIGH_ACCURACY, LocalSettingEntity.ASK_FOR_GPS, LocalSettingEntity.GPS_INTERVAL).get().first();
    }

    @Test
    public void filterAndLocationAreStoredUnderOneRow() throws Exception {
        // No filter row exists yet, so the fetch emits null rather than an empty entity.
        assertNull(DbHelper.fetchUserFilter(store).toBlocking().first());
        UserFilterEntity filter = new UserFilterEntity();
        UserListFilter listFilter = new UserListFilter();
        listFilter.setMinAge(25);
        listFilter.setMaxAge(40);
        listFilter.setTattoo("1");
        listFilter.setShowOffline(true);
        // Both forms are stored together, the UserListFilter object and the key-value map, and
        // each is checked after reading back.
        filter.setUserFilter(listFilter);
        filter.setUserFilterMap(Collections.singletonMap("minAge", "25"));
        DbHelper.storeUserFilter(store, filter);
        await(() -> DbHelper.fetchUserFilter(store).toBlocking().first() != null);

        UserFilterEntity read = DbHelper.fetchUserFilter(store).toBlocking().first();
        assertEquals(25, read.getUserFilter().getMinAge());
        assertEquals(40, read.getUserFilter().getMaxAge());
        assertEquals("1", read.getUserFilter().getTattoo());
        assertTrue(read.getUserFilter().isShowOffline());
        assertEquals("25", read.getUserFilterMap().get("minAge"));

        Location first = new Location("gps");
        first.setLatitude(1.3521);
        first.setLongitude(103.8198);
        first.setTime(1000L);
        // Two fixes with different providers and times are stored; the second await waits for
        // locTime 2000, because the first fix may still be the one visible.
        DbHelper.storeUserLocation(store, first);
        await(() -> DbHelper.fetchUserLocation(store).toBlocking().first() != null);
        Location moved = new Location("network");
        moved.setLatitude(1.2903);
        moved.setLongitude(103.8520);
        moved.setTime(2000L);
        DbHelper.storeUserLocation(store, moved);
        await(() -> DbHelper.fetchUserLocation(store).toBlocking().first().getLocTime() == 2000L);

        UserLocationEntity location = DbHelper.fetchUserLocation(store).toBlocking().first();
        assertEquals(1.2903, location.getLatitude(), 1e-9);
        assertEquals(103.8520, location.getLongitude(), 1e-9);
        // A single row after two stores shows that storeUserLocation replaces the previous fix;
        // the coordinates are those of the second fix.
        assertEquals(1, store.count(UserLocationEntity.class).get().value().intValue());
    }

    @Test
    public void loginIsInsertedUpdatedReplacedAndDeleted() throws Exception {
        UserLoginEntity login = new UserLoginEntity();
        login.setUsername("dave");
        login.setPassword("first-pass");
        // Each step waits until a fetch reflects it, because the next call would otherwise race
        // the pending write.
        DbHelper.insertUserLogin(store, login, false);
        await(() -> DbHelper.fetchUserLogin(store).toBlocking().first() != null);
        assertEquals("first-pass", DbHelper.fetchUserLogin(store).toBlocking().first().getPassword());

        UserLoginEntity newPassword = new UserLoginEntity();
        newPassword.setUsername("dave");
        newPassword.setPassword("second-pass");
        DbHelper.updateUserLogin(store, newPassword);
        await(() -> "second-pass".equals(DbHelper.fetchUserLogin(store).toBlocking().first().getPassword()));

        UserLoginEntity other = new UserLoginEntity();
        other.setUsername("erin");
        other.setPassword("erin-pass");
        // replaceUserLogin with a different username still leaves exactly one row, the new one, as
        // the count below checks.
        DbHelper.replaceUserLogin(store, other);
        await(() -> { UserLoginEntity read = DbHelper.fetchUserLogin(store).toBlocking().first();
            return read != null && "erin".equals(read.getUsername()); });
        assertEquals(1, store.count(UserLoginEntity.class).get().value().intValue());

        DbHelper.deleteUserLogin(store);
        // The count reaching 0 is awaited first; fetchUserLogin then emits null for the empty
        // table.
        await(() -> store.count(UserLoginEntity.class).get().value() == 0);
        assertNull(DbHelper.fetchUserLogin(store).toBlocking().first());
    }

    @Test
    public void credentialsSavedByTheOldVersionMoveIntoTheDatabase() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Credentials are planted where the migration looks: the user name in clear under "usr",
        // and the password encrypted by legacyEncrypt under "pass".
        prefs.edit().putString("usr", "frank").putString("pass", legacyEncrypt("old-secret")).apply();

        // The first fetch already returns the decrypted login taken from the preferences, without
        // waiting; the removal of both keys happens afterwards, so it is awaited.
        UserLoginEntity migrated = DbHelper.fetchUserLogin(store).toBlocking().first();
        assertEquals("frank", migrated.getUsername());
        assertEquals("old-secret", migrated.getPassword());
        await(() -> !prefs.contains("pass"));
        assertFalse(prefs.contains("usr"));
        // Fetching again, now from the database row, gives the same user name and password, so the
        // move kept both values.
        UserLoginEntity stored = DbHelper.fetchUserLogin(store).toBlocking().first();
        assertEquals("frank", stored.getUsername());
        assertEquals("old-secret", stored.getPassword());
    }

    @Test
    public void cachedUserKeepsProfileAndSettingAcrossSaveAndReload() throws Exception {
        assertNull(DbHelper.fetchUserHttp(store).toBlocking().first());
        // Two saves for the same member id differ only in seed; the await on "s-grace-2" confirms
        // that the second save overwrote the first.
        DbHelper.saveUserHttp(store, loginAnswer("m17", "grace", "s-grace-1", "PERK1"));
        await(() -> DbHelper.fetchUserHttp(store).toBlocking().first() != null);
        DbHelper.saveUserHttp(store, loginAnswer("m17", "grace", "s-grace-2", "PERK1"));
        await(() -> { UserHTTP read = DbHelper.fetchUserHttp(store).toBlocking().first();
            return read != null && "s-grace-2".equals(read.getOwnProfile().getSeed()); });

        UserHTTP cached = DbHelper.fetchUserHttp(store).toBlocking().first();
        // Every part of the answer survives the round trip: the status, the own profile with
        // password "pw-grace" from loginAnswer, race 2 and seeking [1,3], and the setting, where
        // onPushMessage 1 reads back as true.
        assertNull(cached.getError());
        assertEquals("0000", cached.getStatusCode());
        assertEquals("m17", cached.getOwnProfile().getId());
        assertEquals("grace", cached.getOwnProfile().getUsername());
        assertEquals("pw-grace", cached.getOwnProfile().getPassword());
        assertEquals("PERK1", cached.getOwnProfile().getPerksCode());
        assertEquals(Integer.valueOf(2), cached.getOwnProfile().getRace());
        assertEquals(Arrays.asList(1, 3), cached.getOwnProfile().getSeeking());
        assertEquals("en", cached.getSetting().getPreferredLanguage());
        assertEquals("2", cached.getSetting().getVisibility());
        assertTrue(cached.getSetting().getOnPushMessage());

        // Saving an empty UserHTTP clears the cache, so fetchUserHttp emits null again.
        UserHTTP loggedOut = new UserHTTP();
        DbHelper.saveUserHttp(store, loggedOut);
        await(() -> DbHelper.fetchUserHttp(store).toBlocking().first() == null);
    }

    /** A login answer as the server sends it, parsed as the app parses it. */
    static UserHTTP loginAnswer(String id, String username, String seed, String perksCode) {
        // Only id, username, seed and perks code vary; the password is always "pw-" plus the
        // username, so "grace" gives "pw-grace".
        String json = "{\"statusCode\":\"0000\",\"profile\":{\"username\":\"" + username + "\",\"id\":\"" + id
                + "\",\"seeking\":[1,3],\"interestedin\":[],\"imInto\":[2],\"race\":2,\"gender\":1,\"height\":\"180\","
                + "\"dob\":\"1990-04-02\",\"seed\":\"" + seed + "\",\"vaultPhotoCount\":1,\"perksCode\":\"" + perksCode
                + "\",\"password\":\"pw-" + username + "\",\"perksend\":\"\"},\"setting\":{\"hideAge\":0,\"onPushMessage\":1,"
                + "\"preferredLanguage\":\"en\",\"visibility\":\"2\",\"showDistance\":1},\"showmessage\":\"\","
                + "\"requires_sso\":false,\"authtoken\":\"tok\"}";
        // Parsed by UserHTTPDeserializer directly, with UserHTTP.class as the type and no context.
        return new UserHTTPDeserializer().parseUserHttp(JsonParser.parseString(json), UserHTTP.class, null);
    }

    /** What the previous app version wrote under "pass": DESede over the MD5 of the key, Base64. */
    private static String legacyEncrypt(String password) throws Exception {
        // MD5 yields 16 bytes, and Arrays.copyOf pads them with zero bytes to 24, the length a
        // DESede key takes, so the key is the digest followed by eight zero bytes.
        byte[] digest = MessageDigest.getInstance("MD5").digest("SECRET_KEY_PLACEHOLDER".getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 24), "DESede"));
        // The Base64 text is what goes into the preference, and the migration has to decode it
        // back to "old-secret".
        return Base64.encodeToString(cipher.doFinal(password.getBytes("utf-8")), Base64.DEFAULT);
    }

    /** The store calls run on the io scheduler and report on the main looper. */
    static void await(Callable<Boolean> condition) throws Exception {
        // A 60-second deadline; each pass runs every task queued on the main looper, checks the
        // condition, then sleeps 20 ms, so a condition met late costs at most about 20 ms more.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling the main looper delivers results posted there; without it, callbacks from the
            // io thread would never run, and the condition could stay false until the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            Thread.sleep(20);
        }
    }
}
