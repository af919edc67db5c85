/*
 * The Jackson target for the page's title-bar request: a param object with one flag per button.
 * Unknown properties are skipped at both levels, and a flag missing from the JSON stays false.
 */
package com.neusoft.si.j2jlib.webview.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 页面设置标题栏按钮显示时的参数：{"param":{"isShowBackBtn":true,"isShowCloseBtn":true,"isShowRefreshBtn":true}}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamOfActionBarResult {
    /**
     * Null when the request has no param object.
     */
    private ActionBarParam param;

    public ActionBarParam getParam() {
        return param;
    }

    public void setParam(ActionBarParam param) {
        this.param = param;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActionBarParam {
        /**
         * Sets the JSON key for this field to isShowBackBtn; the close and refresh flags below are
         * named the same way.
         */
        @JsonProperty("isShowBackBtn")
        private boolean isShowBackBtn;
        @JsonProperty("isShowCloseBtn")
        private boolean isShowCloseBtn;
        @JsonProperty("isShowRefreshBtn")
        private boolean isShowRefreshBtn;

        public boolean isIsShowBackBtn() {
            return isShowBackBtn;
        }

        public void setIsShowBackBtn(boolean isShowBackBtn) {
            this.isShowBackBtn = isShowBackBtn;
        }

        public boolean isIsShowCloseBtn() {
            return isShowCloseBtn;
        }

        public void setIsShowCloseBtn(boolean isShowCloseBtn) {
            this.isShowCloseBtn = isShowCloseBtn;
        }

        public boolean isIsShowRefreshBtn() {
            return isShowRefreshBtn;
        }

        public void setIsShowRefreshBtn(boolean isShowRefreshBtn) {
            this.isShowRefreshBtn = isShowRefreshBtn;
        }
    }
}
