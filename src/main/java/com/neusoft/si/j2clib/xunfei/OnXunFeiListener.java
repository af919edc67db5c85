/*
 * Callbacks for a dictation session: partial text, errors, final sentence and volume.
 */
package com.neusoft.si.j2clib.xunfei;

import com.iflytek.cloud.SpeechError;

public interface OnXunFeiListener {
    void onTempResult(String result);

    void onError(SpeechError error);

    void onOver(String resultSentence);

    void onVolumeChange(int result);
}
