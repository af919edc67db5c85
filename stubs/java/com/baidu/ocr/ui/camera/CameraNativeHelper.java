// Stand-in for the Baidu OCR SDK (com.baidu.ocr), which no registry serves: a plain device stand-in (no recognition engine).
package com.baidu.ocr.ui.camera;

import android.content.Context;

/** Loads and frees the local quality-check model of the ID-card camera. */
public class CameraNativeHelper {

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        if (callback != null) {
            callback.onError(-1, new IllegalStateException("no OCR camera model in this build"));
        }
    }

    public static void release() {
    }
}
