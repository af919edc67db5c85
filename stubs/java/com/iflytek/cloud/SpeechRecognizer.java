// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: a plain device stand-in.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The dictation recognizer. The recognition engine is part of the vendor SDK, which this build does
 * not have: startListening answers, on the main thread, with an error saying the service is missing.
 */
public class SpeechRecognizer {
    public static final int ERROR_ENGINE_MISSING = 21001;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ERROR_ENGINE_MISSING);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /**
     * Always returns 21001 and reports it through onError; the real recognizer returns 0 when
     * listening starts.
     */
    public int startListening(final RecognizerListener recognizerListener) {
        this.listener = recognizerListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new SpeechError(ERROR_ENGINE_MISSING, "讯飞语音服务不可用"));
                }
            }
        });
        return ERROR_ENGINE_MISSING;
    }

    public void stopListening() {
    }

    public void cancel() {
        listener = null;
    }
}
