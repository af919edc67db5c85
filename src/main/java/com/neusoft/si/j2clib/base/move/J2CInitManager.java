/*
 * Loads a JSON config from assets and passes each module's settings to that module's static init.
 * readAndInvokeAcbInApplicationOnCreate reads the given asset path and stores the result in the
 * shared singleton. It then initialises the wx, bdface, bdocr and polyv modules whose sections are
 * present. getAppconfig returns the stored config, or reads the default path if nothing has been
 * loaded yet. A file that cannot be opened or read yields an AppConfig with port 0 and empty acbs
 * instead of an exception.
 */
package com.neusoft.si.j2clib.base.move;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.bdface.acb.J2CAcbBdface;
import com.neusoft.si.j2clib.bdocr.acb.J2CAcbBdocr;
import com.neusoft.si.j2clib.polyv.acb.J2CAcbPolyvsi;
import com.neusoft.si.j2clib.wx.J2CAcbWx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets中的j2c配置（默认 config/j2cconfig.json），并按配置调用各模块的Acb初始化类
 */
public class J2CInitManager {
    private static final String TAG = "J2CInitManager";
    public static final String DEFAULT_CONFIG_ADDR = "config/j2cconfig.json";

    private static J2CInitManager instance;
    private Context context;
    private AppConfig appconfig;

    private J2CInitManager(Context context) {
        // Keeps the application context when one is available, so the singleton does not hold on
        // to an activity. Only the first caller's context is used; contexts from later calls are
        // ignored.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized J2CInitManager getInstance(Context context) {
        if (instance == null) {
            instance = new J2CInitManager(context);
        }
        return instance;
    }

    /**
     * 应用的配置；还没有读取时读取默认配置
     */
    public AppConfig getAppconfig() {
        // Lazy fallback: if the onCreate setup never ran, the default asset path is read and the
        // result is cached.
        if (appconfig == null) {
            appconfig = readConfig(DEFAULT_CONFIG_ADDR);
        }
        return appconfig;
    }

    /**
     * Application.onCreate中调用：读取配置并初始化各模块
     */
    public void readAndInvokeAcbInApplicationOnCreate(String assetConfigPath) {
        // Overwrites any config loaded earlier, including one cached by getAppconfig.
        appconfig = readConfig(assetConfigPath);
        // acbs is not null here after readConfig, because AppConfig starts with an empty
        // JSONObject and readConfig calls setAcbs only with a non-null value.
        JSONObject acbs = appconfig.getAcbs();
        JSONObject wx = acbs.getJSONObject("wx");
        // wx and polyv are skipped when their appId is missing or empty. bdface and bdocr only
        // need their section to exist, and any absent key reaches init as null.
        if (wx != null && !TextUtils.isEmpty(wx.getString("appId"))) {
            J2CAcbWx.init(wx.getString("appId"));
        }
        JSONObject bdface = acbs.getJSONObject("bdface");
        if (bdface != null) {
            J2CAcbBdface.init(bdface.getString("licenseID"), bdface.getString("licenseFileName"));
        }
        JSONObject bdocr = acbs.getJSONObject("bdocr");
        if (bdocr != null) {
            J2CAcbBdocr.init(bdocr.getString("aipLicenseFileName"));
        }
        JSONObject polyv = acbs.getJSONObject("polyv");
        if (polyv != null && !TextUtils.isEmpty(polyv.getString("appId"))) {
            // getBooleanValue returns false when screencast is absent, so screencast stays off
            // unless the config sets it to true.
            J2CAcbPolyvsi.init(context, polyv.getString("appId"), polyv.getString("appSecret"), polyv.getString("userId"),
                    polyv.getBooleanValue("screencast"), polyv.getString("screencastKey"), polyv.getString("screencastIv"));
        }
    }

    /**
     * Application.onTerminate中调用：各模块没有需要释放的资源
     */
    public void invokeAcbInApplicationOnTerminate() {
        Log.d(TAG, "invokeAcbInApplicationOnTerminate");
    }

    /**
     * Reads the whole asset into memory in 1 KB chunks, decodes it as UTF-8, then copies the port
     * and acbs. A missing port becomes 0 through getIntValue.
     */
    private AppConfig readConfig(String assetConfigPath) {
        AppConfig config = new AppConfig();
        InputStream in = null;
        try {
            in = context.getAssets().open(assetConfigPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // A null parse result skips the copy and leaves the defaults in place.
            JSONObject json = JSON.parseObject(new String(out.toByteArray(), "UTF-8"));
            if (json != null) {
                config.setPort(json.getIntValue("port"));
                JSONObject acbs = json.getJSONObject("acbs");
                if (acbs != null) {
                    config.setAcbs(acbs);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read config failed: " + assetConfigPath);
        } finally {
            // The stream is closed in finally, so the asset is released whether the read succeeded
            // or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "close config failed");
                }
            }
        }
        return config;
    }

    /**
     * j2c配置：本地H5服务的端口，各模块的初始化参数
     */
    public static class AppConfig {
        /**
         * Stays 0 when the config has no port or cannot be read.
         */
        private int port;
        /**
         * Starts empty instead of null, so callers can look up module sections without a null
         * check.
         */
        private JSONObject acbs = new JSONObject();

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public JSONObject getAcbs() {
            return acbs;
        }

        public void setAcbs(JSONObject acbs) {
            this.acbs = acbs;
        }
    }
}
