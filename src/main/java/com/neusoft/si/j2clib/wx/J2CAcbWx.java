/*
 * Keeps one app ID in static state: init stores it and the getter returns it, or null before init.
 */
package com.neusoft.si.j2clib.wx;

/**
 * 设置微信的appID
 *
 */
public class J2CAcbWx {
    private static String mWxAppId;

    public static void init( String WxAppId) {
        J2CAcbWx.mWxAppId = WxAppId;
    }

    public static String getmWxAppId() {
        return mWxAppId;
    }
}
