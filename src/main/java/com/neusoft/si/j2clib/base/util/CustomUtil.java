/*
 * Helpers for URLs and JSON text. They insert the configured local port into loopback URLs, build
 * a relative path from a /hyy/ page to a file in a pic folder, and normalise JSON text with
 * fastjson.
 */
package com.neusoft.si.j2clib.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.base.move.J2CInitManager;

import java.io.File;

/**
 * 自定义类
 */
public class CustomUtil {


    public static final String INSIDE_ASSETS = "INSIDE_ASSETS";
    public static final String LOCAL_HOST = "http://127.0.0.1";
    public static final String HYY = "/hyy/";
    public static final String PIC = "pic/";

    /**
     * 重构url, 为127.0.0.1开头的地址加上本地端口
     *
     * @param context
     * @param url
     * @return
     */
    public static String refactorUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (INSIDE_ASSETS.equals(INSIDE_ASSETS)) {
            if (url.startsWith(LOCAL_HOST)) {
                String rUrl = url.substring(LOCAL_HOST.length());
                url = LOCAL_HOST + ":" + J2CInitManager.getInstance(context).getAppconfig().getPort() + rUrl;
            }
        }
        return url;
    }

    /**
     * 替换显示的url
     *
     * @param url
     * @param filePath
     * @return
     */
    public static String generateDisUrl(String url, String filePath) {
        File f_file = new File(filePath);
        String file_name = f_file.getName();

        // Takes the part after the first /hyy/ and climbs one level per directory in it. For
        // .../hyy/a/b/page.html and /x/img.png, url_path is a/b/page.html; its three segments give
        // two ../, and the result is ../../pic/img.png.
        String url_path = url.substring(url.indexOf(HYY) + HYY.length());
        String[] url_paths = url_path.split("/");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < url_paths.length - 1; i++) {
            sb.append("../");
        }
        sb.append(PIC + file_name);
        return sb.toString();
    }

    /**
     * 处理json字符串
     *
     * @return
     */
    public static String transJSONString(String jsonString) {
        /**将String转换为JSONObject/JSONArray**/
        try {
            // Tries an object first, then an array; if both parses throw, the input is returned
            // unchanged.
            jsonString = JSONObject.parseObject(jsonString).toJSONString();
        } catch (Exception e) {
            try {
                jsonString = JSONArray.parseArray(jsonString).toJSONString();
            } catch (Exception e1) {

            }
        }
        return jsonString;
    }

}
