/*
 * Single-method callback that receives one string when a session is over.
 */
package com.neusoft.si.j2clib.xunfei;

public interface OnXunFeiOverListener {
    void onOver(String asr_audio_url);
}
