/*
 * Runs the checks needed before speech recognition on the caller's thread and reports completion
 * through a Handler message. checkAsr clears earlier findings and records each failed check:
 * recording permission, network (skipped in offline mode) and availability of a recognition
 * service. It then sends what=100 with this object, so the handler can call obtainErrorMessage to
 * read the outcome.
 */
package com.neusoft.si.j2clib.bdspeech.core.mini;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 识别前的自检：录音权限、网络、识别服务；检查完成后向handler发送 what=100, obj=this
 */
public class AutoCheck {
    private Context context;
    private Handler handler;
    private boolean enableOffline;
    private final List<String> errors = new ArrayList<String>();

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void checkAsr(Map<String, Object> params) {
        synchronized (this) {
            errors.clear();
            if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                errors.add("没有录音权限");
            }
            if (!enableOffline) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager counts the same as having no active network.
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    errors.add("网络未连接");
                }
            }
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                errors.add("系统没有可用的语音识别服务");
            }
        }
        Message msg = Message.obtain();
        // The message is sent even when every check passes; the receiver must call
        // obtainErrorMessage to tell success from failure.
        msg.what = 100;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    /**
     * 自检结果的说明
     */
    public String obtainErrorMessage() {
        // An empty list yields the pass text. Otherwise the entries are joined with a full-width
        // semicolon, so two failures read "没有录音权限；网络未连接".
        if (errors.isEmpty()) {
            return "自检通过";
        }
        StringBuilder sb = new StringBuilder();
        for (String error : errors) {
            if (sb.length() > 0) {
                sb.append("；");
            }
            sb.append(error);
        }
        return sb.toString();
    }
}
