package com.neusoft.gopayyt.base.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks.
 */
public class PermissionUtils {

    /**
     * True when every permission is granted; otherwise asks for the missing ones (the answer
     * arrives in the activity's onRequestPermissionsResult with requestCode) and returns false.
     */
    public static boolean checkPermissionArray(Activity activity, String[] permissions, int requestCode) {
        // Only the missing permissions are requested, so granted ones are not asked for again. An
        // empty array returns true at once.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * True when the request answered every permission with "granted".
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result means the request was interrupted, so it counts as not granted.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
