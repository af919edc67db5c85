/*
 * Turns the platform speech recognizer's callbacks into Handler messages, so the receiver sees a
 * recognition session as a series of numbered statuses on the handler's thread. Every callback
 * that reports something goes through sendStatus, which puts the status in arg1 and a string in
 * obj. A normal session gives one ready message, then volume messages while audio comes in, then
 * either an error or a result followed by the finished message. The start, end, buffer,
 * partial-result and event callbacks send nothing.
 */
package com.neusoft.si.j2clib.bdspeech.core.recog.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * 把识别过程的状态转为Message发给handler：arg1 为状态，obj 为内容
 * 3 就绪，100 音量（0-100），102 一句话的识别结果，104 错误信息，7 识别结束
 */
public class ModifiedMessageStatusRecogListener implements RecognitionListener {
    public static final int STATUS_READY = 3;
    public static final int STATUS_FINISHED = 7;
    public static final int STATUS_VOLUME = 100;
    public static final int STATUS_FINAL_RESULT = 102;
    public static final int STATUS_ERROR = 104;

    /**
     * May be null; if so, every status is dropped without notice.
     */
    private Handler handler;

    public ModifiedMessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    private void sendStatus(int status, Object obj) {
        if (handler == null) {
            return;
        }
        // Message.obtain takes a message from the pool; the handler's thread receives it later,
        // not during this call.
        Message msg = Message.obtain();
        msg.arg1 = status;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        sendStatus(STATUS_READY, "ready");
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // rmsdB 约在 -2 ~ 10 之间，换算为 0 ~ 100
        int volume = (int) ((rmsdB + 2) * 100 / 12);
        // Traced through the formula above: rmsdB 4 gives (4+2)*100/12 = 50, rmsdB 12 gives 116
        // and is lowered to 100, and rmsdB -3 gives -8.33, which is truncated to -8 and raised to
        // 0.
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        // The volume is sent as a decimal string, not an int, so the receiver has to parse obj.
        sendStatus(STATUS_VOLUME, String.valueOf(volume));
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        // No finished status follows an error, unlike onResults, so the error message is the last
        // status of the session.
        sendStatus(STATUS_ERROR, errorMessage(error));
    }

    @Override
    public void onResults(Bundle results) {
        // If the bundle is null or has no recognition list, texts stays null and only the finished
        // status is sent.
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts != null && !texts.isEmpty()) {
            // Only the first candidate in the list is passed on; any others are dropped.
            sendStatus(STATUS_FINAL_RESULT, texts.get(0));
        }
        // This is sent whether or not a result was found, so every onResults ends with the
        // finished status.
        sendStatus(STATUS_FINISHED, "finish");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    private String errorMessage(int error) {
        // Both network codes map to the same message. Any code not listed here falls to the
        // default, which appends the raw number; for example, code 11 becomes the generic prefix
        // followed by 11.
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "录音失败";
            case SpeechRecognizer.ERROR_CLIENT:
                return "识别客户端错误";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "没有录音权限";
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "网络错误";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "没有识别到内容";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "识别服务忙";
            case SpeechRecognizer.ERROR_SERVER:
                return "识别服务错误";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "没有检测到说话";
            default:
                return "识别错误：" + error;
        }
    }
}
