/*
 * Robolectric test that expects PersistentCookieStore to keep cookies in app storage across
 * instances. A second cookie with the same name, domain and path replaces the first, another path
 * on the same host finds it, and removeAll empties what a fresh store loads.
 */
package com.quadaren.hotmale.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentCookieStoreTest {

    @Test
    public void sessionCookieOutlivesTheStoreIsReplacedByNameAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        URI uri = new URI("http://127.0.0.1:8080/v3.1/android/api/login");
        HttpCookie cookie = new HttpCookie("fridae_login", "first");
        cookie.setPath("/");
        cookie.setDomain("127.0.0.1");
        // Each add goes through a new store, so the later reads pass only if add writes the cookie
        // to storage rather than keeping it in memory.
        new PersistentCookieStore(context).add(uri, cookie);
        HttpCookie newer = new HttpCookie("fridae_login", "second");
        newer.setPath("/");
        newer.setDomain("127.0.0.1");
        new PersistentCookieStore(context).add(uri, newer);

        PersistentCookieStore reopened = new PersistentCookieStore(context);
        // This path differs from the login path, so matching must accept it under the cookie's
        // path of /.
        List<HttpCookie> cookies = reopened.get(new URI("http://127.0.0.1:8080/v3.1/android/api/user/profile"));
        assertEquals(1, cookies.size());
        assertEquals("second", cookies.get(0).getValue());

        reopened.removeAll();
        // A fresh instance does the check, so removeAll has to clear what is stored as well as any
        // in-memory list.
        assertTrue(new PersistentCookieStore(context).getCookies().isEmpty());
    }
}
