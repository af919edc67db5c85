/*
 * Holds a token; toString builds the JSON that is handed to the page.
 */
package com.neusoft.si.j2jlib.webview.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 交给页面的token：{"tokenKey":...,"tokenValue":...}；toString()即为该json，可直接拼入js调用
 */
public class TokenParam {
    private String tokenKey;
    private String tokenValue;

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    @Override
    public String toString() {
        // The ordered fastjson map puts tokenKey before tokenValue, giving for example
        // {"tokenKey":"k","tokenValue":"v"}; with fastjson's default settings, a null field is
        // left out.
        JSONObject json = new JSONObject(true);
        json.put("tokenKey", tokenKey);
        json.put("tokenValue", tokenValue);
        return json.toJSONString();
    }
}
