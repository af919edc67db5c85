/*
 * A set of hooks for an okhttp3 interceptor: callbacks around sending and receiving, body
 * decryption, extra headers, token refresh with resend, and IO errors.
 */
package com.neusoft.si.base.net.interceptor;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp3拦截器各阶段的处理（BaseRetry2Interceptor的子类实现）
 */
public interface Retry2Handler {

    void beforeRequstSend(Request request);

    void afterRsponseReceived(Response response);

    void decryptBody(Response response);

    /**
     * 需要在header中携带的参数
     */
    Map<String, String> injectHeaderValueMap();

    /**
     * 403时刷新token后重发，返回新的结果
     */
    Response refreshToken(Request request, Response response, Interceptor.Chain chain) throws IOException;

    /**
     * Receives the failed request together with its IOException.
     */
    void onIOException(IOException e, Request request);
}
