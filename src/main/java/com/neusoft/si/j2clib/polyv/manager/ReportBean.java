/*
 * An immutable record of one playback report, set once by the constructor and read through
 * getters; the position and the duration are whole seconds.
 */
package com.neusoft.si.j2clib.polyv.manager;

/**
 * 播放统计：当前位置（秒）、视频id、时长（秒）
 */
public class ReportBean {
    private int curPos;
    private String vid;
    private int duration;

    public ReportBean(int curPos, String vid, int duration) {
        this.curPos = curPos;
        this.vid = vid;
        this.duration = duration;
    }

    public int getCurPos() {
        return curPos;
    }

    public String getVid() {
        return vid;
    }

    public int getDuration() {
        return duration;
    }
}
