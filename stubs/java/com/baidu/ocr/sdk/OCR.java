// Stand-in for the Baidu OCR SDK (com.baidu.ocr), which no registry serves: a plain device stand-in (no recognition engine).
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

/**
 * The OCR service. Getting its token needs the vendor engine and licence, which this build does not
 * have: initAccessToken answers, on the main thread, with an error.
 */
public class OCR {
    private static OCR instance;
    private String license;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, String licenseFile, Context context) {
        this.license = licenseFile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError("本设备不支持身份证识别"));
            }
        });
    }

    public String getLicense() {
        return license;
    }
}
