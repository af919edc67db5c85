package com.neusoft.si.j2clib.webview.constant;

/**
 * @Description J2C应用自定义控件常量
 */

public class JtcConstants {
}
