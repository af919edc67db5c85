// Stand-in for the PingAn ESSC SDK, which no registry serves: the one OkHttp client Biap sends
// its requests with.
package com.pingan.ai.request.biap.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final int TIMEOUT_SECONDS = 30;
    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
