/*
 * Sends log lines to Android's Log at info or error level. When a Handler has been registered,
 * each line is also posted to it as a message whose obj is the formatted text. The handler sits in
 * a static field shared by all callers, so the last setHandler call wins.
 */
package com.neusoft.si.j2clib.bdspeech.core.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MyLogger {

    private static final String TAG = "MyLogger";
    private static final String INFO = "INFO";
    private static final String ERROR = "ERROR";
    /**
     * Optional sink. While it is null, lines go only to Log.
     */
    private static Handler handler;
    private static final boolean ENABLE = true;

    public static void info(String info) {
        info(TAG, info);
    }

    public static void info(String tag, String msg) {
        log(INFO, tag, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        log(ERROR, tag, msg);
    }

    public static void setHandler(Handler handler) {
        MyLogger.handler = handler;
    }

    private static void log(String level, String tag, String msg) {
        if (level.equals(INFO)) {
            Log.i(tag, msg);
        } else if (level.equals(ERROR)) {
            Log.e(tag, msg);
        }
        if (handler != null && ENABLE) {
            Message msgObj = Message.obtain();
            // For example, level INFO and msg "ok" give "[INFO]ok\n"; the tag is not included.
            msgObj.obj = "[" + level + "]" + msg + "\n";
            handler.sendMessage(msgObj);
        }
    }

}
