// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: a plain device stand-in.
package com.iflytek.cloud;

import android.content.Context;

/** Keeps the app id of the speech service. */
public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
