/*
 * Holds fixed app-wide settings: the debug switch, the SharedPreferences file names for global and
 * device values, and the exit action string. It also holds network parameters for timeout and
 * certificate checking. SP_GLOBAL names the file that AppGlobalHelper reads and writes.
 */
package com.neusoft.gopayyt.core.global;

public class BaseConstants {

    public static final boolean DEBUGABLE = true;   // 调试开关

    // SharedPreferences类型
    public static final String SP_GLOBAL = "com.neusoft.si.base.gloabl"; // 全局参数
    public static final String SP_DEVICE = "com.neusoft.si.base.gloabl.Device";   // 设备相关参数

    public static final String EXIT_ACTION = "SIMOBILE_EXIT_ACTION";

    // ============ 基础网络组件的基本参数定义
    // HTTP网络链接超时的最大值，单位秒。
    public static final int TIMEOUT = 30;
    // 访问HTTP时是否校验host的SSL证书
    public static final boolean VERIFYHOSTSSL = false;
    // 访问HTTP时是否本地校验服务器端证书
    public static final boolean VERIFYCERT = false;
    // 服务器端证书（根证书）文件
    public static final String CERTFILE = "server.cert";
    // 服务器端证书的文件密码
    public static final String CERTSECRET = "CERT_SECRET_PLACEHOLDER";


}
