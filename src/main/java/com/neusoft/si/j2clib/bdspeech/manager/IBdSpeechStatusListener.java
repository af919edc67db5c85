package com.neusoft.si.j2clib.bdspeech.manager;

/**
 * Callbacks run on the manager's handler thread; after onOver none follow for that start().
 */
public interface IBdSpeechStatusListener {
    /**
     * 语音识别初始化
     */
    void onReady();

    /**
     * 临时结果
     * @param result 返回的临时识别结果
     */
    void onTempResult(String result);

    /**
     *  检测到错误
     * @param msg 返回的错误信息
     */
    void onError(String msg);


    /**
     * 录音的回调音量变化
     * @param newVolume 当前音量
     */
    void onVolumeChange(int newVolume);

    /**
     * 识别结束阶段
     * @param result 结束后返回的最终语音识别结果
     */
    void onOver(String result);
}
