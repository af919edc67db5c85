package com.neusoft.gopayyt.base.utils;

import android.util.Log;

import com.neusoft.gopayyt.core.global.BaseConstants;

/**
 * Log wrapper. The tag may be a String, a Class (its simple name is used) or any object such as a
 * Context (its class's simple name is used). Nothing is logged when debugging is off.
 */
public class LogUtil {

    private static String tagOf(Object tag) {
        if (tag == null) {
            return "null";
        }
        // String and Class are tested before the general case. Otherwise a String tag would log as
        // "String" and a Class tag as "Class".
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag.getClass().getSimpleName();
    }

    public static void e(Object tag, String msg) {
        if (BaseConstants.DEBUGABLE) {
            // Concatenating with "" turns a null message into the text "null".
            Log.e(tagOf(tag), "" + msg);
        }
    }

    public static void d(Object tag, String msg) {
        if (BaseConstants.DEBUGABLE) {
            Log.d(tagOf(tag), "" + msg);
        }
    }

    public static void w(Object tag, String msg) {
        if (BaseConstants.DEBUGABLE) {
            Log.w(tagOf(tag), "" + msg);
        }
    }

}
