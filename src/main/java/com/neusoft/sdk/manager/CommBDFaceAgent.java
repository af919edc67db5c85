/*
 * Callbacks a caller subclasses to receive a face check outcome; CommBDFaceManager calls only
 * onFail, posted on the main looper.
 */
package com.neusoft.sdk.manager;

import com.neusoft.sdk.bean.CompareResultBean;

import java.util.HashMap;

/**
 * 百度人脸活体检测的结果回调
 */
public abstract class CommBDFaceAgent {

    /**
     * 同步方式：检测得到的图片等（base64）
     */
    public abstract void onSyncSuccess(HashMap<String, String> result);

    /**
     * 异步方式：服务端比对的结果
     */
    public abstract void onAsyncSuccess(CompareResultBean compareResultBean);

    public abstract void onFail(String message);

    public abstract void onTokenError();

    public abstract void onCancel();
}
