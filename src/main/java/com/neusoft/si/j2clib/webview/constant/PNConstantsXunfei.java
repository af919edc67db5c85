/*
 * Stores the permissions a speech component needs, audio recording plus storage write and read, in
 * a public static list built once at class load.
 */
package com.neusoft.si.j2clib.webview.constant;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 讯飞组件
 */

public class PNConstantsXunfei {
    public static List<String> pns = new ArrayList<String>();

    static {
        //语音
        pns.add(Manifest.permission.RECORD_AUDIO);
        //读写存储
        pns.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pns.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
