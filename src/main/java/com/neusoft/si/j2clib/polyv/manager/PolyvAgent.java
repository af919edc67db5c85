/*
 * Callback base receiving playback statistics reports and a finish notification.
 */
package com.neusoft.si.j2clib.polyv.manager;

/**
 * 外部获取播放信息的统计数据回调接口
 * 接收到的播放数据需要由外部自行上报
 *
 */
public abstract class PolyvAgent {
    public abstract void onReported(ReportBean data);

    public abstract void onFinished();
}
