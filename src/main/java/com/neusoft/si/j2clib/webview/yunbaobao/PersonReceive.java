/*
 * The login answer as Jackson reads it: name, mobile number, ID-card number, an access token and
 * the linked persons. Unknown properties are skipped here and also in AssociatedPersonsa, so extra
 * fields at either level do not break parsing. Any field missing from the answer stays null,
 * including the list.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 第三方code登录的结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonReceive {
    private String name;
    private String mobile;
    private String idNumber;
    private String accessToken;
    private List<AssociatedPersonsa> associatedPersons;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<AssociatedPersonsa> getAssociatedPersons() {
        return associatedPersons;
    }

    public void setAssociatedPersons(List<AssociatedPersonsa> associatedPersons) {
        this.associatedPersons = associatedPersons;
    }
}
