package com.neusoft.si.j2clib.polyv.manager;

import android.content.Context;
import android.content.Intent;

import com.easefun.polyvsdk.PolyvBitRate;
import com.neusoft.si.j2clib.polyv.polyvsdk.activity.PolyvPlayerActivity;

/**
 * 保利威视接入供外部调用的方法管理类,如需使用请先使用PolyvSdk部分Init类进行初始化参数设置
 *
 */
public class PolyvManager {

    /**
     * 供外部初始化监听器回调数据使用
     */
    private static PolyvAgent staticAgent;

    /**
     * 播放保利威视的视频
     *
     * @param context    Context
     * @param agent      播放统计信息回调
     * @param pos        播放位置
     * @param vid        播放视频的id
     * @param title      播放视频的title
     * @param isLiveing  是否播放直播
     * @param isOfflineVideo   是否播放离线视频
     * @param bitRate    播放视频码率
     */
    public static void run(Context context, PolyvAgent agent, int pos, String vid, String title, boolean isLiveing, boolean isOfflineVideo, int bitRate) {
        if (context == null) {
            return;
        }
        // The agent is held in a static field so the player activity can get it through getAgent;
        // call cancel to drop it.
        staticAgent = agent;
        // 使用Intent打开播放界面
        Intent intent = PolyvPlayerActivity.newIntent(isOfflineVideo, bitRate, isLiveing,
                pos, vid, context, PolyvPlayerActivity.PlayMode.portrait, title,
                PolyvBitRate.ziDong.getNum(), true);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for example
        // an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static PolyvAgent getAgent() {
        return staticAgent;
    }

    public static void cancel() {
        // Clearing the static reference lets the agent and anything it holds be garbage collected.
        staticAgent = null;
    }
}
