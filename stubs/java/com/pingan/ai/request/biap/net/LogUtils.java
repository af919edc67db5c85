// Stand-in for the PingAn ESSC SDK, which no registry serves: its log helper.
package com.pingan.ai.request.biap.net;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
