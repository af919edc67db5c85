/*
 * Lists, in a public static list filled once at class load, the permissions a QR code control
 * needs: camera, plus storage write and read.
 */
package com.neusoft.si.j2clib.webview.constant;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 二维码常量
 */

public class PNConstantsQr {
    public static List<String> pns = new ArrayList<String>();

    static {
        pns.add(Manifest.permission.CAMERA);

        pns.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pns.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
