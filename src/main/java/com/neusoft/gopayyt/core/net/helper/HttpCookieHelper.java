package com.neusoft.gopayyt.core.net.helper;

import java.net.HttpCookie;
import java.net.URI;

/**
 * Builds the cookies the app keeps for its servers.
 */
public class HttpCookieHelper {

    /**
     * A plain (version 0) cookie for the whole host of the given server address, sent as
     * "name=value".
     */
    public static HttpCookie genCookie(URI uri, String name, String value) {
        HttpCookie cookie = new HttpCookie(name, value);
        // The domain is the bare host, so PersistentCookieStore files the cookie under that host.
        cookie.setDomain(uri.getHost());
        // Path "/" sends the cookie with every request to that host.
        cookie.setPath("/");
        cookie.setVersion(0);
        return cookie;
    }
}
