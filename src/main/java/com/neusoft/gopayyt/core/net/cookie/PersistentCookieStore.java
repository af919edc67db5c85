/*
 * Implements java.net.CookieStore on a private SharedPreferences file. add stores each cookie as
 * JSON text under the key "host|name" and replaces an earlier cookie with the same key. The JSON
 * holds an absolute end time, which decode turns back into a remaining max-age. get returns
 * cookies whose host and path match the request; it deletes expired entries as it goes. All
 * methods lock on the instance and write with commit, so each change is on disk before the call
 * returns. Separate instances share the file but not the lock.
 */
package com.neusoft.gopayyt.core.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A cookie store kept in SharedPreferences: one entry per host and cookie name. Every call reads
 * and writes the preferences, so each new instance sees the cookies (e.g. the login token) that
 * another instance saved, also after the app restarts.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    /** Key separator between the host and the cookie name. */
    private static final String SEP = "|";

    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // The key uses the cookie's own domain when it has one and the request host otherwise;
        // e.g. a cookie named token with no domain is stored under "<request host>|token".
        String host = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
        // A max-age of -1 (a session cookie) is stored with no end time, so it is kept across
        // restarts.
        if (cookie.getMaxAge() == 0) {
            // A cookie that ends now removes the stored one.
            cookiePrefs.edit().remove(host + SEP + cookie.getName()).commit();
            return;
        }
        cookiePrefs.edit().putString(host + SEP + cookie.getName(), encode(cookie)).commit();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        String host = uri.getHost();
        String path = uri.getPath();
        // An empty path counts as "/", so cookies with path "/" match a bare host address.
        if (path == null || path.length() == 0) {
            path = "/";
        }
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            String key = entry.getKey();
            // The host is the text before the first "|", so a cookie name that contains "|" still
            // keeps its host intact.
            String cookieHost = key.substring(0, key.indexOf(SEP));
            HttpCookie cookie = decode((String) entry.getValue());
            // An entry that cannot be decoded is skipped but left in storage.
            if (cookie == null) {
                continue;
            }
            if (isExpired((String) entry.getValue())) {
                // Only get deletes expired entries; getCookies just leaves them out.
                cookiePrefs.edit().remove(key).commit();
                continue;
            }
            // A stored domain matches either the same host, ignoring case, or under HttpCookie's
            // domain rules; e.g. ".b.c" matches the host "a.b.c".
            boolean hostMatches = cookieHost.equalsIgnoreCase(host)
                    || HttpCookie.domainMatches(cookieHost, host);
            // A cookie with no path matches every path; otherwise the request path must start with
            // it, e.g. "/api" matches "/api/login".
            boolean pathMatches = cookie.getPath() == null || path.startsWith(cookie.getPath());
            if (hostMatches && pathMatches) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        // Returns every unexpired cookie whatever its host, and deletes nothing.
        for (Object value : cookiePrefs.getAll().values()) {
            HttpCookie cookie = decode((String) value);
            if (cookie != null && !isExpired((String) value)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<URI>();
        for (String key : cookiePrefs.getAll().keySet()) {
            try {
                // Each URI is built from the host part of a key with the http scheme; hosts that
                // several cookies share appear only once.
                URI uri = new URI("http", key.substring(0, key.indexOf(SEP)), null, null);
                if (!result.contains(uri)) {
                    result.add(uri);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The key is built as in add, so a cookie can only be removed with the same domain, or the
        // same request host, that was used to add it.
        String host = cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
        String key = host + SEP + cookie.getName();
        if (!cookiePrefs.contains(key)) {
            return false;
        }
        cookiePrefs.edit().remove(key).commit();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        // Reports whether anything was stored before clearing; expired entries count as stored.
        boolean hadCookies = !cookiePrefs.getAll().isEmpty();
        cookiePrefs.edit().clear().commit();
        return hadCookies;
    }

    private static String encode(HttpCookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("version", cookie.getVersion());
            json.put("secure", cookie.getSecure());
            json.put("httpOnly", cookie.isHttpOnly());
            // decode does not read maxAge; it rebuilds the age from the expiry field.
            json.put("maxAge", cookie.getMaxAge());
            // The end time is kept as a clock time: HttpCookie only counts its age from its own
            // creation in this process.
            json.put("expiry", cookie.getMaxAge() < 0 ? -1L
                    : System.currentTimeMillis() + cookie.getMaxAge() * 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static HttpCookie decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing name makes the whole entry unreadable, and decode returns null; a missing
            // value reads as "".
            HttpCookie cookie = new HttpCookie(json.getString("name"), json.optString("value", ""));
            // org.json drops a key whose value is null when putting, so a cookie saved without a
            // domain or path comes back without one.
            if (json.has("domain")) {
                cookie.setDomain(json.getString("domain"));
            }
            if (json.has("path")) {
                cookie.setPath(json.getString("path"));
            }
            cookie.setVersion(json.optInt("version", 0));
            cookie.setSecure(json.optBoolean("secure", false));
            cookie.setHttpOnly(json.optBoolean("httpOnly", false));
            long expiry = json.optLong("expiry", -1L);
            if (expiry >= 0) {
                // The remaining time is rounded down to whole seconds and never goes below 0; e.g.
                // an expiry 90,500 ms from now gives max-age 90. A session cookie keeps
                // HttpCookie's default age.
                cookie.setMaxAge(Math.max(0L, (expiry - System.currentTimeMillis()) / 1000L));
            }
            return cookie;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isExpired(String text) {
        try {
            long expiry = new JSONObject(text).optLong("expiry", -1L);
            // An expiry equal to the current time already counts as expired; -1 never expires.
            return expiry >= 0 && expiry <= System.currentTimeMillis();
        } catch (JSONException e) {
            // Text that is not JSON counts as expired.
            return true;
        }
    }
}
