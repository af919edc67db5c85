/*
 * Adds online-only keys to the base lists: two string keys, one int key and the punctuation
 * switch, appended after super() so the base keys stay first in each list.
 */
package com.neusoft.si.j2clib.bdspeech.manager.params;

import java.util.Arrays;

/**
 * 在线识别参数
 *
 */
public class OnlineRecogParams extends CommonRecogParams {
    private static final String TAG = "OnlineRecogParams";

    public OnlineRecogParams() {
        super();
        String[] string = {
                "_language",
                "_model",
        };

        stringParams.addAll(Arrays.asList(string));

        String[] intIn = {
                "prop",
        };

        intParams.addAll(Arrays.asList(intIn));

        String[] boolIn = {
                // 关闭标点
                "disable-punctuation"
        };
        boolParams.addAll(Arrays.asList(boolIn));
    }

}
