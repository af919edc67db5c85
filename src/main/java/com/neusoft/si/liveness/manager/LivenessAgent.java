package com.neusoft.si.liveness.manager;

import java.util.Map;

/**
 * 活体检测的结果回调
 */
public abstract class LivenessAgent {

    /**
     * 检测成功：各动作的图片
     */
    public void onSuccess(Map<String, byte[]> imgsMap) {
    }

    /**
     * 检测失败或不能检测
     */
    public void onFail(String message) {
    }
}
