/*
 * Collects, in one static list built at class load, the permissions a video player control
 * requests: coarse location, storage writing and phone state.
 */
package com.neusoft.si.j2clib.webview.constant;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 保利威视控件常量
 */

public class PNConstantsPolyv {
    public static List<String> pns = new ArrayList<String>();

    static {
        pns.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        pns.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pns.add(Manifest.permission.READ_PHONE_STATE);
    }
}
