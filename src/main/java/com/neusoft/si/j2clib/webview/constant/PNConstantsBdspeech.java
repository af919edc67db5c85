/*
 * Keeps, in a public static list filled once at class load, the permissions a speech control
 * needs: audio recording plus storage write and read.
 */
package com.neusoft.si.j2clib.webview.constant;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 语音控件常量
 */

public class PNConstantsBdspeech {
    public static List<String> pns = new ArrayList<String>();

    static {
        pns.add(Manifest.permission.RECORD_AUDIO);

        pns.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pns.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
