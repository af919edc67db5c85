/*
 * Gathers the five permissions a short video control requests into one static list filled at class
 * load: audio recording, storage write and read, phone state and camera.
 */
package com.neusoft.si.j2clib.webview.constant;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 短视频控件常量
 */

public class PNConstantsShortvideo {

    public static List<String> pns = new ArrayList<String>();

    static {
        pns.add(Manifest.permission.RECORD_AUDIO);

        pns.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pns.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        pns.add(Manifest.permission.READ_PHONE_STATE);
        pns.add(Manifest.permission.CAMERA);
    }
}
