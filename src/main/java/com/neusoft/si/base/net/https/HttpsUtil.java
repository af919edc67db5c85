/*
 * Picks the first X509TrustManager from an array and returns null when the array is null or holds
 * none; the order of the array decides which one wins.
 */
package com.neusoft.si.base.net.https;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * https工具
 */
public class HttpsUtil {

    /**
     * 从TrustManager数组中取出第一个X509TrustManager
     */
    public static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) {
        if (trustManagers == null) {
            return null;
        }
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }
}
