/*
 * Adds cookies to each request on the older com.squareup.okhttp client, decrypts the response when
 * enCrypt is set, and on a 403 calls refreshToken once. Cookies can come from three sources. A
 * CookieStore is queried for the current request URI on every call. A fixed list is used as given.
 * A single cookie is wrapped into a list on first use. The first flag works as in the okhttp3
 * variant, with the same instance lock and finally reset. Unlike that variant, it has no hooks for
 * before-send, after-response or IOException.
 */
package com.neusoft.si.base.net.interceptor;

import com.neusoft.si.base.net.helper.HttpCookieHelper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class BaseRetryInterceptor implements Interceptor, RetryHandler {

    private static final String COOKIEHEADER = "Cookie";

    /**
     * 是否需要加密
     */
    private boolean enCrypt = false;
    /**
     * 使用cookie管理session，需要传递cookiestore
     */
    private CookieStore cookieStore;
    /**
     * Kept across calls; when cookieStore is set, this list is replaced on every call by the
     * store's cookies for the current request URI.
     */
    private List<HttpCookie> httpCookies;
    private HttpCookie httpCookie;

    private boolean first;

    public BaseRetryInterceptor(String name, String value, String domain) {
        this.httpCookies = new ArrayList<>();
        httpCookies.add(HttpCookieHelper.genCookie(name, value, domain));
        first = true;
    }

    @Deprecated
    public BaseRetryInterceptor(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        first = true;
    }

    public BaseRetryInterceptor(HttpCookie httpCookie) {
        this.httpCookie = httpCookie;
        first = true;
    }

    public BaseRetryInterceptor(List<HttpCookie> httpCookies) {
        this.httpCookies = httpCookies;
        first = true;
    }

    public BaseRetryInterceptor(boolean enCrypt, String name, String value, String domain) {
        this.enCrypt = enCrypt;
        this.httpCookies = new ArrayList<>();
        httpCookies.add(HttpCookieHelper.genCookie(name, value, domain));
        first = true;
    }

    @Deprecated
    public BaseRetryInterceptor(boolean enCrypt, CookieStore cookieStore) {
        this.enCrypt = enCrypt;
        this.cookieStore = cookieStore;
        first = true;
    }

    public BaseRetryInterceptor(boolean enCrypt, HttpCookie httpCookie) {
        this.enCrypt = enCrypt;
        this.httpCookie = httpCookie;
        first = true;
    }

    public BaseRetryInterceptor(boolean enCrypt, List<HttpCookie> httpCookies) {
        this.enCrypt = enCrypt;
        this.httpCookies = httpCookies;
        first = true;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // A store takes precedence, so a list or single cookie given alongside it is ignored.
        if (null != cookieStore) {
            httpCookies = cookieStore.get(originalRequest.uri());
        } else if (null == httpCookies && null != httpCookie) {
            httpCookies = new ArrayList<>();
            httpCookies.add(httpCookie);
        }

        if (null != httpCookies) {
            Request.Builder requestBuilder = originalRequest.newBuilder();
            String cookie = HttpCookieHelper.parseHttpCookies2HeadersStr(httpCookies);
            // Whenever a list exists the request always gets a Cookie header, left empty when the
            // helper returns null.
            if (null != cookie) {
                requestBuilder.addHeader(COOKIEHEADER, cookie);
            } else {
                requestBuilder.addHeader(COOKIEHEADER, "");
            }
            originalRequest = requestBuilder.build();
        }

        // There is no IOException hook here, so a failed call propagates straight to the caller.
        Response response = chain.proceed(originalRequest);

        if (enCrypt) {
            decryptBody(response);
        }

        boolean retry;
        synchronized (this) {
            // Checking and clearing under the lock lets only one of several concurrent 403
            // responses start a refresh, while the rest return as they are.
            retry = first && response.code() == 403;
            if (retry) {
                first = false;
            }
        }
        if (retry) {
            //session过期，只重新获取一次
            try {
                // Receives the request with the cookie added; whatever it returns becomes the
                // result.
                response = refreshToken(originalRequest, response, chain);
            } finally {
                synchronized (this) {
                    // Reset even when refreshToken throws, so later 403 responses can still
                    // trigger a refresh.
                    first = true;
                }
            }
        }
        return response;
    }

}
