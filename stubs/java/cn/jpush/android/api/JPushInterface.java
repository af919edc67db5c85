// Stand-in for the JPush Android client, which no registry serves (a push service needs the
// vendor's servers): a plain local stand-in. The registration id is generated once on the device
// and kept, setAlias reports success; the page statistics and notification calls do nothing, as
// this stand-in receives no pushes and shows no notifications.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /** A stable id for this installation, made on first use. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    /** Reports the alias as set (code 0), later on the main thread as a push client would. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        // With a null callback this stub does nothing at all. JPush itself still sets the alias
        // and only skips the report.
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    /** Page statistics: nothing is collected. */
    public static void onResume(Context context) {
    }

    /** Page statistics: nothing is collected. */
    public static void onPause(Context context) {
    }

    /** Nothing to clear: the stand-in shows no push notifications. */
    public static void clearAllNotifications(Context context) {
    }
}
