package com.neusoft.gopayyt.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * The library's network helpers plus the two the app needs: whether a network is connected, and
 * an id of this device (its IMEI where the system gives it, else a UUID made once and kept).
 */
public class NetworkUtil extends com.neusoft.si.base.core.utils.NetworkUtil {

    private static final String PREF_DEVICE = "com.neusoft.gopayyt.device";
    private static final String KEY_UUID = "device_uuid";

    /**
     * Whether a network is connected now.
     */
    public static boolean isOpenNetwork(Context context) {
        return isNetworkConnected(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEIOrUuid(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The IMEI is tried on every call, so once it becomes available, the returned id
                // switches from the kept UUID to the IMEI.
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            // No permission, or the system no longer gives the IMEI to apps.
            LogUtil.w(NetworkUtil.class.getSimpleName(), e.getMessage());
        }
        if (StrUtil.isNotEmpty(imei)) {
            return imei;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (StrUtil.isEmpty(uuid)) {
            // The UUID is 32 hex characters. It is kept, so the same id comes back until the app's
            // data is cleared.
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
