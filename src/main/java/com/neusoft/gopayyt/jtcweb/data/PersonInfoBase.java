/*
 * Pairs an access token with the user's PersonInfo so both travel to a web page as one object;
 * either part may be null when unset.
 */
package com.neusoft.gopayyt.jtcweb.data;

import java.io.Serializable;

/**
 * 交给网页的登录信息：访问令牌和用户信息，编码为 {token, personInfo}
 */
public class PersonInfoBase implements Serializable {

	private static final long serialVersionUID = 8830143920754066215L;

	private String token;
	private PersonInfo personInfo;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public PersonInfo getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(PersonInfo personInfo) {
		this.personInfo = personInfo;
	}
}
