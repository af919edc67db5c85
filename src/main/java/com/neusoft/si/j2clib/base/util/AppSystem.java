/*
 * Reads the app's version code and name from PackageManager and builds working directories under
 * the external storage root, in a folder named after the package. The root folder is computed once
 * and cached in a static field. Every sub-directory getter goes through buildDefAppPath, which
 * resolves that root and creates the named child when it is absent.
 */
package com.neusoft.si.j2clib.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * app工具类
 */
public class AppSystem {

    /**
     * Cached app root. It is null until the first getAppPath call; after that every caller gets
     * the same File, whatever Context it passes.
     */
    private static File userPath = null;

    public static int getVersionCode(Context paramContext) {
        // Returned as -1 when the package lookup throws.
        int versionCode = -1;
        try {
            PackageInfo localPackageInfo = paramContext.getPackageManager()
                    .getPackageInfo(paramContext.getPackageName(), 16384);
            versionCode = localPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            Log.e("appsystem", localNameNotFoundException.getMessage());
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // "未知" is the fallback name returned when the lookup throws.
        String AppName = "未知";
        try {
            PackageInfo localPackageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 16384);
            AppName = localPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            Log.e("appsystem", localNameNotFoundException.getMessage());
        }
        return AppName;
    }

    private static void buildAppPath(Context paramContext) {
        // For a package named com.example.app this is <external storage>/com.example.app; the
        // mkdirs result is not checked.
        userPath = new File(Environment.getExternalStorageDirectory(), paramContext.getPackageName());
        if (!userPath.exists()) {
            userPath.mkdirs();
        }
    }

    public static File getAppPath(Context paramContext) {
        if (null == userPath) {
            buildAppPath(paramContext);
        }
        return userPath;
    }

    private static File buildDefAppPath(Context paramContext, String paramString) {
        // Child of the cached root, e.g. "temp" gives <external storage>/<package>/temp, created
        // with any missing parents.
        File defFile = new File(getAppPath(paramContext), paramString);
        if (!defFile.exists()) {
            defFile.mkdirs();
        }
        return defFile;
    }

    /**
     * 获取通用路径
     * 路径为外部存储/包名/pathName，不存在时创建
     *
     * @param pathName 子目录名
     * @return 该目录
     */
    public static File getDefAppPath(Context paramContext, String pathName) {
        return buildDefAppPath(paramContext, pathName);
    }

    public static File getAppDataPath(Context paramContext) {
        return buildDefAppPath(paramContext, "data");
    }

    public static File getAppUpdatePath(Context paramContext) {
        return buildDefAppPath(paramContext, "update");
    }

    public static File getAppTempPath(Context paramContext) {
        return buildDefAppPath(paramContext, "temp");
    }

    public static File getAppCachePath(Context paramContext) {
        return buildDefAppPath(paramContext, "cache");
    }

}
