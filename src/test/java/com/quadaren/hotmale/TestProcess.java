/*
 * Resets the app's process-wide state between Robolectric tests, using reflection with class and
 * field names given as strings. onSetupApplicationState first makes sure the single StubServer
 * runs and its addresses are in the system properties. It then calls newProcess, which stops live
 * service instances and disconnects the chat sockets. After that it empties socket.io's manager
 * map and writes each listed class's statics back to defaults or launch values. The field, get and
 * set helpers work on statics only, passing null as the receiver. A renamed or missing field
 * therefore surfaces as a ReflectiveOperationException, wrapped in IllegalStateException.
 */
package com.quadaren.hotmale;

import android.location.Location;

import com.quadaren.hotmale.server.StubServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host's part around every Robolectric test (registered in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 * Robolectric calls onSetupApplicationState before it creates MainApplication for a test.
 * The first call starts the server replacement on 127.0.0.1 and points the app's three URL
 * settings at it, before any app class reads them. Every call then gives the test a new process:
 * the app's process-wide state (its statics) starts as in a process that has just been launched,
 * the previous test's services are stopped and its chat socket closed, so tests do not depend on
 * their order.
 */
public class TestProcess implements TestEnvironmentLifecyclePlugin {

    /**
     * Created lazily by server() and kept for the rest of the JVM; nothing in this class stops it.
     */
    private static StubServer server;

    /**
     * The server replacement, one for the test JVM's Robolectric sandbox.
     */
    public static synchronized StubServer server() {
        // The method is synchronized, so only one server is started; the three properties are
        // written right after it starts, and the photo address gets the "userphotos/" path
        // appended.
        if (server == null) {
            server = new StubServer().start();
            System.setProperty("hotmale.api.url", server.getApiBaseUrl());
            System.setProperty("hotmale.chat.url", server.getChatUrl());
            System.setProperty("hotmale.photo.url", server.getPhotoBaseUrl() + "userphotos/");
        }
        return server;
    }

    @Override
    public void onSetupApplicationState() {
        // After the first test this only returns the running server.
        server();
        try {
            newProcess();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Services and sockets are shut down first, while their static fields still point at them; the
     * clear calls further down null those fields and would lose the references.
     */
    private static void newProcess() throws ReflectiveOperationException {
        for (String service : new String[]{"com.quadaren.hotmale.services.LocationService",
                "com.quadaren.hotmale.services.main_service.MainService"}) {
            Object instance = get(service, "instance");
            if (instance != null) {
                try {
                    // onDestroy is looked up as a public method of the runtime class. An exception
                    // thrown inside it is printed rather than rethrown, so one failing teardown
                    // does not stop the rest of the reset.
                    instance.getClass().getMethod("onDestroy").invoke(instance);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    e.getCause().printStackTrace();
                }
            }
        }
        // The loop variable is the field name, and the holding class is chosen from it:
        // SocketManager.instance and MainApplication.chatSession; each non-null one is
        // disconnected.
        for (String holder : new String[]{"instance", "chatSession"}) {
            Object socket = get(holder.equals("instance") ? "com.quadaren.hotmale.socket.SocketManager"
                    : "com.quadaren.hotmale.MainApplication", holder);
            if (socket != null) {
                socket.getClass().getMethod("disconnect").invoke(socket);
            }
        }

        // socket.io keeps one connection manager per address for the process: a new process has none.
        ((Map<?, ?>) get("io.socket.client.IO", "managers")).clear();
        // MainApplication keeps instance and TAG. Every other static, chatSession included, goes
        // back to its default, and loginSessionId is then given a non-null value.
        clear("com.quadaren.hotmale.MainApplication", "instance", "TAG");
        set("com.quadaren.hotmale.MainApplication", "loginSessionId", "");
        // Each clear runs before the set calls on the same class, since clearing afterwards would
        // wipe the values just written; fresh objects mean no map or location carries over between
        // tests.
        clear("com.quadaren.hotmale.services.main_service.MainService");
        set("com.quadaren.hotmale.services.main_service.MainService", "pendingPushMessages", new HashMap<>());
        set("com.quadaren.hotmale.services.main_service.MainService", "lastLocation", new Location(""));
        // The intervals go back to five minutes, the fast one to half that: 300000 and 150000 ms.
        // LocationHelper is not cleared, only its minUpdateInterval is set.
        clear("com.quadaren.hotmale.services.LocationService");
        set("com.quadaren.hotmale.services.LocationService", "intervalMillis", TimeUnit.MINUTES.toMillis(5));
        set("com.quadaren.hotmale.services.LocationService", "fastIntervalMillis", TimeUnit.MINUTES.toMillis(5) / 2);
        set("com.quadaren.hotmale.services.utils.LocationHelper", "minUpdateInterval", TimeUnit.MINUTES.toMillis(5));
        clear("com.quadaren.hotmale.socket.SocketManager");
        clear("com.quadaren.hotmale.MainActivity");
        clear("com.quadaren.hotmale.ConnectivityHelper");
        clear("com.quadaren.hotmale.http.ApiClientFactory");
        // A snackbar left showing by an earlier test would hold back every later one.
        set("android.support.design.widget.SnackbarManager", "snackbarManager", null);
    }

    /**
     * getDeclaredField finds a field of any access level declared in that class itself, not an
     * inherited one; Class.forName also initializes the class if it was not yet.
     */
    private static Field field(String className, String name) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Passing null as the instance is valid only for static fields.
     */
    private static Object get(String className, String name) throws ReflectiveOperationException {
        return field(className, name).get(null);
    }

    private static void set(String className, String name, Object value) throws ReflectiveOperationException {
        field(className, name).set(null, value);
    }

    /**
     * Every static, non-final field back to null, zero or false, except those named.
     */
    private static void clear(String className, String... keep) throws ReflectiveOperationException {
        // The label lets a match in the keep list skip straight to the next field.
        fields:
        for (Field field : Class.forName(className).getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Final and synthetic fields are left untouched.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                continue;
            }
            for (String name : keep) {
                if (name.equals(field.getName())) {
                    continue fields;
                }
            }
            field.setAccessible(true);
            Class<?> type = field.getType();
            // Only boolean, int and long primitives are reset; other primitive fields such as
            // double keep their values, and every reference field becomes null.
            if (type == boolean.class) {
                field.setBoolean(null, false);
            } else if (type == int.class) {
                field.setInt(null, 0);
            } else if (type == long.class) {
                field.setLong(null, 0L);
            } else if (!type.isPrimitive()) {
                field.set(null, null);
            }
        }
    }
}
