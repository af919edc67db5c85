/*
 * Configures com.squareup.okhttp clients for each server URL from JSON connection settings held in
 * an Android string-array resource. init decodes every entry into an HttpsConfigInfo and, for
 * HTTPS entries, loads the named asset certificate into a new KeyStore attached to that entry. The
 * entries are kept in a static map keyed by URL. build creates a client, sets its timeouts and
 * retry flag through setters, and for HTTPS entries applies hostname handling and an
 * SSLSocketFactory chosen by the entry's flags. init must run, directly or through the
 * two-argument getInstance, before getInstance() or any instance method.
 */
package com.neusoft.si.base.net.https;

import android.content.Context;

import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.si.base.core.utils.LogUtil;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * okhttp的https设置
 */
@Deprecated
public class HttpsConnectManager {

    /**
     * Maps each entry's exact url to its settings; duplicates keep the last entry read, and each
     * init call replaces the whole map.
     */
    private static Map<String, HttpsConfigInfo> httpsConfigInfos;
    private static HttpsConnectManager instance;

    /**
     * Runs init only while no instance exists; later context and config arguments have no effect.
     */
    public static HttpsConnectManager getInstance(Context context, int config) {
        if (null == instance) {
            init(context, config);
        }
        return instance;
    }

    /**
     * Throws an Exception until init has been called.
     */
    public static HttpsConnectManager getInstance() throws Exception {
        if (null == instance) {
            throw new Exception("没有初始化HttpsConnectManager");
        }
        return instance;
    }

    public static void init(Context context, int config) {
        httpsConfigInfos = new HashMap<>();
        // Each string in the config array resource is decoded as one JSON object.
        String[] connects = context.getResources().getStringArray(config);
        for (String c : connects) {
            try {
                HttpsConfigInfo configInfo = JsonUtil.decode(c, HttpsConfigInfo.class);
                // Only HTTPS entries get a KeyStore; HTTP entries are stored as decoded.
                if (configInfo.isHttps()) {
                    // 获取证书生成类
                    CertificateFactory cf = CertificateFactory.getInstance(configInfo.getCertType(), "BC");
                    // 通过证书工厂得到证书对象
                    KeyStore keyStore = KeyStore.getInstance(configInfo.getKeystoreType());
                    // load(null) sets up an empty store, which setCertificateEntry requires,
                    // otherwise it throws KeyStoreException.
                    keyStore.load(null);
                    // The certificate file is read from the app's assets by the name in the entry.
                    InputStream inputStream = context.getAssets().open(configInfo.getCertFile());
                    Certificate certificate = cf.generateCertificate(inputStream);
                    // The url doubles as the certificate alias in this store, which holds only
                    // this entry.
                    keyStore.setCertificateEntry(configInfo.getUrl(), certificate);
                    configInfo.setKeyStore(keyStore);
                }
                httpsConfigInfos.put(configInfo.getUrl(), configInfo);
            } catch (Exception e) {
                // A failure anywhere in decoding or certificate loading logs the message and drops
                // only this entry, because put is skipped.
                LogUtil.e(HttpsConnectManager.class, e.getMessage());
            }
        }
        // The instance is created after the loop whether or not any entry loaded.
        instance = new HttpsConnectManager();
    }

    /**
     * 获取单个，通过Url
     */
    public OkHttpClient build(String url) {
        // An unknown url yields null here and a NullPointerException on the next line.
        HttpsConfigInfo configInfo = httpsConfigInfos.get(url);

        // A new client is made on every call, so these settings apply only to the returned client.
        OkHttpClient okHttpClient1 = new OkHttpClient();

        // The same value sets connect, write and read timeouts in seconds; for example, timeOut 15
        // gives 15 s for all three.
        okHttpClient1.setConnectTimeout(configInfo.getTimeOut(), TimeUnit.SECONDS);
        okHttpClient1.setWriteTimeout(configInfo.getTimeOut(), TimeUnit.SECONDS);
        okHttpClient1.setReadTimeout(configInfo.getTimeOut(), TimeUnit.SECONDS);
        // 设置失败重连
        okHttpClient1.setRetryOnConnectionFailure(true);

        // Only HTTPS entries change hostname handling or the socket factory.
        if (configInfo.isHttps()) {
            if (!configInfo.isVerifyHostName()) {
                //不验证主机名
                okHttpClient1.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return true;
                    }
                });
            }
            SSLSocketFactory factory;
            if (!configInfo.isVerifyCert()) {
                //不验证证书 忽略证书
                factory = initHttpsTrustAll(configInfo);
            } else {
                factory = initHttpsTrustExist(configInfo);
            }
            // When factory setup failed and returned null, the client keeps its default socket
            // factory.
            if (factory != null) {
                okHttpClient1.setSslSocketFactory(factory);
            }
        }

        // The client itself is returned, already configured, rather than a builder.
        return okHttpClient1;
    }

    /**
     * Throws NullPointerException when url was never stored by init.
     */
    public boolean isHttps(String url) {
        return httpsConfigInfos.get(url).isHttps();
    }

    /**
     * 使用sslType 加密类型，忽略证书
     */
    private SSLSocketFactory initHttpsTrustAll(HttpsConfigInfo configInfo) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }};
            SSLContext sslContext;
            // The protocol name comes from getSslType; if it is not supported, the error is logged
            // and null is returned.
            sslContext = SSLContext.getInstance(configInfo.getSslType());
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(HttpsConnectManager.class.getSimpleName(), e.getMessage());
        } catch (KeyManagementException e) {
            LogUtil.e(HttpsConnectManager.class.getSimpleName(), e.getMessage());
        }
        return sslSocketFactory;
    }

    /**
     * 信任已有证书
     */
    private SSLSocketFactory initHttpsTrustExist(HttpsConfigInfo configInfo) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance(configInfo.getSslType());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust store is the entry's KeyStore with its single asset certificate, and the
            // factory uses the platform's default algorithm.
            trustManagerFactory.init(configInfo.getKeyStore());

            // Every trust manager from the factory is passed to the context as is, with no key
            // managers.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (KeyStoreException e) {
            LogUtil.e(HttpsConnectManager.class.getSimpleName(), e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(HttpsConnectManager.class.getSimpleName(), e.getMessage());
        } catch (KeyManagementException e) {
            LogUtil.e(HttpsConnectManager.class.getSimpleName(), e.getMessage());
        }
        // Null when any of the three caught exceptions occurred, which build treats as keeping the
        // default factory.
        return sslSocketFactory;
    }
}
