/*
 * Keeps the OCR license file name in a static field, which each call to init overwrites.
 */
package com.neusoft.si.j2clib.bdocr.acb;

/**
 * 百度OCR模块的2C初始化类：assets中的license文件名（由J2CInitManager按配置设置）
 */
public class J2CAcbBdocr {
    public static String aipLicenseFileName;

    public static void init(String aipLicenseFileName) {
        J2CAcbBdocr.aipLicenseFileName = aipLicenseFileName;
    }
}
