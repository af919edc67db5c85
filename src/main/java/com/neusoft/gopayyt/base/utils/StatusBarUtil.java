package com.neusoft.gopayyt.base.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon shade.
 */
public class StatusBarUtil {

    /** statusBarLightMode could not change the icons. */
    public static final int TYPE_NONE = 0;
    /** The icons were made dark through the system's light status bar flag (Android 6+). */
    public static final int TYPE_ANDROID_M = 3;

    /**
     * Makes the status bar icons dark (for a light bar) and returns how it was done, to be handed
     * back to statusBarDarkMode.
     */
    public static int statusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps every other system UI flag already set on the decor view; setting the light
            // flag alone would clear them.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return TYPE_ANDROID_M;
        }
        // Below Android 6 the icons stay as they are, and statusBarDarkMode then does nothing for
        // this type.
        return TYPE_NONE;
    }

    /**
     * Makes the status bar icons light again (for a dark bar); type is what statusBarLightMode
     * returned.
     */
    public static void statusBarDarkMode(Activity activity, int type) {
        // Both checks must pass, since the light status bar flag exists only from Android 6 on.
        if (type == TYPE_ANDROID_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // AND NOT clears just the light flag and leaves the other system UI flags as they
            // were.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Paints the status bar with a colour resource (Android 5+).
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar would ignore the colour, and without the bar background
            // flag the window does not draw it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
