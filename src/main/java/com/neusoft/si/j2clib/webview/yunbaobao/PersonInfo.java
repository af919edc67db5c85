/*
 * User details sent to the page: name, mobile number, ID-card number and the linked persons. It
 * has the same fields as PersonReceive except the access token, and its list holds
 * AssociatedPersons rather than AssociatedPersonsa.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import java.util.List;

/**
 * 交给页面的用户信息
 */
public class PersonInfo {
    private String name;
    private String mobile;
    private String idNumber;
    private List<AssociatedPersons> associatedPersons;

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

    public List<AssociatedPersons> getAssociatedPersons() {
        return associatedPersons;
    }

    public void setAssociatedPersons(List<AssociatedPersons> associatedPersons) {
        this.associatedPersons = associatedPersons;
    }
}
