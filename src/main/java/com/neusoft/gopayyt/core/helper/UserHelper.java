/*
 * Builds per-user directories under the app's data folder, each named by Crc32Util.Crc32 of the
 * user ID. Optional named subfolders go inside them, and any missing folder is created on each
 * call.
 */
package com.neusoft.gopayyt.core.helper;

import android.content.Context;

import com.neusoft.gopayyt.base.utils.Crc32Util;

import java.io.File;
import java.util.zip.CRC32;

public class UserHelper {

    private static File buildUserPath(Context context, String strUserID) {
        CRC32 crc32 = new CRC32();
        // A null user ID throws a NullPointerException here.
        crc32.update(strUserID.getBytes());
        // 用户相关数据的文件保存路径为ROOT/data/CRC32(用户ID)
        File pathUser = new File(AppSystem.getAppDataPath(context), Crc32Util.Crc32(strUserID));
        if (!pathUser.exists()) {
            pathUser.mkdirs();
        }
        return pathUser;
    }

    public static File getUserPath(Context context, String strUserID) {
        return buildUserPath(context, strUserID);
    }

    public static File getUserDefPath(Context context, String strUserID, String strSubPath) {
        // Calls getUserPath first, so both the user folder and the subfolder exist afterwards.
        File pathDefUser = new File(getUserPath(context, strUserID), strSubPath);
        if (!pathDefUser.exists()) {
            pathDefUser.mkdirs();
        }
        return pathDefUser;
    }

}
