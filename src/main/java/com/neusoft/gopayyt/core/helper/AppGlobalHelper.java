/*
 * Keeps app-wide values in the SharedPreferences file named by BaseConstants.SP_GLOBAL, fetched in
 * private mode on every call. Typed getters and setters each wrap a single key, and each setter
 * commits synchronously. A stored version code detects the first launch of each installed version:
 * isFirstInstall compares it with the running version, and setFirstInstall records the running
 * one.
 */
package com.neusoft.gopayyt.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.global.BaseConstants;

/**
 * 全局数据管理:使用SharePreference管理
 */

/**
 * 全局寄存器分为两类，一类为不需要重新读取的，一类是可以刷新读取的，以检测版本更新完成后不需要重新启动就使用最新的数据
 */
public class AppGlobalHelper {

    private final static String VersionCode = "VERSIONCODE";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(BaseConstants.SP_GLOBAL, Context.MODE_PRIVATE);
    }

    /**
     * 判断版本是否第一次运行
     */
    public static boolean isFirstInstall(Context context) {
        // Defaults to true, so any exception while reading reports a first run.
        boolean bFirst = true;
        try {
            // -1 means nothing was recorded yet. Stored 5 with running 6 gives true, and stored 6
            // with running 6 gives false. If the package lookup also returns -1, an unrecorded
            // value compares equal and gives false.
            int nLastVer = getPreferences(context).getInt(VersionCode, -1);
            bFirst = (nLastVer != AppSystem.getVersionCode(context));
        } catch (Exception e) {
            LogUtil.e(AppGlobalHelper.class.getSimpleName(), "Get FirstInstall Failed: " + e.getMessage());
        }
        return bFirst;
    }

    /**
     * 设置版本为非第一次运行
     */
    public static boolean setFirstInstall(Context context) {
        boolean bSet = false;
        try {
            // commit writes synchronously. false means the write failed or an exception was
            // caught.
            bSet = getPreferences(context).edit().putInt(VersionCode, AppSystem.getVersionCode(context)).commit();
        } catch (Exception e) {
            LogUtil.e(AppGlobalHelper.class.getSimpleName(), "Set FirstInstall Failed: " + e.getMessage());
        }
        return bSet;
    }

    // 获取字符变量
    public static String getSharePrefStr(Context context, String name) {
        // A missing key reads as null.
        return getPreferences(context).getString(name, null);
    }

    // 获取数字变量
    public static int getSharePrefInt(Context context, String name) {
        // A missing key reads as 0, so a stored 0 cannot be told apart from an absent one.
        return getPreferences(context).getInt(name, 0);
    }

    // 设置字符变量
    public static void setSharePref(Context context, String name, String value) {
        // commit blocks until the value is written, and its result is discarded.
        getPreferences(context).edit().putString(name, value).commit();
    }

    // 设置数字变量
    public static void setSharePref(Context context, String name, int value) {
        getPreferences(context).edit().putInt(name, value).commit();
    }

    // 去除数据
    public static void clearSharePref(Context context, String name) {
        getPreferences(context).edit().remove(name).commit();
    }
}
