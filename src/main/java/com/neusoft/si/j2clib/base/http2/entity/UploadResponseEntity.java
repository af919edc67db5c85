/*
 * Mutable result holder for one upload, filled through setters and passed to UploadAsyncCallback.
 * Every value is kept as a string, including the status and the headers.
 */
package com.neusoft.si.j2clib.base.http2.entity;

/**
 * 上传文件的结果：是否出错、错误信息、状态码、响应体、响应头
 */
public class UploadResponseEntity {
    /**
     * Defaults to false, so an entity that nobody fills in reports success and has a null
     * errorMsg.
     */
    private boolean error;
    private String errorMsg;
    private String statusStr;
    private String responseBodyStr;
    private String responseHeadersStr;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getResponseBodyStr() {
        return responseBodyStr;
    }

    public void setResponseBodyStr(String responseBodyStr) {
        this.responseBodyStr = responseBodyStr;
    }

    public String getResponseHeadersStr() {
        return responseHeadersStr;
    }

    public void setResponseHeadersStr(String responseHeadersStr) {
        this.responseHeadersStr = responseHeadersStr;
    }
}
