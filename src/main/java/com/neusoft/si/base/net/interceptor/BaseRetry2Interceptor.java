/*
 * Adds a fixed cookie, plus any extra headers a subclass supplies, to every outgoing okhttp3
 * request, then passes it down the chain. Hook methods run at set points: before sending, on an
 * IOException (which is then rethrown), and after the response arrives. When enCrypt is set,
 * decryptBody is called on the response. A 403 response leads to one call to refreshToken, whose
 * result replaces the response. The shared first flag, guarded by the instance lock, makes sure
 * only one refresh runs at a time.
 */
package com.neusoft.si.base.net.interceptor;

import com.neusoft.si.base.net.helper.HttpCookieHelper;

import java.io.IOException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp3 的 session处理
 */
public abstract class BaseRetry2Interceptor implements Interceptor, Retry2Handler {

    private static final String COOKIEHEADER = "Cookie";

    /**
     * 是否需要加密
     */
    private boolean enCrypt = false;
    private CookieStore cookieStore;
    private HttpCookie httpCookie;

    /**
     * True when no refresh is running; every constructor sets it, and intercept clears it only for
     * the length of one refreshToken call.
     */
    private boolean first;
    /**
     * 使用cookie管理session处理添加需要的header值，例如Token，ClientID什么的
     */
    protected Map<String, String> headerValueMap;

    public BaseRetry2Interceptor(String name, String value, String domain) {
        this.httpCookie = HttpCookieHelper.genCookie(name, value, domain);
        first = true;
    }


    public BaseRetry2Interceptor(HttpCookie httpCookie) {
        this.httpCookie = httpCookie;
        first = true;
    }

    public BaseRetry2Interceptor(boolean enCrypt, String name, String value, String domain) {
        this.enCrypt = enCrypt;
        this.httpCookie = HttpCookieHelper.genCookie(name, value, domain);
        first = true;
    }

    public BaseRetry2Interceptor(boolean enCrypt, HttpCookie httpCookie) {
        this.enCrypt = enCrypt;
        this.httpCookie = httpCookie;
        first = true;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Without a cookie the request passes on unchanged, and the extra header map is never
        // asked for.
        if (null != httpCookie) {
            Request.Builder requestBuilder = request.newBuilder();
            // addHeader appends rather than replaces, so any Cookie header already on the request
            // stays beside this one.
            requestBuilder.addHeader(COOKIEHEADER, HttpCookieHelper.parseHttpCookie2HeadersStr(httpCookie).toString());
            //获取其他http头信息
            headerValueMap = injectHeaderValueMap();
            if (null != headerValueMap) {
                Iterator<Map.Entry<String, String>> entryIterator = headerValueMap.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, String> entry = entryIterator.next();
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            request = requestBuilder.build();
        }

        // Interceptors are notified before your request is about to be sent to the server.
        beforeRequstSend(request);

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException ioe) {
            // The hook sees the request with the added headers, and the same exception is rethrown
            // so callers still see the failure.
            onIOException(ioe, request);
            throw ioe;
        }

        // Interceptors are notified once a response has been resolved.
        afterRsponseReceived(response);

        if (enCrypt) {
            decryptBody(response);
        }

        boolean retry;
        synchronized (this) {
            // The check and the clear happen in one locked step, so when several threads get a 403
            // at once only one refreshes and the others return their 403.
            retry = first && response.code() == 403;
            if (retry) {
                first = false;
            }
        }
        if (retry) {
            //session过期，只重新获取一次
            try {
                response = refreshToken(request, response, chain);
            } finally {
                synchronized (this) {
                    // Reset in finally so a refresh that throws does not turn off retrying for
                    // every later 403.
                    first = true;
                }
            }
        }
        return response;
    }

}
