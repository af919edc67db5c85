package com.neusoft.gopayyt.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread number on the app's launcher icon, set through the launcher badge broadcast that
 * launchers supporting badges listen for. iconRes is the icon the badge belongs with.
 */
public class BadgeUtil {

    private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count, int iconRes) {
        // A negative count is sent as 0.
        if (count < 0) {
            count = 0;
        }
        // The badge is tied to the app's launcher activity. When there is none, nothing is sent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE);
        // Listening launchers read these extra names, so renaming them stops the badge from
        // showing.
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context, int iconRes) {
        setBadgeCount(context, 0, iconRes);
    }
}
