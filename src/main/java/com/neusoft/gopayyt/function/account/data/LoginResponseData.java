/*
 * Serializable result of a login call: core login data plus user id, member info, user level and
 * medical insurance type code and name, exposed through plain getters and setters.
 */
package com.neusoft.gopayyt.function.account.data;

import com.neusoft.gopayyt.account.data.ComMemberInfo;

import java.io.Serializable;

/***
 * 登录返回数据
 * 
 * 
 */
public class LoginResponseData implements Serializable {
	
	/**
	 * Core login data; stays null until setLoginData assigns it.
	 */
	private LoginData loginData;
	/** 用户ID **/
	private String uid;
	/** 会员信息 **/
	private ComMemberInfo comMemberInfo;
	/** 用户等级 **/
	private String userLevel;
	/** 医保类型 **/
	private String siTypeCode;
	/**
	 * Display name paired with siTypeCode, matching the code and name pair held by AuthExtra.
	 */
	private String siTypeName;

	/**
	 * 获取登录基本数据
	 *
	 * @return
	 */
	public LoginData getLoginData() {
		return loginData;
	}

	/**
	 * 设置登录数据
	 *
	 * @param loginData
	 */
	public void setLoginData(LoginData loginData) {
		this.loginData = loginData;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public ComMemberInfo getComMemberInfo() {
		return comMemberInfo;
	}

	public void setComMemberInfo(ComMemberInfo comMemberInfo) {
		this.comMemberInfo = comMemberInfo;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getSiTypeCode() {
		return siTypeCode;
	}

	public void setSiTypeCode(String siTypeCode) {
		this.siTypeCode = siTypeCode;
	}

	public String getSiTypeName() {
		return siTypeName;
	}

	public void setSiTypeName(String siTypeName) {
		this.siTypeName = siTypeName;
	}
}
