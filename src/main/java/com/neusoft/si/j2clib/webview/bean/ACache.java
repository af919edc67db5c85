/*
 * Keeps one cache for the whole process, rooted in an ACache folder under the application's cache
 * directory; all storage logic comes from the parent class.
 */
package com.neusoft.si.j2clib.webview.bean;

import android.content.Context;

import java.io.File;

/**
 * 页面的本地存储（saveNativeStorage/getNativeStorage），与j2jlib的ACache相同
 */
public class ACache extends com.neusoft.si.j2jlib.webview.bean.ACache {
    private static ACache instance;

    private ACache(File cacheDir) {
        super(cacheDir);
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not hold on to an activity;
            // later calls ignore the context they pass in.
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }
}
