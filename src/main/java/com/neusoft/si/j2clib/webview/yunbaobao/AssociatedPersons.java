/*
 * A linked insured person sent to the page: an id, a name and a person number. It has no JSON
 * annotations, so serialization follows its getters.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;


/**
 * 交给页面的关联参保人
 */
public class AssociatedPersons {
    private String id;
    private String name;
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

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }
}
