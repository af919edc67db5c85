// Stand-in for the Baidu OCR SDK (com.baidu.ocr), which no registry serves: a plain device stand-in (no recognition engine).
package com.baidu.ocr.sdk.model;

/** The access token of the OCR service. */
public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
