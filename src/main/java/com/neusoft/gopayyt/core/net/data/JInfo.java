package com.neusoft.gopayyt.core.net.data;

import java.util.Map;

/**
 * The envelope of every server answer: infocode (1 = success), infomessage (the server's message),
 * data (the payload) and vfms (field check messages, keyed by field).
 */
public class JInfo<T> {

    /**
     * Any other infocode counts as not done, including 0 when the answer has no infocode.
     */
    public static final int INFOCODE_SUCCESS = 1;

    private int infocode;
    private String infomessage;
    private T data;
    private Map<String, String> vfms;

    public int getInfocode() {
        return infocode;
    }

    public void setInfocode(int infocode) {
        this.infocode = infocode;
    }

    public String getInfomessage() {
        return infomessage;
    }

    public void setInfomessage(String infomessage) {
        this.infomessage = infomessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Map<String, String> getVfms() {
        return vfms;
    }

    public void setVfms(Map<String, String> vfms) {
        this.vfms = vfms;
    }

    /**
     * Whether the server answered the request as done.
     */
    public boolean fine() {
        return infocode == INFOCODE_SUCCESS;
    }

    /**
     * Same value as getData; infocode is not checked.
     */
    public T fetchData() {
        return data;
    }
}
