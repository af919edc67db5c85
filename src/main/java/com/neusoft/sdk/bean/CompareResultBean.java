/*
 * A plain holder for a server comparison result, filled and read through one getter and setter per
 * field with no checks; the string fields stay null until set.
 */
package com.neusoft.sdk.bean;

/**
 * 活体检测后与服务端比对的结果
 */
public class CompareResultBean {
    private String reqid;
    private String status;
    /**
     * This is a primitive, so an unset value reads as false rather than null.
     */
    private boolean pass;
    private String msg;
    private String reskey;

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReskey() {
        return reskey;
    }

    public void setReskey(String reskey) {
        this.reskey = reskey;
    }
}
