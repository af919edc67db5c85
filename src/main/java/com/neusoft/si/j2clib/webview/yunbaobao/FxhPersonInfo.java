/*
 * Package-private holder that pairs a PersonInfo with a token string through plain accessors with
 * no checks, so either field can stay null.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

class FxhPersonInfo {

    private PersonInfo personInfo;
    private String token;

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
