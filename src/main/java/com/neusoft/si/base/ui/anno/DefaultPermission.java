/*
 * Lazily created singleton that holds the app's default runtime permissions and their display
 * labels as two parallel arrays.
 */
package com.neusoft.si.base.ui.anno;

import android.Manifest;

/**
 * 应用默认需要申请的权限，以及与之一一对应的显示名称
 */
public class DefaultPermission {
    private static DefaultPermission instance;

    /**
     * Index i here pairs with index i in defaultPermissionNeeded, so keep both arrays the same
     * length and order when editing.
     */
    private final String[] defaultPermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private final String[] defaultPermissionNeeded = new String[]{
            "存储",
            "电话",
            "相机",
            "位置"
    };

    private DefaultPermission() {
    }

    public static synchronized DefaultPermission getInstance() {
        if (instance == null) {
            instance = new DefaultPermission();
        }
        return instance;
    }

    /**
     * Returns the internal array itself, so a caller that writes into it changes it for every
     * later caller.
     */
    public String[] getDefaultPermission() {
        return defaultPermission;
    }

    public String[] getDefaultPermissionNeeded() {
        return defaultPermissionNeeded;
    }
}
