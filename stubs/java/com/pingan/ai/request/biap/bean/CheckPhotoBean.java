// Stand-in for the PingAn ESSC SDK, which no registry serves: the face-check request a card page
// hands over as JSON (faceType 1 sign, 3 auth, 4 pension; its token; the screen title) and that
// Biap sends on with the photo (aac201, Base64 JPEG; aae586, its format). Fields of the page's
// JSON that are not named here are kept and written back out with the request.
package com.pingan.ai.request.biap.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CheckPhotoBean implements Serializable, ExtraProcessable {

    private int faceType;
    private String busiType;
    private String token;
    private String faceTitle;
    private String aac201;
    private String aae586;
    private LinkedHashMap<String, Object> extra = new LinkedHashMap<>();

    public int getFaceType() {
        return faceType;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFaceTitle() {
        return faceTitle;
    }

    public void setFaceTitle(String faceTitle) {
        this.faceTitle = faceTitle;
    }

    public String getAac201() {
        return aac201;
    }

    public void setAac201(String aac201) {
        this.aac201 = aac201;
    }

    public String getAae586() {
        return aae586;
    }

    public void setAae586(String aae586) {
        this.aae586 = aae586;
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
