/*
 * EventBus payload that wraps the JSON signal of a page broadcast; the constructor sets it once
 * and it is only read afterwards.
 */
package com.neusoft.si.j2clib.base.event;

import com.alibaba.fastjson.JSONObject;

/**
 * 页面广播（sendBroadcast）的EventBus事件
 */
public class J2CBroadcastSignalEvent {
    private JSONObject signal;

    public J2CBroadcastSignalEvent(JSONObject signal) {
        this.signal = signal;
    }

    public JSONObject getSignal() {
        return signal;
    }
}
