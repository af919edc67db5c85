/*
 * A smaller counterpart of Retry2Handler, typed on com.squareup.okhttp classes and offering only
 * body decryption and token refresh, so an implementation of one interface cannot serve the other.
 */
package com.neusoft.si.base.net.interceptor;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * okhttp2拦截器的处理（BaseRetryInterceptor的子类实现）
 */
public interface RetryHandler {

    void decryptBody(Response response);

    /**
     * 403时刷新token后重发，返回新的结果
     */
    Response refreshToken(Request request, Response response, Interceptor.Chain chain) throws IOException;
}
