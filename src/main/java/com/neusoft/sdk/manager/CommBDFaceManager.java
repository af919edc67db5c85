/*
 * Both entry points ignore all their arguments except the agent and report failure with a fixed
 * message through fail.
 */
package com.neusoft.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 百度人脸活体检测的入口（async：检测后由服务端按token比对；sync：按scope返回检测结果）。
 * 检测界面来自百度人脸SDK，没有任何仓库提供它，本构建不含该SDK：两种方式都回调onFail，说明本设备不能进行人脸检测。
 */
public class CommBDFaceManager {
    private static final String NO_FACE_SDK = "本设备不支持人脸识别";

    public static void async(Context context, final CommBDFaceAgent agent, String token, String licenseID, String licenseFileName) {
        fail(agent);
    }

    public static void sync(Context context, final CommBDFaceAgent agent, String scope, String licenseID, String licenseFileName) {
        fail(agent);
    }

    private static void fail(final CommBDFaceAgent agent) {
        // Posting to the main looper delivers onFail on the UI thread, after the calling method
        // has returned, whichever thread called async or sync.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                agent.onFail(NO_FACE_SDK);
            }
        });
    }
}
