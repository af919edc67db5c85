/*
 * Holds the face module's license ID and license file name in static fields, which each call to
 * init overwrites.
 */
package com.neusoft.si.j2clib.bdface.acb;

/**
 * 百度人脸模块的2C初始化类：licenseID与license文件名（由J2CInitManager按配置设置）
 */
public class J2CAcbBdface {
    public static String licenseID;
    public static String licenseFileName;

    public static void init(String licenseID, String licenseFileName) {
        J2CAcbBdface.licenseID = licenseID;
        J2CAcbBdface.licenseFileName = licenseFileName;
    }
}
