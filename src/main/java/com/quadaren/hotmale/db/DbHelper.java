/*
 * Persists the app's local state through static helpers: a requery store over an SQLCipher
 * database holding single-row tables for the user filter, last location, serialized profile, local
 * settings and login, plus default SharedPreferences keys for saved credentials and policy
 * acceptance. Reads are cold Observables that run their query only when subscribed and emit one
 * value, often null, then complete. Writes subscribe themselves on the io scheduler and deliver
 * results to the main thread, where they only log, so callers can't wait for them. Every method
 * takes the store returned by openDatabase; a null store turns reads into null emissions and
 * writes into no-ops.
 */
package com.quadaren.hotmale.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.db.model.LocalSettingEntity;
import com.quadaren.hotmale.db.model.ModelDefinitions;
import com.quadaren.hotmale.db.model.UserDataEntity;
import com.quadaren.hotmale.db.model.UserFilterEntity;
import com.quadaren.hotmale.db.model.UserLocationEntity;
import com.quadaren.hotmale.db.model.UserLoginEntity;
import com.quadaren.hotmale.deserializers.UserHTTPDeserializer;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.requery.rx.SingleEntityStore;
import io.requery.sql.Configuration;
import io.requery.sql.EntityDataStore;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DbHelper {

    /**
     * Opens or creates the encrypted database file with the generated model, a fixed passphrase
     * and schema version 11; any failure while building the configuration is printed and
     * swallowed, so the method can return null and every caller must tolerate a null store.
     */
    public static SingleEntityStore<Object> openDatabase(Context context) {
        Configuration dbSource = null;
        try {
            // set database configuration, and create database
            dbSource = new io.requery.android.sqlcipher.SqlCipherDatabaseSource(
                    context,
                    ModelDefinitions.DEFAULT_MODEL,
                    "hotmale.db",
                    "DB_PASSWORD_PLACEHOLDER",
                    11
            ).getConfiguration();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Wraps the blocking EntityDataStore in requery's Rx adapter so that select, insert,
        // upsert and delete below return Observables or Singles; a null configuration is passed on
        // as a null store instead of an exception.
        return dbSource == null ? null : io.requery.rx.RxSupport.toReactiveStore(new EntityDataStore<Object>(dbSource));
    }

    //region UserFilter
    public static Observable<UserFilterEntity> fetchUserFilter(final SingleEntityStore<Object> dbStore){
        // Deferred read: nothing touches the database until a subscriber arrives, and the query
        // then runs on whatever scheduler the caller chose with subscribeOn, so callers should
        // move it off the main thread.
        return Observable.create(new Observable.OnSubscribe<UserFilterEntity>() {
            @Override
            public void call(Subscriber<? super UserFilterEntity> subscriber) {
                UserFilterEntity userFilter = null;
                try {
                    if (dbStore != null) {
                        // Taking the first row is enough because storeUserFilter always writes id
                        // 1, so the table holds at most that one row; an empty table or a null
                        // store both emit null.
                        userFilter = dbStore.select(UserFilterEntity.class).get().firstOrNull();
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                }
                // Emission is skipped when the subscriber has already unsubscribed, so a caller
                // that went away during the query receives nothing.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(userFilter);
                    subscriber.onCompleted();
                }
            }
        });
    }

    public static void storeUserFilter(final SingleEntityStore<Object> dbStore, UserFilterEntity filter) {
        if (dbStore != null) {
            // Overwrites whatever id the caller set, mutating the passed entity, so every upsert
            // hits the same row and the single-row rule that fetchUserFilter relies on holds.
            filter.setId(1);
            // Fire-and-forget: the upsert runs on an io thread and its result is only logged on
            // the main thread, so nothing tells the caller when or whether the write finished.
            dbStore.upsert(filter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                        @Override
                        public void onNext(Object o) {
                            // The store is typed on Object, so upsert emits Object and the entity
                            // type has to be restored by a cast before logging.
                            handleResult((UserFilterEntity) o);
                        }
                        public void handleResult(UserFilterEntity result) {
                            if (result != null) {
                                Log.e("DBHelper", "dbStore.upsert.onNext.UserFilter: Ok! ");
                            } else {
                                Log.e("DBHelper", "dbStore.upsert.onNext.UserFilter: Failed!");
                            }
                        }
                    }
                    );
        }
    }
    //endregion

    //region UserLocation
    public static Observable<UserLocationEntity> fetchUserLocation(final SingleEntityStore<Object> dbStore){
        return Observable.create(new Observable.OnSubscribe<UserLocationEntity>() {
            @Override
            public void call(Subscriber<? super UserLocationEntity> subscriber) {
                UserLocationEntity userLocation = null;
                try {
                    if (dbStore != null) {
                        userLocation = dbStore.select(UserLocationEntity.class).get().firstOrNull();
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(userLocation);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Copies only latitude, longitude and the fix time in milliseconds from the Location into a
     * fresh entity; location must be non-null whenever the store is open, otherwise the getters
     * throw on the caller's thread.
     */
    public static void storeUserLocation(final SingleEntityStore<Object> dbStore, Location location) {
        if (dbStore != null) {
            UserLocationEntity loc = new UserLocationEntity();
            // Fixed id 1 keeps one location row, matching the firstOrNull read in
            // fetchUserLocation; each new fix replaces the previous one through upsert.
            loc.setId(1);
            loc.setLatitude(location.getLatitude());
            loc.setLongitude(location.getLongitude());
            loc.setLocTime(location.getTime());
            dbStore.upsert(loc)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                        @Override
                        public void onNext(Object o) {
                            handleResult((UserLocationEntity) o);
                        }
                        public void handleResult(UserLocationEntity result) {
                            if (result != null) {
                                Log.e("DBHelper", "dbStore.upsert.onNext.UserLocation: Ok! ");
                            } else {
                                Log.e("DBHelper", "dbStore.upsert.onNext.UserLocation: Failed!");
                            }
                        }
                    }
                    );
        }
    }
    //endregion

    //region UserData
    public static Observable<String> serializeUserHttp(final UserHTTP userHTTP) {
        // Serializes with a plain Gson instance that has no custom adapters; fetchUserHttp parses
        // the same text back through UserHTTPDeserializer, so the field layout Gson writes here is
        // what that deserializer receives.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Starts empty so that a serialization failure still has a defined string value.
                String result = "";
                try {
                    Gson gson = new Gson();
                    result = gson.toJson(userHTTP);
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Returns the raw stored row, id, username and JSON text, without parsing; saveUserData uses
     * it only to decide between replace and insert.
     */
    public static Observable<UserDataEntity> fetchUserData(final SingleEntityStore<Object> dbStore) {
        return Observable.create(new Observable.OnSubscribe<UserDataEntity>() {
            @Override
            public void call(Subscriber<? super UserDataEntity> subscriber) {
                UserDataEntity userData = null;
                try {
                    if (dbStore != null) {
                        userData = dbStore.select(UserDataEntity.class).get().firstOrNull();
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(userData);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Turns the stored JSON back into a UserHTTP; a null store, no row or an empty JSON column all
     * emit null rather than an error.
     */
    public static Observable<UserHTTP> fetchUserHttp(final SingleEntityStore<Object> dbStore) {
        return Observable.create(new Observable.OnSubscribe<UserHTTP>() {
            @Override
            public void call(Subscriber<? super UserHTTP> subscriber) {
                UserHTTP profile = null;
                // A new Gson is built per subscription with UserHTTPDeserializer bound to the
                // UserHTTP type; because UserHTTP is not generic, the TypeToken type equals
                // UserHTTP.class, so fromJson below picks up the custom deserializer.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(new TypeToken<UserHTTP>(){}.getType(), new UserHTTPDeserializer())
                        .create();
                try {
                    UserDataEntity userData = null;
                    if (dbStore != null) {
                        userData = dbStore.select(UserDataEntity.class).get().firstOrNull();
                    }
                    // The empty check keeps Gson from being asked to parse an empty string; such a
                    // row yields null just like a missing one.
                    if (userData != null && !userData.getUserData().isEmpty()) {
                        profile = gson.fromJson(userData.getUserData(), UserHTTP.class);
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(profile);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Saving a null profile, or one without an own profile, deletes the stored user data, so this
     * method also serves as the clear operation.
     */
    public static void saveUserHttp(final SingleEntityStore<Object> dbStore, final UserHTTP userProfile) {
        if (dbStore != null) {
            if (userProfile != null && userProfile.getOwnProfile() != null) {
                // Id and username are read before serialization so the row's plain columns come
                // from the own profile while the JSON body is produced later on an io thread.
                final String userId = userProfile.getOwnProfile().getId();
                final String userName = userProfile.getOwnProfile().getUsername();
                // First hop of a chain: JSON is built on io, then on the main thread saveUserData
                // starts a read, which in turn starts a delete and insert or a plain insert, each
                // with its own io and main-thread round trip.
                serializeUserHttp(userProfile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                            @Override
                            public void onCompleted() {
                            }
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }
                            @Override
                            public void onNext(String s) {
                                handleJson(s);
                            }
                            public void handleJson(String jsonResult) {
                                saveUserData(dbStore, userId, userName, jsonResult);
                            }
                        }
                    );
            } else {
                deleteUserData(dbStore);
            }
        }
    }

    /**
     * Decides between updating and creating by reading the current row first; the decision arrives
     * on the main thread and the chosen write is scheduled from there.
     */
    public static void saveUserData(final SingleEntityStore<Object> dbStore, final String userId, final String userName, final String userData) {
        if (dbStore != null) {
            fetchUserData(dbStore)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserDataEntity>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onNext(UserDataEntity o) {
                        handleResult(o);
                    }
                    public void handleResult(UserDataEntity result) {
                        // An existing row is replaced by delete-then-insert instead of updated in
                        // place, so the table goes back to one fresh row carrying the new id, name
                        // and JSON.
                        if (result != null) {
                            Log.e("DBHelper", "dbStore.check.UserData: upgrade: Ok! ");
                            replaceUserData(dbStore, userId, userName, userData);
                        } else {
                            Log.e("DBHelper", "dbStore.check.UserData: insert");
                            insertUserData(dbStore, userId, userName, userData);
                        }
                    }
                }
            );
        }
    }

    /**
     * Deletes every UserDataEntity row and starts the insert only inside the delete's onNext, so
     * the new row is written after the old ones are gone; if the delete errors, no insert happens
     * and the old data stays.
     */
    public static void replaceUserData(final SingleEntityStore<Object> dbStore, final String userId, final String userName, final String userData) {
        if (dbStore != null) {
            dbStore.delete(UserDataEntity.class).get().toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onNext(Integer i) {
                        handleDeleteResult(i);
                    }
                    public void handleDeleteResult(Integer rows) {
                        // The insert goes ahead whatever the count is, including zero, since any
                        // prior rows are gone either way.
                        Log.e("DBHelper", "dbStore.upgrade.delete.UserData.rows: " + rows);
                        UserDataEntity userDataEntity = new UserDataEntity();
                        userDataEntity.setUserId(userId);
                        userDataEntity.setUsername(userName);
                        userDataEntity.setUserData(userData);
                        // Builds a new entity without an id, so the database assigns one on
                        // insert.
                        dbStore.insert(userDataEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<UserDataEntity>() {
                                    @Override
                                    public void onCompleted() {
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                    @Override
                                    public void onNext(UserDataEntity userData) {
                                        handleInsertResult(userData);
                                    }
                                    public void handleInsertResult(UserDataEntity result) {
                                        // Success is judged by getting the entity back with a
                                        // non-empty JSON column; the outcome is only logged.
                                        if (result != null && !result.getUserData().isEmpty()) {
                                            Log.e("DBHelper", "dbStore.upgrade.insert.UserData: Upgrade ok! ");
                                        } else {
                                            Log.e("DBHelper", "dbStore.upgrade.insert.UserData: Upgrade failed!");
                                        }
                                    }
                                }
                            );
                    }
                }
            );
        }
    }

    /**
     * Plain insert with no check for existing rows; saveUserData is what keeps the table at one
     * row by routing to replaceUserData when a row is already there.
     */
    public static void insertUserData(final SingleEntityStore<Object> dbStore, final String userId, final String userName, final String userData) {
        if (dbStore != null) {
            UserDataEntity userDataEntity = new UserDataEntity();
            userDataEntity.setUserId(userId);
            userDataEntity.setUsername(userName);
            userDataEntity.setUserData(userData);
            dbStore.insert(userDataEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserDataEntity>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                        }
                        @Override
                        public void onNext(UserDataEntity userData) {
                            handleResult(userData);
                        }
                        public void handleResult(UserDataEntity result) {
                            if (result != null && !result.getUserData().isEmpty()) {
                                Log.e("DBHelper", "dbStore.insert.onNext.UserData: Insert ok! ");
                            } else {
                                Log.e("DBHelper", "dbStore.insert.onNext.UserData: Insert failed!");
                            }
                        }
                    }
                );
        }
    }

    /**
     * Removes all stored profile rows; a count of zero is logged as a failure even when the table
     * was simply already empty.
     */
    public static void deleteUserData(final SingleEntityStore<Object> dbStore) {
        if (dbStore != null) {
            dbStore.delete(UserDataEntity.class).get().toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                        @Override
                        public void onNext(Integer i) {
                            handleResult(i);
                        }
                        public void handleResult(Integer deleted) {
                            if (deleted != null && deleted > 0) {
                                Log.e("DBHelper", "dbStore.delete.userData: User deleted! rows: " + deleted);
                            } else {
                                Log.e("DBHelper", "dbStore.delete.userData: User delete failed! rows: " + deleted);
                            }
                        }
                    }
                );
        }
    }
    //endregion

    //region LocalSettings
    public static LocalSettingEntity defaultLocalSettings() {
        //default settings entity
        LocalSettingEntity defaultSettings = new LocalSettingEntity();
        // The fixed id 1 matches storeLocalSettings, so the defaults and later user edits live in
        // the same single row.
        defaultSettings.setId(1);
        defaultSettings.setPassCodeOn(false);
        // Passcode protection starts off, and the stored code value only matters once the flag is
        // switched on.
        defaultSettings.setPassCode("....");
        defaultSettings.setAskForGPS(true);
        defaultSettings.setGpsHighAccuracy(false);
        defaultSettings.setGpsInBackground(false);
        // The interval minutes and its index both come from Utils constants and are set together,
        // so they stay matched only while those two constants agree.
        defaultSettings.setGpsInterval(Utils.DEFAULT_GPS_INTERVAL_MINUTES);
        defaultSettings.setGpsIntervalIndex(Utils.DEFAULT_GPS_INTERVAL_INDEX);
        return defaultSettings;
    }

    /**
     * Unlike the other reads, this emits defaults instead of null when no settings row exists;
     * with an open store those defaults are also written so later reads find a row.
     */
    public static Observable<LocalSettingEntity> fetchLocalSettings(final SingleEntityStore<Object> dbStore){
        return Observable.create(new Observable.OnSubscribe<LocalSettingEntity>() {
            @Override
            public void call(Subscriber<? super LocalSettingEntity> subscriber) {
                LocalSettingEntity localSettingEntity = null;
                try {
                    if (dbStore != null) {
                        localSettingEntity = dbStore.select(LocalSettingEntity.class).get().firstOrNull();
                    }
                    if (localSettingEntity == null) {
                        // With no store the defaults are returned unsaved, so each such read
                        // rebuilds them.
                        localSettingEntity = defaultLocalSettings();
                        // stored whole now, as a later upsert writes only the changed columns
                        if (dbStore != null) localSettingEntity = storeDefaultLocalSettings(dbStore, localSettingEntity);
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(localSettingEntity);
                    subscriber.onCompleted();
                }
            }
        });
    }

    // First reads come from several threads at start: one stores the defaults, the others read them.
    private static synchronized LocalSettingEntity storeDefaultLocalSettings(SingleEntityStore<Object> dbStore, LocalSettingEntity defaults) {
        // Reads again while holding the class lock so that a thread which waited behind another
        // gets the row that thread inserted and does not insert a second id 1 row.
        LocalSettingEntity stored = dbStore.select(LocalSettingEntity.class).get().firstOrNull();
        if (stored != null) return stored;
        // The blocking insert runs on the current subscription thread and returns only after the
        // row exists, so the row is in place before the lock is released and the next waiting
        // thread finds it at the re-read.
        dbStore.toBlocking().insert(defaults);
        return defaults;
    }

    /**
     * Forces id 1 on the caller's entity so the upsert updates the single settings row created by
     * the defaults path.
     */
    public static void storeLocalSettings(final SingleEntityStore<Object> dbStore, LocalSettingEntity userSettings) {
        if (dbStore != null) {
            userSettings.setId(1);
            dbStore.upsert(userSettings)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                            @Override
                            public void onCompleted() {
                            }
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }
                            @Override
                            public void onNext(Object o) {
                                handleResult((LocalSettingEntity) o);
                            }
                            public void handleResult(LocalSettingEntity result) {
                                if (result != null) {
                                    Log.e("DBHelper", "dbStore.upsert.onNext.UserSetting: Ok! ");
                                } else {
                                    Log.e("DBHelper", "dbStore.upsert.onNext.UserSetting: Failed!");
                                }
                            }
                    });
        }
    }
    //endregion

    //region SavedCredentials
    public static String[] getSavedCredentials(Context context) {
        // Returns a two-slot array, username at index 0 and decrypted password at index 1; a
        // missing or empty preference leaves its slot null, and the whole array is null only if
        // reading the preferences throws.
        SharedPreferences savedCredentials = PreferenceManager
                .getDefaultSharedPreferences(context);
        String[] creds = new String[2];
        try {
            if (!savedCredentials.getString("usr", "").isEmpty()) {
                creds[0] = savedCredentials.getString("usr", "");
            }
            try {
                if (!savedCredentials.getString("pass", "").isEmpty()) {
                    // decryptPassword catches its own failures and returns an empty string, so a
                    // stored value that can't be decrypted shows up as "" in slot 1, not as null
                    // or an exception.
                    creds[1] = decryptPassword(savedCredentials.getString("pass", ""));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            creds = null;
        }
        return creds;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * true means the removal was queued, not that it reached storage.
     */
    public static boolean clearSavedCredentials(Context context) {
        try {
            SharedPreferences savedCredentials = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = savedCredentials.edit();
            editor.remove("usr");
            editor.remove("pass");
            editor.apply();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reverses the stored password encoding: Base64 text to bytes, then Triple DES decryption with
     * a key derived from a fixed string; every failure is printed and turns into an empty result.
     */
    public static String decryptPassword(String codedPass) throws Exception {
        String result = "";
        try {
            final String secretKey = "SECRET_KEY_PLACEHOLDER";
            byte[] message = Base64.decode(codedPass.getBytes("utf-8"), Base64.DEFAULT);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestOfPassword = md.digest(secretKey.getBytes("utf-8"));
            // An MD5 digest is 16 bytes and DESede needs 24, so copyOf pads bytes 16 to 23 with
            // zeros; changing the digest or length changes the key and makes stored values
            // unreadable.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");

            // Only the algorithm name is given, so the provider's default mode and padding are
            // used and must match what produced the stored value.
            Cipher decipher = Cipher.getInstance("DESede");
            decipher.init(Cipher.DECRYPT_MODE, key);

            // doFinal throws on a wrong key or bad padding, which the catch below turns into an
            // empty string.
            byte[] plainText = decipher.doFinal(message);
            result = new String(plainText, "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Reads the login row and, when none exists or both fields are empty, falls back to
     * credentials kept in SharedPreferences, moving them into the database.
     */
    public static Observable<UserLoginEntity> fetchUserLogin(final SingleEntityStore<Object> dbStore) {
        return Observable.create(new Observable.OnSubscribe<UserLoginEntity>() {
            @Override
            public void call(Subscriber<? super UserLoginEntity> subscriber) {
                UserLoginEntity userLogin = null;
                try {
                    if (dbStore != null) {
                        userLogin = dbStore.select(UserLoginEntity.class).get().firstOrNull();
                    }
                    //check if user has a saved credentials from previous version
                    if (userLogin == null || (Utils.isEmptyValue(userLogin.getUsername()) && Utils.isEmptyValue(userLogin.getPassword()))) {
                        // The subscription has no Context of its own, so the application context
                        // is taken from MainApplication.
                        String[] creds = getSavedCredentials(MainApplication.getInstance().getApplicationContext());
                        // Migration needs a non-empty password; the username may be null and is
                        // stored as is.
                        if (creds != null && !Utils.isEmptyValue(creds[1])) {
                            userLogin = new UserLoginEntity();
                            userLogin.setUsername(creds[0]);
                            userLogin.setPassword(creds[1]);
                            // The entity is emitted right away while its insert still runs in the
                            // background, and passing true removes the preference keys only after
                            // that insert succeeds, so a failed insert leaves them for the next
                            // fetch to retry.
                            insertUserLogin(dbStore, userLogin, true);
                        }
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(userLogin);
                    subscriber.onCompleted();
                }
            }
        });
    }
    //endregion

    //region DataBaseLoginCalls
    public static void insertUserLogin(final SingleEntityStore<Object> dbStore, final UserLoginEntity userLogin, final boolean clearSavedCredentials) {
        // Inserts without touching existing rows, so callers that already have a login row should
        // use update or replace instead.
        if (dbStore != null) {
            dbStore.insert(userLogin)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserLoginEntity>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(UserLoginEntity o) {
                                handleResult(o);
                            }

                            public void handleResult(UserLoginEntity result) {
                                if (result != null) {
                                    Log.e("DBHelper", "dbStore.insert.call.userLogin: " + result.getUsername());
                                    // Clearing runs on the main thread after a confirmed insert,
                                    // so the credentials exist in at least one place at every
                                    // step.
                                    if (clearSavedCredentials) {
                                        Log.e("DBHelper", "dbStore.insert.call.userLogin: deleting OldLogin!!");
                                        clearSavedCredentials(MainApplication.getInstance().getApplicationContext());
                                    }
                                } else {
                                    Log.e("DBHelper", "dbStore.insert.call.userLogin: Insert failed!");
                                }
                            }
                        }
                    );
        }
    }

    public static void updateUserLogin(final SingleEntityStore<Object> dbStore, final UserLoginEntity userLogin) {
        if (dbStore != null) {
            // Changes only the password column of rows whose username matches; an unknown username
            // updates zero rows, which is logged as a failure with no insert fallback.
            dbStore.update(UserLoginEntity.class).set(UserLoginEntity.PASSWORD, userLogin.getPassword()).where(UserLoginEntity.USERNAME.eq(userLogin.getUsername())).get()
                .toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Integer i) {
                        handleResult(i);
                    }

                    public void handleResult(Integer updated) {
                        if (updated != null && updated > 0) {
                            Log.e("DBHelper", "dbStore.update.onNext.userLogin.rows: " + updated);
                        } else {
                            Log.e("DBHelper", "dbStore.update.onNext.userLogin: update failed, rows: " + updated);
                        }
                    }
                });
        }
    }

    /**
     * Deletes every login row and inserts the new one only when that delete reported at least one
     * row, so with an empty table nothing is inserted.
     */
    public static void replaceUserLogin(final SingleEntityStore<Object> dbStore, final UserLoginEntity userLogin) {
        if (dbStore != null) {
            dbStore.delete(UserLoginEntity.class).get().toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Integer i) {
                            handleDeleteResult(i);
                        }
                        public void handleDeleteResult(Integer rows) {
                            if (rows != null && rows > 0) {
                                Log.e("DBHelper", "dbStore.change.userLogin: User deleted rows: " + rows + " ...starting insert");
                                // Passing false leaves the SharedPreferences credentials untouched
                                // during a replace.
                                insertUserLogin(dbStore, userLogin, false);
                            } else {
                                Log.e("DBHelper", "dbStore.change.onNext.userLogin: delete failed, rows: " + rows);
                            }
                        }
                });
        }
    }

    /**
     * Removes all login rows; zero rows deleted is logged as a failure even when no login was
     * stored.
     */
    public static void deleteUserLogin(final SingleEntityStore<Object> dbStore) {
        if (dbStore != null) {
            dbStore.delete(UserLoginEntity.class).get().toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Integer i) {
                            handleResult(i);
                        }

                        public void handleResult(Integer deleted) {
                            if (deleted != null && deleted > 0) {
                                Log.e("DBHelper", "dbStore.delete.userLogin: User deleted! rows: " + deleted);
                            } else {
                                Log.e("DBHelper", "dbStore.delete.userLogin: User delete failed! rows: " + deleted);
                            }
                        }
                    }
                );
        }
    }
    //endregion

    //region DataBasePolicies
    public static void setShowPolicies(Context context, boolean showPolicies) {
        // Stores the flag together with the current policies_version resource so
        // shouldShowPolicies can tell later whether the agreed policies are older than the shipped
        // ones.
        try {
            SharedPreferences userData = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = userData.edit();
            int version = context.getResources().getInteger(R.integer.policies_version);
            editor.putBoolean("showPolicies", showPolicies);
            editor.putInt("policies_version", version);
            Log.e("DBHelper", "setShowPicPolicies: " + showPolicies);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean shouldShowPolicies(Context context) {
        SharedPreferences userData = PreferenceManager
                .getDefaultSharedPreferences(context);
        int version = context.getResources().getInteger(R.integer.policies_version);
        int lastAgreedVersion = userData.getInt("policies_version", 0);
        boolean showPolicies = userData.getBoolean("showPolicies", true);
        // Shows when the flag is set or the shipped version is newer; for example a stored version
        // of 2 with the flag false and a resource value of 3 gives 3 > 2, so true, and a fresh
        // install defaults the flag to true.
        return showPolicies || version > lastAgreedVersion;
    }
    //endregion
}
