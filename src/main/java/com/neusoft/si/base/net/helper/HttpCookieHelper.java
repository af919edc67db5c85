/*
 * Creates cookies and renders them as Cookie header text: a single cookie becomes name=value, and
 * a list is joined with "; ".
 */
package com.neusoft.si.base.net.helper;

import java.net.HttpCookie;
import java.util.List;

/**
 * HttpCookie与请求头Cookie之间的转换
 */
public class HttpCookieHelper {

    public static HttpCookie genCookie(String name, String value, String domain) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        // Version 0 marks an old-style cookie, and path "/" makes it match every path on the
        // domain.
        cookie.setVersion(0);
        return cookie;
    }

    public static StringBuilder parseHttpCookie2HeadersStr(HttpCookie cookie) {
        StringBuilder sb = new StringBuilder();
        // A null cookie yields an empty builder.
        if (cookie != null) {
            sb.append(cookie.getName()).append("=").append(cookie.getValue());
        }
        return sb;
    }

    public static String parseHttpCookies2HeadersStr(List<HttpCookie> cookies) {
        // A null or empty list gives null rather than an empty string, so callers can tell that
        // there is no header to send.
        if (cookies == null || cookies.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Example: cookies a=1 and b=2 produce "a=1; b=2"; attributes such as domain and path are
        // not written.
        for (HttpCookie cookie : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(parseHttpCookie2HeadersStr(cookie));
        }
        return sb.toString();
    }
}
