package com.neusoft.gopayyt.base.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public class DisplayUtil {

    /**
     * The width of the activity's display in pixels.
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Measured on every call, so the width follows the current orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
