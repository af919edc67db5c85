/*
 * Supplies the hooks that the base retry interceptor calls around each OkHttp request. The send,
 * receive, decrypt and IO-error hooks do nothing, and injectHeaderValueMap returns null. When a
 * token refresh is asked for, a synthetic failure response is returned instead of sending a new
 * request.
 */
package com.neusoft.gopayyt.jtjWeb.adapter;

import android.content.Context;

import com.neusoft.si.base.net.interceptor.BaseRetry2Interceptor;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ISRetryInterceptor extends BaseRetry2Interceptor {

    private Context context;

    private HttpCookie httpCookie;

    private static final String COOKIEHEADER = "Cookie";

    public ISRetryInterceptor(Context context, HttpCookie cookie) {
        super(cookie);
        this.context = context;
        this.httpCookie = cookie;
    }

    @Override
    public void beforeRequstSend(Request request) {

    }

    @Override
    public void decryptBody(Response response) {

    }

    @Override
    public void afterRsponseReceived(Response response) {

    }

    /**
     * 需要对header进行携带的参数
     * @return
     */
    @Override
    public Map<String, String> injectHeaderValueMap() {
        return null;
    }

    /**
     * RefreshToken时调用的函数
     * @param request
     * @param response
     * @param chain
     * @throws IOException
     */

    @Override
    public Response refreshToken(Request request, Response response, Interceptor.Chain chain) throws IOException {
        // Builds a copy of the received response with status 858 and message ERROR_REFRESH_TOKEN,
        // so callers see this fixed code rather than a retried call.
        return response.newBuilder().code(858).message("ERROR_REFRESH_TOKEN").build();
    }

    @Override
    public void onIOException(IOException e, Request request) {

    }
}
