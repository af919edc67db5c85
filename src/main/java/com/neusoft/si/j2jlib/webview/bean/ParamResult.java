/*
 * The Jackson target for a page call whose single param is a string; unknown properties are
 * skipped, and a missing param stays null.
 */
package com.neusoft.si.j2jlib.webview.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 页面调用原生方法时的参数：{"param":"..."}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamResult {
    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
