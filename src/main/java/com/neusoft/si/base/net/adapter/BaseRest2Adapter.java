/*
 * Builds Retrofit service instances. create checks connectivity, then asks HttpsConnect2Manager
 * for a client builder and a scheme for baseUrl, falling back to a plain OkHttp builder with
 * 60-second timeouts. It adds the optional interceptor and joins the scheme and host into the base
 * URL. Subclasses supply the configuration, the reaction to a missing network and the cookie
 * handling.
 */
package com.neusoft.si.base.net.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.si.base.net.https.HttpsConnect2Manager;

import java.net.HttpCookie;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Retrofit2 + OkHttp3 的接口生成器。
 * baseUrl 为 "host:port"（不带协议），协议由HttpsConnect2Manager中该地址的配置决定，没有配置时用http。
 */
public abstract class BaseRest2Adapter<T> {
    private static final long DEFAULT_TIMEOUT = 60L;

    private Context context;
    private String baseUrl;
    private Class<T> clazz;
    private Interceptor interceptor;

    public BaseRest2Adapter(Context context, String baseUrl, Class<T> clazz) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.clazz = clazz;
        // initConfig runs inside this constructor, before any subclass field initializers, so an
        // override must not rely on subclass fields being set.
        initConfig();
    }

    /**
     * 子类的初始化配置
     */
    public abstract void initConfig();

    /**
     * 没有网络时的处理
     */
    public abstract void noNetwork(Context context);

    /**
     * 使用cookie（子类一般转为拦截器）
     */
    public abstract BaseRest2Adapter<T> setCookie(HttpCookie cookie);

    /**
     * This overload takes a ready-made interceptor, and every client built later by create adds
     * it.
     */
    public BaseRest2Adapter<T> setCookie(Interceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * 生成接口，没有网络时返回null
     */
    public T create() {
        // Without a connection the subclass is notified, and callers must handle a null result.
        if (!isNetworkConnected()) {
            noNetwork(context);
            return null;
        }
        OkHttpClient.Builder builder = null;
        String scheme = "http";
        // Any exception from the manager, including a missing config for this address, falls back
        // to plain http with the default settings.
        try {
            HttpsConnect2Manager manager = HttpsConnect2Manager.getInstance();
            builder = manager.build(baseUrl);
            if (manager.isHttps(baseUrl)) {
                scheme = "https";
            }
        } catch (Exception e) {
            // 没有该地址的https配置，使用默认的http连接
            LogUtil.d(BaseRest2Adapter.class.getSimpleName(), "no https config for " + baseUrl);
            builder = null;
            scheme = "http";
        }
        // The manager may also return a null builder, which takes the same default path.
        if (builder == null) {
            builder = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
        }
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(scheme + "://" + baseUrl + "/")
                .client(builder.build())
                .build();
        return retrofit.create(clazz);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
