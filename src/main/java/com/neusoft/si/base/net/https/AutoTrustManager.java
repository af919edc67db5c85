/*
 * Forwards each X509TrustManager call unchanged to the wrapped manager, so whether a chain is
 * accepted or rejected depends entirely on it.
 */
package com.neusoft.si.base.net.https;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 包装系统（或指定证书）的X509TrustManager，服务端证书交给它校验
 */
public class AutoTrustManager implements X509TrustManager {
    private final X509TrustManager defaultTrustManager;

    /**
     * A null argument is stored as is, and the first check on it then throws a
     * NullPointerException.
     */
    public AutoTrustManager(X509TrustManager defaultTrustManager) {
        this.defaultTrustManager = defaultTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the wrapped manager propagates and rejects the server chain.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
