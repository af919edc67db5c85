// Stand-in for the Polyv video SDK (com.easefun.polyvsdk), which no registry serves: a plain video-player stand-in that keeps settings only.
package com.easefun.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.po.PolyvViewerInfo;

import java.io.File;

/** The SDK client: account settings, viewer and download directory. */
public class PolyvSDKClient {
    private static PolyvSDKClient instance;
    private String userId;
    private String appId;
    private String appSecret;
    private String viewerId;
    private PolyvViewerInfo viewerInfo;
    private File downloadDir;

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    public void setConfig(String userId, String appId, String appSecret, Context context) {
        this.userId = userId;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * Empty here; in the SDK this call sets the client up.
     */
    public void initSetting(Context context) {
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public void setViewerInfo(PolyvViewerInfo viewerInfo) {
        this.viewerInfo = viewerInfo;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public File getDownloadDir() {
        return downloadDir;
    }
}
