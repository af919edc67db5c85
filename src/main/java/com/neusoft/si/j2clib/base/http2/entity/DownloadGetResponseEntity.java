/*
 * Mutable result holder for one file download, filled through setters and passed to
 * DownloadGetAsyncCallback.
 */
package com.neusoft.si.j2clib.base.http2.entity;

/**
 * 下载文件的结果：是否出错、状态码、错误信息、保存的文件路径
 */
public class DownloadGetResponseEntity {
    /**
     * Defaults to false, so a new entity reads as a success until setError(true) is called.
     */
    private boolean error;
    private String code;
    private String errorMsg;
    private String resourceId;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
