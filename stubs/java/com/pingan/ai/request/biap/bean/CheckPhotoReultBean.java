// Stand-in for the PingAn ESSC SDK, which no registry serves (the name is spelled as its callers
// spell it): the server's answer to a face check (msgCode "000000" = passed) and the outcome
// code the face screen adds for the card page ("001" passed, "002" failed, "004" left). Other
// fields of the answer are kept and handed on to the page.
package com.pingan.ai.request.biap.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.LinkedHashMap;
import java.util.Map;

public class CheckPhotoReultBean implements ExtraProcessable {

    private String code;
    private String msgCode;
    private LinkedHashMap<String, Object> extra = new LinkedHashMap<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    @JSONField(unwrapped = true)
    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public void processExtra(String key, Object value) {
        extra.put(key, value);
    }
}
