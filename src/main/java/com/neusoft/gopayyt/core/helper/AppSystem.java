/*
 * Reads the app's version code and name from PackageManager and builds its directory tree on
 * external storage. The root is named after the package, and subfolders such as data, update, temp
 * and cache are made on demand. The root is computed once and cached in a static field. Each
 * subfolder getter builds a new File and runs mkdirs when the folder is missing.
 */
package com.neusoft.gopayyt.core.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.neusoft.gopayyt.base.utils.LogUtil;

import java.io.File;

public class AppSystem {

    public static int getVersionCode(Context context) {
        // Returns -1 when the package lookup fails. AppGlobalHelper compares that value like any
        // other.
        int nVerCode = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            nVerCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("appsystem", e.getMessage());
        }
        return nVerCode;
    }

    // 显示软件版本
    public static String getVersionName(Context context) {
        // Falls back to a fixed "unknown" label when the package lookup fails.
        String sVerName = "未知";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            sVerName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("appsystem", e.getMessage());
        }
        return sVerName;
    }

    // =====================================================================

    // 构造应用软件的根存储路径
    private static File userPath = null;

    // 构建应用数据的根目录
    private static void buildAppPath(Context context) {
        // The root is the package name under the external storage directory. The File is cached
        // and returned even if mkdirs fails.
        userPath = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if(!userPath.exists()) {
            userPath.mkdirs();
        }
    }

    public static File getAppPath(Context context) {
        // The first caller's context fixes the root for the whole process, and later contexts are
        // ignored.
        if(userPath == null) {
            buildAppPath(context);
        }
        return userPath;
    }

    private static File buildDefAppPath(Context context, String strSubPath) {
        // Every call builds a new File under the cached root and creates it if missing, so "temp"
        // gives root/temp.
        File pathDef = new File(getAppPath(context), strSubPath);
        if(!pathDef.exists()) {
            pathDef.mkdirs();
        }
        return pathDef;
    }

    public static File getDefAppPath(Context context, String strSubPath) {
        // Nested sub paths also work, since mkdirs creates each missing parent.
        return buildDefAppPath(context, strSubPath);
    }

    public static File getAppDataPath( Context context ){
        return buildDefAppPath(context, "data");
    }

    public static File getAppUpdatePath(Context context) {
        return buildDefAppPath(context, "update");
    }

    public static File getAppTempPath(Context context) {
        return buildDefAppPath(context, "temp");
    }

    public static File getAppCachePath(Context context) {
        return buildDefAppPath(context, "cache");
    }
}
