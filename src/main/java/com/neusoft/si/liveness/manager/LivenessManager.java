/*
 * The entry point for a liveness check, which answers every call the same way: a short toast, then
 * onFail with the same message.
 */
package com.neusoft.si.liveness.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 活体检测的入口。检测界面来自人脸检测SDK，没有任何仓库提供它，本构建不含该SDK：
 * 提示本设备不能进行活体检测，并回调onFail。
 */
public class LivenessManager {
    private static final String NO_LIVENESS_SDK = "本设备不支持活体检测";

    public static void run(final Context context, final LivenessAgent agent, String param) {
        // Posted to the main looper, so the toast and the callback run on the UI thread even when
        // run is called from a background thread; both happen after run returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, NO_LIVENESS_SDK, Toast.LENGTH_SHORT).show();
                agent.onFail(NO_LIVENESS_SDK);
            }
        });
    }
}
