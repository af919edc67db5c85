package com.neusoft.gopayyt.base.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Facts about the phone.
 */
public class PhoneUtil {

    /**
     * Whether the system counts this phone as a low-memory device.
     */
    public static boolean isLowSpec(Context context) {
        // A missing activity service counts as not low-memory, so callers keep the full features.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
