/*
 * Lazily created singleton that writes and reads long and string values in one private preferences
 * file, taking a Context on each call only to open that file. Writes use apply, so they return
 * before the disk write finishes. Missing keys read back as 0 or an empty string.
 */
package com.neusoft.gopayyt.jtcweb.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static SharedPreferencesUtils sharedPreferencesUtils;

    private SharedPreferencesUtils() {

    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("com.neusoft.si.base.Time", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance() {
        if (sharedPreferencesUtils == null) {
            sharedPreferencesUtils = new SharedPreferencesUtils();
        }
        return sharedPreferencesUtils;
    }


    public void setValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The value is boxed from a primitive read with a 0 default, so it is never null.
     */
    public Long getLongValue(Context context, String key) {
        return getSharedPreferences(context).getLong(key, 0L);
    }

    public String getStringValue(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

}
