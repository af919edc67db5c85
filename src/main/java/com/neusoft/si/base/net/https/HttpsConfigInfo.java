/*
 * A bean for one service's https settings, filled by Jackson from one JSON object. Unknown keys
 * are ignored, so extra fields in the config do not fail parsing. The keyStore is excluded from
 * JSON and set in code after the entry is read.
 */
package com.neusoft.si.base.net.https;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.security.KeyStore;

/**
 * 单个服务地址的https配置（配置数组中每一项的json）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpsConfigInfo {
    private String url;
    private boolean https;
    private String certType;
    private String keystoreType;
    private String certFile;
    private String sslType;
    /**
     * When the JSON omits timeOut, the default of 60 is kept; the boolean flags default to false
     * when absent.
     */
    private long timeOut = 60;
    private boolean verifyHostName;
    private boolean verifyCert;
    /**
     * A KeyStore cannot be bound from JSON, so it is skipped in both directions and must be filled
     * separately.
     */
    @JsonIgnore
    private KeyStore keyStore;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getKeystoreType() {
        return keystoreType;
    }

    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

    public String getCertFile() {
        return certFile;
    }

    public void setCertFile(String certFile) {
        this.certFile = certFile;
    }

    public String getSslType() {
        return sslType;
    }

    public void setSslType(String sslType) {
        this.sslType = sslType;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public boolean isVerifyHostName() {
        return verifyHostName;
    }

    public void setVerifyHostName(boolean verifyHostName) {
        this.verifyHostName = verifyHostName;
    }

    public boolean isVerifyCert() {
        return verifyCert;
    }

    public void setVerifyCert(boolean verifyCert) {
        this.verifyCert = verifyCert;
    }

    @JsonIgnore
    public KeyStore getKeyStore() {
        return keyStore;
    }

    @JsonIgnore
    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
