/*
 * Wraps a speech recognizer behind a single process-wide instance and turns its status messages
 * into IBdSpeechStatusListener callbacks. init builds a Handler that the recognition listener
 * posts to. handleMsg dispatches on msg.arg1, collects partial text in mStoreText and hands the
 * joined text to onOver at the final-result code. start registers the caller's listener and
 * launches recognition with fixed parameters. stop, cancel and release pass through to the
 * recognizer. The listener is cleared after the final result, cancel or release, so a new start
 * call is needed before further callbacks arrive.
 */
package com.neusoft.si.j2clib.bdspeech.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.neusoft.si.j2clib.bdspeech.core.exception.BdspeechException;
import com.neusoft.si.j2clib.bdspeech.core.mini.AutoCheck;
import com.neusoft.si.j2clib.bdspeech.core.recog.MyRecognizer;
import com.neusoft.si.j2clib.bdspeech.core.recog.listener.ModifiedMessageStatusRecogListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 说明：百度语音识别的相关使用方法
 **/
public class BdSpeechManager {
    /**
     * 语音识别器
     */
    protected MyRecognizer myRecognizer;

    /**
     * 是否启用离线识别
     */
    protected boolean enableOffline = false;

    protected IBdSpeechStatusListener mListener;
    protected Handler handler;

    private static BdSpeechManager instance;

    private static String TAG = "BdSpeechManager";

    /**
     * Joined partial results since the last start. start, cancel and the final-result branch reset
     * it.
     */
    private String mStoreText = "";

    Context mContext;

    private BdSpeechManager(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Creates the singleton lazily and without synchronization. The context from the first call is
     * kept and later contexts are ignored.
     */
    public static BdSpeechManager getInstance(Context context) {
        if (instance == null) {
            instance = new BdSpeechManager(context);
        }
        return instance;
    }

    private void init() {
        // A Handler built with no Looper argument binds to the calling thread's looper. The first
        // getInstance call must therefore come from a thread that has a looper, and messages are
        // handled on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };

        ModifiedMessageStatusRecogListener listener = new ModifiedMessageStatusRecogListener(handler);
        myRecognizer = new MyRecognizer(mContext, listener);
    }


    protected void handleMsg(Message msg) {
        // Messages without obj are dropped, and so are messages that arrive while no listener is
        // registered, including the final result.
        if (msg.obj == null) {
            return;
        }
        if (mListener == null) {
            return;
        }
        if (msg.arg1 == 102) {
            // 临时结果
            mStoreText = mStoreText + msg.obj.toString();
            mListener.onTempResult(msg.obj.toString());
        } else if (msg.arg1 == 104) {
            // 错误信息
            mListener.onError(msg.obj.toString());
        } else if (msg.arg1 == 100) {
            // 音量信息
            mListener.onVolumeChange(Integer.valueOf(msg.obj.toString()));
        } else if (msg.arg1 == 3) {
            // 识别初始化
            mListener.onReady();
        } else if (msg.arg1 == 7) {
            // 识别最终结果
            mListener.onOver(mStoreText);
            // 清除
            mListener = null;
            mStoreText = "";
        }
    }

    /**
     * 开始识别
     */
    public void start(IBdSpeechStatusListener listener) {
        mListener = listener;
        // 清除主要信息
        mStoreText = "";

        Map<String, Object> params = new LinkedHashMap<String, Object>();

        // 允许请求音量数据的回调
        params.put("accept-audio-volume", Boolean.TRUE);

        params.put("vad.endpoint-timeout", 0);
        params.put("pid", 1537);


        Log.i(TAG, "设置的start输入参数：" + params);

        // Logs the AutoCheck result only when the message's what is 100. Recognition starts right
        // below without waiting for this check.
        new AutoCheck(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainErrorMessage();
                        Log.i(TAG, "bdspeech autoCheck: " + message);
                    }
                }
            }
        }, enableOffline).checkAsr(params);

        myRecognizer.start(params);
    }

    /**
     * 停止录音，等待最终识别结果
     *
     */
    public void stop() throws BdspeechException {
        try {
            myRecognizer.stop();
        } catch (Exception e) {
            // Any exception from the recognizer, runtime ones included, is rethrown as a
            // BdspeechException with a fixed message.
            throw new BdspeechException("stop方法执行失败，请检查是否有先进行start");
        }
    }

    /**
     * 重要！
     * 在使用的panel注销的时候使用
     */
    public void cancel() {
        // Unlike release, this also clears the accumulated text.
        myRecognizer.cancel();
        mListener = null;
        mStoreText = "";
    }

    /**
     * 重要！
     * 在使用的panel注销的时候使用
     */
    public void release() {
        myRecognizer.release();
        mListener = null;
    }
}
