/*
 * Lazily created singleton that maps MIME content types to file extensions. The private
 * constructor fills the table once, and getMap exposes it.
 */
package com.neusoft.si.j2clib.base.http2.code;

import java.util.HashMap;
import java.util.Map;

/**
 * Content-Type 与文件后缀的对应表（下载文件时确定后缀）
 */
public class ContentTypeCode {
    private static ContentTypeCode instance;
    /**
     * Keys are exact type strings without parameters, so a value such as "text/plain;
     * charset=utf-8" finds no entry unless the caller strips the parameters first.
     */
    private final Map<String, String> map = new HashMap<String, String>();

    private ContentTypeCode() {
        map.put("application/pdf", "pdf");
        map.put("application/msword", "doc");
        map.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        map.put("application/vnd.ms-excel", "xls");
        map.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        map.put("application/vnd.ms-powerpoint", "ppt");
        map.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        map.put("application/zip", "zip");
        map.put("application/json", "json");
        map.put("text/plain", "txt");
        map.put("text/html", "html");
        map.put("text/xml", "xml");
        map.put("image/jpeg", "jpg");
        map.put("image/png", "png");
        map.put("image/gif", "gif");
        map.put("image/bmp", "bmp");
        map.put("audio/mpeg", "mp3");
        map.put("video/mp4", "mp4");
    }

    public static synchronized ContentTypeCode getInstance() {
        if (instance == null) {
            instance = new ContentTypeCode();
        }
        return instance;
    }

    /**
     * Returns the live map as a raw Map, so a lookup yields an Object that callers must cast to
     * String, and an unknown type yields null.
     */
    public Map getMap() {
        return map;
    }
}
