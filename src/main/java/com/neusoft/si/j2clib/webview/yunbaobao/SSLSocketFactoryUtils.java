/*
 * Builds TLS objects for HTTPS clients: a socket factory whose TLS context trusts what the
 * platform's default trust manager accepts, and a hostname verifier that hands each check to the
 * default one. Both factory methods swallow any exception and return null, so callers must check
 * the result before use.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * @Filename SSLSocketFactoryUtils
 * @Description 处理https证书校验
 */

public class SSLSocketFactoryUtils {

    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered; the random source
            // seeds the TLS handshake.
            sc.init(null, new TrustManager[]{
                    createTrustAllManager()
            }, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {

        }
        return ssfFactory;
    }


    public static X509TrustManager createTrustAllManager() {
        X509TrustManager trustManager = null;
        try {
            // Use the platform's default trust manager, which validates certificate chains
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
            // Keeps the first X509TrustManager found; if there is none, the result stays null.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return trustManager;
    }
    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Hostname checks match those of a plain HttpsURLConnection, because each call goes to
            // the platform default verifier.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
