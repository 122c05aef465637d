/*
 * Implements java.net.CookieStore with an in-memory map from normalized address to cookie set. The
 * map is mirrored into the private preferences file hotCookies as one
 * SerializableHttpCookie-encoded string per cookie, keyed by address and cookie name. The
 * constructor loads all entries; add, remove, removeAll and the expiry purge during lookups write
 * changes through with apply. A null context skips loading and leaves both fields unset.
 */
package com.quadaren.hotmale.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersistentCookieStore
        implements CookieStore {

    private static final String TAG = PersistentCookieStore.class.getSimpleName();

    /**
     * Keys are the addresses built by normalizeUri from scheme, domain and path.
     */
    private Map<URI, Set<HttpCookie>> cookieMap;
    private SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences("hotCookies", Context.MODE_PRIVATE);
            loadCookies();
        }
    }

    private void loadCookies() {
        cookieMap = new HashMap<URI, Set<HttpCookie>>();

        Map<?, ?> all = prefs.getAll();

        for (Map.Entry<?, ?> entry : all.entrySet()) {
            // Keys are stored as "<uri>|<cookie name>"
            String[] uriAndName = ((String) entry.getKey()).split("\\|", 2);

            // An address that fails to parse is logged and its entry skipped.
            try {
                URI uri = new URI(uriAndName[0]);
                String encodedCookie = (String) entry.getValue();

                HttpCookie cookie = (new SerializableHttpCookie()).decode(encodedCookie);
                Set<HttpCookie> targetCookies = cookieMap.get(uri);
                if (targetCookies == null) {
                    targetCookies = new HashSet<HttpCookie>();
                    cookieMap.put(uri, targetCookies);
                }

                targetCookies.add(cookie);
            } catch (URISyntaxException e) {
                Log.w(TAG, e);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        uri = normalizeUri(uri, cookie);

        Set<HttpCookie> currentCookies = cookieMap.get(uri);
        if (currentCookies == null) {
            currentCookies = new HashSet<HttpCookie>();
            cookieMap.put(uri, currentCookies);
        }

        // HttpCookie equality covers name, domain and path but not value, so add alone would keep
        // the old instance; removing first lets the new value replace it.
        currentCookies.remove(cookie);
        currentCookies.add(cookie);

        saveCookie(uri, cookie);
    }

    /**
     * Without a cookie domain the request address is returned unchanged. Otherwise the address is
     * rebuilt from the request scheme (http if absent), the domain minus a leading dot and the
     * cookie path (/ if absent), which drops port and query. On a parse failure the original
     * address is kept.
     */
    private static URI normalizeUri(URI uri, HttpCookie cookie) {
        if (cookie.getDomain() != null) {
            String domain = cookie.getDomain();
            domain = (domain.charAt(0) == '.' ? domain.substring(1) : domain);

            try {
                uri = new URI((uri.getScheme() == null ? "http" : uri.getScheme()), domain, (cookie.getPath() == null ? "/" : cookie.getPath()), null);
            } catch (URISyntaxException e) {
                Log.w(TAG, e);
            }
        }
        return uri;
    }

    private void saveCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(uri.toString() + "|" + cookie.getName(), (new SerializableHttpCookie()).encode(cookie));

        editor.apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return getCookiesFor(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        // A LinkedHashSet removes duplicates and keeps first-seen order, since a lookup for one
        // key also collects cookies from other keys whose host and path match it.
        Set<HttpCookie> targetCookies = new LinkedHashSet<HttpCookie>();
        for (URI uri : cookieMap.keySet()) {
            targetCookies.addAll(getCookiesFor(uri));
        }
        return new ArrayList<HttpCookie>(targetCookies);
    }

    /**
     * Collects cookies whose stored host and path match the request, then drops expired ones from
     * the result, the store and the preferences.
     */
    private List<HttpCookie> getCookiesFor(URI uri) {
        List<HttpCookie> targetCookies = new ArrayList<HttpCookie>();

        if (cookieMap != null) {
            for (URI cookieUri : cookieMap.keySet()) {
                if (domainMatches(cookieUri.getHost(), uri.getHost()) && pathMatches(cookieUri.getPath(), uri.getPath())) {
                    targetCookies.addAll(cookieMap.get(cookieUri));
                }
            }
        }

        // Expired cookies are pulled from the result here and then purged from memory and
        // preferences, so each lookup also cleans the store.
        if (!targetCookies.isEmpty()) {
            List<HttpCookie> expiredCookies = new ArrayList<HttpCookie>();
            Iterator<HttpCookie> iterator = targetCookies.iterator();
            while (iterator.hasNext()) {
                HttpCookie cookie = iterator.next();
                if (cookie.hasExpired()) {
                    expiredCookies.add(cookie);
                    iterator.remove();
                }
            }

            if (!expiredCookies.isEmpty()) {
                removeExpired(expiredCookies);
            }
        }

        return targetCookies;
    }

    private boolean domainMatches(String domain, String host) {
        // Example: domain example.com matches hosts example.com and a.example.com, but not
        // badexample.com, because the suffix must begin with a dot.
        return (host.equals(domain) || host.endsWith("." + domain));
    }

    private boolean pathMatches(String path, String requestPath) {
        // Example with path /app: /app and /app/x match, but /apple does not; with path /app/, any
        // request path starting with /app/ matches. Equality is tested first, so the substring in
        // the last test is never empty.
        return (requestPath.equals(path) || requestPath.startsWith(path) && path.charAt(path.length() - 1) == '/' || requestPath.startsWith(path) && requestPath.substring(path.length()).charAt(0) == '/');
    }

    private void removeExpired(List<HttpCookie> expiredCookies) {
        SharedPreferences.Editor editor = prefs.edit();

        // Each cookie is removed under the key it is stored at, not the request's address.
        for (HttpCookie cookie : expiredCookies) {
            for (Map.Entry<URI, Set<HttpCookie>> stored : cookieMap.entrySet()) {
                if (stored.getValue().remove(cookie)) {
                    editor.remove(stored.getKey().toString() + "|" + cookie.getName());
                }
            }
        }

        editor.apply();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return new ArrayList<URI>(cookieMap.keySet());
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The address is used as given, not normalized as in add, so only a key as returned by
        // getURIs finds the stored set.
        Set<HttpCookie> targetCookies = cookieMap.get(uri);

        boolean cookieRemoved = (targetCookies != null && targetCookies.remove(cookie));

        if (cookieRemoved) {
            deleteCookie(uri, cookie);
        }

        return cookieRemoved;
    }

    private void deleteCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(uri.toString() + "|" + cookie.getName());

        editor.apply();
    }

    @Override
    public synchronized boolean removeAll() {
        cookieMap.clear();
        clearPrefs();
        return true;
    }

    private void clearPrefs() {
        prefs.edit().clear().apply();
    }

}
