/*
 * Sets up process-wide services at startup: multidex class loading, the crash handler, the shared
 * image loader and EsscSDK. It also keeps a static application Context, and other classes read it
 * and a lazily built Volley queue through static getters. attachBaseContext runs before onCreate,
 * so secondary dex files can be loaded before any of this setup runs.
 */
package com.neusoft.gopayyt.init;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.OkHttpImageDownloader;
import com.neusoft.gopayyt.base.utils.CrashHandler;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import hc.mhis.paic.com.essclibrary.EsscSDK;

import java.io.File;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

	private static Context appContext;
	private static RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		//注册CrashHandler
		CrashHandler.getInstance().init(this);
		//初始化imageLoader
		initImageLoader(getApplicationContext());
		//初始化电子保障卡SDK
		if("stable".equals("dev")){
			EsscSDK.init(this,getString(R.string.core_http_url_essc));
		}else if("stable".equals("beta")){
			EsscSDK.init(this,"https://test-ssc.mohrss.gov.cn");
		}else if("stable".equals("stable")){
			EsscSDK.init(this,"https://ssc.mohrss.gov.cn");
		}
		// Assigned after all the other setup, so any code reached from the crash handler,
		// ImageLoader or EsscSDK initialisation that calls getAppContext still gets null.
		appContext = getApplicationContext();
	}
	
	public static void initImageLoader(Context context) {
       // ImageLoader 默认使用 HttpURLConnection 做网络请求，这样改成 OKHttp 的网络库
       File appCachePath = AppSystem.getAppCachePath(context);
       // The age limit is in seconds: 2592000 / 86400 = 30 days, after which a cached file counts
       // as stale.
       LimitedAgeDiskCache diskCache = new LimitedAgeDiskCache(appCachePath,  2592000L);    // 实例化磁盘缓存

       ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
       builder.threadPoolSize(4);
       // NORM_PRIORITY is 5, so the loader threads run at priority 3.
       builder.threadPriority(Thread.NORM_PRIORITY - 2);
       builder.denyCacheImageMultipleSizesInMemory();
       builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
       builder.diskCacheSize(100 * 1024 * 1024);   // 100Mb
       builder.discCache(diskCache);
       // LIFO starts the most recently requested image ahead of older queued requests.
       builder.tasksProcessingOrder(QueueProcessingType.LIFO);
       builder.imageDownloader(new OkHttpImageDownloader(context, new OkHttpClient()));

       ImageLoader.getInstance().init(builder.build());
     }

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * The one Volley request queue that the image-loading screens and list adapters share, built on
	 * the application context the first time one asks, so none starts dispatcher threads of its own.
	 */
	public static synchronized RequestQueue getRequestQueue(Context context) {
		// The check-and-create is synchronized, so two threads asking at once still share one
		// queue. Building on the application context keeps the queue from holding the Activity
		// that asked first.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}
	
}
