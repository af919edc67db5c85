/*
 * Creates one shared instance on first use and points the video SDK's download directory at a
 * polyvdownload folder in the app's storage.
 */
package com.neusoft.si.j2clib.polyv.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

/**
 * 保利威视的用户端设置：视频下载目录
 */
public class PolyvUserClient {
    private static PolyvUserClient instance;

    /**
     * Synchronized, so two threads that call at the same time still get the same instance.
     */
    public static synchronized PolyvUserClient getInstance() {
        if (instance == null) {
            instance = new PolyvUserClient();
        }
        return instance;
    }

    /**
     * 下载目录为应用外部文件目录下的 polyvdownload
     */
    public void initDownloadDir(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available, and then the
        // internal files directory is used.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "polyvdownload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        PolyvSDKClient.getInstance().setDownloadDir(dir);
    }
}
