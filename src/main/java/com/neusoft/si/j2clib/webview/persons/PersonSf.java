/*
 * A plain holder for one insured identity: an id, a name, an ID-card number and a person number,
 * set and read through getters and setters. The adapter shows only the name and the person number.
 */
package com.neusoft.si.j2clib.webview.persons;

/**
 * 可选择的参保人（按身份证号查询到的多个参保身份之一）
 */
public class PersonSf {
    private String id;
    private String name;
    private String idNumber;
    private String personNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }
}
