/*
 * EventBus payload that wraps the JSON signal sent between pages; the constructor sets it once and
 * it is only read afterwards.
 */
package com.neusoft.si.j2clib.base.event;

import com.alibaba.fastjson.JSONObject;

/**
 * 页面间发送信号（sendResultToOtherPage/backToPage等）的EventBus事件
 */
public class J2CSendSignalEvent {
    private JSONObject signal;

    public J2CSendSignalEvent(JSONObject signal) {
        this.signal = signal;
    }

    public JSONObject getSignal() {
        return signal;
    }
}
