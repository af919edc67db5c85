package com.neusoft.si.j2clib.webview.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 页面调用原生方法时的参数：{"param":"..."}，与j2jlib的ParamResult相同
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamResult extends com.neusoft.si.j2jlib.webview.bean.ParamResult {
}
