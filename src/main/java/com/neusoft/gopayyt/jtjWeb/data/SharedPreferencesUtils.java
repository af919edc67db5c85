/*
 * Stores long and string values under caller-chosen keys in one private preferences file, which is
 * fetched again from the given context on every call. The single instance is created lazily by
 * getInstance. Writes use apply, so they return before the value is written to disk.
 */
package com.neusoft.gopayyt.jtjWeb.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static SharedPreferencesUtils sharedPreferencesUtils;

    private SharedPreferencesUtils(){

    }

    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences("com.neusoft.si.base.Time", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(){
        if(sharedPreferencesUtils==null){
            sharedPreferencesUtils = new SharedPreferencesUtils();
        }
        return sharedPreferencesUtils;
    }

    public void setValue(Context context,String key,long value){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    public void setValue(Context context,String key,String value){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public Long getLongValue(Context context, String key){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A missing key reads as 0, so a stored 0 and an absent value look the same.
        Long values = sharedPreferences.getLong(key,0);
        return values;
    }

    public String getStringValue(Context context,String key){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A missing key yields an empty string rather than null, so callers need no null check.
        String values = sharedPreferences.getString(key,"");
        return  values;
    }

}
