/*
 * Wraps a list of PersonSf entries behind a plain getter and setter pair.
 */
package com.neusoft.si.j2clib.webview.persons;

import java.util.List;

public class PersonIdentityDto {
    List<PersonSf> list;

    public List<PersonSf> getList() {
        return list;
    }

    public void setList(List<PersonSf> list) {
        this.list = list;
    }
}
