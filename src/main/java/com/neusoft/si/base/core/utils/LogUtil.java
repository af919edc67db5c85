/*
 * Thin wrappers over android.util.Log at debug and error level; the Class overload takes the tag
 * from the class's simple name.
 */
package com.neusoft.si.base.core.utils;

import android.util.Log;

/**
 * 日志工具：消息为空时记录为"null"，避免Log本身抛出异常
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Class<?> clazz, String msg) {
        Log.e(clazz.getSimpleName(), String.valueOf(msg));
    }
}
