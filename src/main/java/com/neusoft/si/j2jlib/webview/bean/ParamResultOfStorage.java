/*
 * The Jackson target for a storage call whose param is an object of string pairs, each pair a key
 * and its value; a missing param stays null.
 */
package com.neusoft.si.j2jlib.webview.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * 页面保存本地存储时的参数：{"param":{"key":"value",...}}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamResultOfStorage {
    private Map<String, String> param;

    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }
}
