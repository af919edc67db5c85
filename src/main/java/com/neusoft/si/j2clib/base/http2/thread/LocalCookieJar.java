/*
 * In-memory okhttp cookie store. saveFromResponse records cookies, and loadForRequest returns the
 * unexpired ones that match the URL while pruning expired ones. Both methods lock on the jar.
 */
package com.neusoft.si.j2clib.base.http2.thread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 内存中的cookie：保存响应设置的cookie，并在之后的请求中带上匹配的cookie
 */
public class LocalCookieJar implements CookieJar {
    /**
     * The key is domain + path + "|" + name, for example "example.com/|sid". A newer cookie with
     * the same key replaces the older one.
     */
    private final Map<String, Cookie> cookies = new HashMap<String, Cookie>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookieList) {
        for (Cookie cookie : cookieList) {
            cookies.put(cookie.domain() + cookie.path() + "|" + cookie.name(), cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next().getValue();
            // Expired entries are removed through the iterator, which avoids
            // ConcurrentModificationException. Nothing is kept after the process ends.
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
