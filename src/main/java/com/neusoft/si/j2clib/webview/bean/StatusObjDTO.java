/*
 * Holds the status of a network answer; toString builds the JSON that is sent to the page.
 */
package com.neusoft.si.j2clib.webview.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 网络请求交给页面的状态：{"code":..,"errormsg":..}；toString()即为该json
 */
public class StatusObjDTO {
    private int code;
    private String errormsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    @Override
    public String toString() {
        // The true argument asks fastjson for an ordered map, so code comes before errormsg: code
        // 0 and errormsg "ok" give {"code":0,"errormsg":"ok"}. With fastjson's default settings, a
        // null errormsg is left out.
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("errormsg", errormsg);
        return json.toJSONString();
    }
}
