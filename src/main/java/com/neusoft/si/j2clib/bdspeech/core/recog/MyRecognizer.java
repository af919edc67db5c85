/*
 * Wraps Android's SpeechRecognizer. start creates the recognizer on first use and listens for
 * Mandarin free-form speech, stop ends recording, and cancel aborts. release destroys the
 * recognizer so that the next start builds a new one. Android requires SpeechRecognizer to be used
 * from the main thread, so these methods should be called there.
 */
package com.neusoft.si.j2clib.bdspeech.core.recog;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.neusoft.si.j2clib.bdspeech.core.recog.listener.ModifiedMessageStatusRecogListener;

import java.util.Map;

/**
 * 语音识别器：使用系统的语音识别服务，识别状态交给ModifiedMessageStatusRecogListener
 */
public class MyRecognizer {
    private static final String TAG = "MyRecognizer";

    private Context context;
    private ModifiedMessageStatusRecogListener listener;
    private SpeechRecognizer speechRecognizer;

    public MyRecognizer(Context context, ModifiedMessageStatusRecogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 开始识别
     *
     * @param params 识别参数（pid 1537 为普通话输入法模型）
     */
    public void start(Map<String, Object> params) {
        Log.i(TAG, "start: " + params);
        // The recognizer is created once and reused by later starts until release is called.
        if (speechRecognizer == null) {
            // With no recognition service, the listener gets ERROR_CLIENT and no recognizer is
            // created, so the next start checks again.
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                listener.onError(SpeechRecognizer.ERROR_CLIENT);
                return;
            }
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            speechRecognizer.setRecognitionListener(listener);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        // Identifies this app to the recognition service.
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        speechRecognizer.startListening(intent);
    }

    /**
     * 停止录音，等待最终结果
     */
    public void stop() {
        // Calling stop before any start, or after release, throws instead of being ignored, unlike
        // cancel and release.
        if (speechRecognizer == null) {
            throw new IllegalStateException("recognizer not started");
        }
        speechRecognizer.stopListening();
    }

    /**
     * 取消识别
     */
    public void cancel() {
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
        }
    }

    /**
     * 释放识别器
     */
    public void release() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            // Cleared so that a later start creates a fresh recognizer instead of reusing a
            // destroyed one.
            speechRecognizer = null;
        }
    }
}
