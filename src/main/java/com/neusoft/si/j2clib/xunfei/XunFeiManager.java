/*
 * Runs cloud dictation with the iFlytek speech SDK through one shared instance. build stores the
 * context and a JSON settings string, then creates the instance. The constructor reads the app ID
 * from manifest meta-data, creates the recognizer and sets its parameters, using a default for
 * each setting that is missing. startListening registers the caller's listener and starts a
 * session. Each result is parsed into text, sent as a partial result and appended to
 * resultSentence. After end of speech, the last result delivers the whole accumulated sentence
 * through onOver. The sentence keeps growing across sessions until resetResultSentence is called.
 */
package com.neusoft.si.j2clib.xunfei;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.neusoft.si.j2clib.base.obj.DictationResult;
import com.neusoft.si.j2clib.base.util.JsonUtil;
import com.neusoft.si.j2clib.base.util.StrUtil;

public class XunFeiManager {

    private static final String TAG = "XUN_FEI";

    //语音对象
    private SpeechRecognizer mIat; //语音识别器
    private RecognizerListener mRecognizerListener;
    /**
     * Static because init reads it during construction, so build must set it first.
     */
    private static Context mContext;

    //单例
    private static XunFeiManager singleton;
    private OnXunFeiListener mListener;

    /**
     * Latest level reported by the recognizer; it is only stored and forwarded.
     */
    private int resultVolume;

    private String resultSentence = "";

    public String getResultSentence() {
        return resultSentence;
    }

    /**
     * JSON settings read once by init; changing it later has no effect on an instance already
     * built.
     */
    private static String setting = "";

    /**
     * Set by onEndOfSpeech, and cleared by startListening and after onOver has fired.
     */
    private boolean OVER_FLAG = false;

    /**
     * Private; instances come only from build.
     */
    private XunFeiManager() {
        init();
    }

    /**
     * 通过get方法将mContext对象添加进来
     */
    public static XunFeiManager getSingleton(Context mContext) {
        XunFeiManager.mContext = mContext;
        // Never creates an instance, so it returns null before build. It stores the new context,
        // but the recognizer keeps the one it was created with.
        return singleton;
    }

    public static XunFeiManager build(Context mContext, String setting) {
        XunFeiManager.mContext = mContext;
        XunFeiManager.setting = setting;
        // Every call builds a new instance and replaces the previous singleton.
        singleton = new XunFeiManager();
        return singleton;
    }

    private void init() {
        /**
         * Step1:创建初始化讯飞SDK
         */
        String appID = getJ2CXunfeiAppID();
        final String appid = "appid=" + appID;
        SpeechUtility.createUtility(mContext, appid); //等于createUtility(context, "appid=" + appID)
        mIat = SpeechRecognizer.createRecognizer(mContext, new InitListener() {
            public void onInit(int code) {
                // A failure is only logged; mIat is still assigned and later calls go to it.
                if (code != 0) {
                    Log.e(TAG, "讯飞初始化失败，错误码：" + code);
                }
            }
        });


        JSONObject mSettingObject = null;
        try {
            // An unparsable setting and a null result both end in an empty object below, so every
            // lookup returns null and takes its default.
            mSettingObject = JSON.parseObject(setting);
        } catch (Exception e) {
            // 配置无法解析时使用默认参数
        }
        if (mSettingObject == null) {
            mSettingObject = new JSONObject();
        }
        /**
         * Step2:生成语音识别参数
         * 应用程序可以使用SpeechRecognizer的接口来构建语音识别
         */
        mIat.setParameter("cloud_grammar", null);
        // 设置语音识别应用领域SUBJECT
        mIat.setParameter("subject", null);
        // 设置听写结果格式为json
        mIat.setParameter("result_type", "json");
        //设置识别引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置语言 默认:中文 zh_cn
        if (StrUtil.isNotEmpty(mSettingObject.getString("language"))) {
            mIat.setParameter("language", mSettingObject.getString("language"));
        } else {
            mIat.setParameter("language", "zh_cn");
        }
        // 设置语言区域
        if (StrUtil.isNotEmpty(mSettingObject.getString("accent"))) {
            mIat.setParameter("accent", mSettingObject.getString("accent"));
        } else {
            mIat.setParameter("accent", "mandarin");
        }
        // 设置语音前端点
        mIat.setParameter("vad_bos", "60000");
        // 设置语音后端点
        if (StrUtil.isNotEmpty(mSettingObject.getString("eos"))) {
            mIat.setParameter("vad_eos", mSettingObject.getString("eos"));
        } else {
            mIat.setParameter("vad_eos", "60000");
        }
        // 设置标点符号，默认：1（有标点）
        mIat.setParameter("asr_ptt", "1");
        // The settings key speechTimeOut feeds speech_timeout.
        if (StrUtil.isNotEmpty(mSettingObject.getString("speechTimeOut"))) {
            mIat.setParameter("speech_timeout", mSettingObject.getString("speechTimeOut"));
        } else {
            mIat.setParameter("speech_timeout", "60000"); // 最长录音时间
        }

        /**
         * Step3: 创建识别结果监听
         */
        mRecognizerListener = new RecognizerListener() {
            @Override
            public void onResult(final RecognizerResult results, boolean isLast) {
                // Takes the first candidate word of each segment. If parsing fails partway, the
                // words gathered so far, possibly none, are still forwarded.
                StringBuffer ret = new StringBuffer();
                try {
                    DictationResult jsonBean = JsonUtil.decode(results.getResultString(), DictationResult.class);
                    for (int i = 0; i < jsonBean.getWs().size(); i++) {
                        ret.append(jsonBean.getWs().get(i).getCw().get(0).getW());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String text = ret.toString();
                // mListener is the one given to startListening, and every callback here goes to
                // it.
                mListener.onTempResult(text);
                // Appended even when empty, so resultSentence holds the text of every result since
                // the last reset.
                resultSentence += text;

                // onOver fires on the last result after end of speech, then the flag is cleared
                // so it fires only once.
                if (OVER_FLAG && isLast) {
                    mListener.onOver(resultSentence);
                    OVER_FLAG = false;
                }
            }

            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {
                resultVolume = volume;
                mListener.onVolumeChange(resultVolume);
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
                // Only marks the end; the full sentence is sent with the last onResult.
                OVER_FLAG = true;
            }

            @Override
            public void onError(final SpeechError speechError) {
                // Errors are only forwarded; the flag is left unchanged and onOver is sent only
                // from onResult.
                mListener.onError(speechError);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }
        };
    }

    public void startListening(OnXunFeiListener mListener) {
        this.mListener = mListener;
        // Cleared so an end of speech from an earlier session cannot fire onOver early;
        // resultSentence is not reset here.
        OVER_FLAG = false;
        mIat.startListening(mRecognizerListener);
    }

    public void stopListening() {
        // Leaves the listener, the flag and the accumulated sentence as they are.
        mIat.stopListening();
    }

    public void cancelListening() {
        // Cancels through the SDK; like stop, it does not clear resultSentence.
        mIat.cancel();
    }

    public void resetResultSentence() {
        // Call this between sessions, because results keep appending to the sentence otherwise.
        this.resultSentence = "";
    }

    private String getJ2CXunfeiAppID() {
        return getMetaDataFromApp("J2C_XUNFEI_APPID");
    }


    private String getMetaDataFromApp(String key) {
        // Returned unchanged when the package lookup fails; a missing key makes getString return
        // null.
        String metaData = "";
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager
                    .GET_META_DATA);//如果要获取meta-data,使用PackageManager.GET_META_DATA
            if (null != applicationInfo) {
                metaData = applicationInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * Lets callers force the next last result to trigger onOver.
     */
    public void setOVER_FLAG(boolean OVER_FLAG) {
        // Setting true lets the next last result deliver onOver even without onEndOfSpeech.
        this.OVER_FLAG = OVER_FLAG;
    }
}
