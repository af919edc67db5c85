/*
 * Serializable user profile: a list of linked insured persons, a user type, an avatar URL, a
 * real-name flag, an organization and a main company number. The real-name flag is a boxed
 * Boolean, so it has three states: true, false, or null when never set.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;
import java.util.List;

/**
 * 认证中心的用户信息
 */
public class BaseUserForcz implements Serializable {

	private static final long serialVersionUID = 4535700026362633769L;

	/**
	 * 关联的参保人
	 */
	private List<BaseUserForczPerson> associatedPersons;

	/**
	 * 用户类型
	 */
	private String userType;

	/**
	 * 头像地址
	 */
	private String headImgUrl;

	/**
	 * 是否已实名认证
	 */
	private Boolean hasRealNameAuth;

	/**
	 * 所属机构
	 */
	private String organization;

	/**
	 * 主单位编号
	 */
	private String mainCompanyNumber;

	public BaseUserForcz() {
	}

	/**
	 * Returns the stored list itself, which is null until set, so changes made through the
	 * returned list show up in this object.
	 */
	public List<BaseUserForczPerson> getAssociatedPersons() {
		return associatedPersons;
	}

	public void setAssociatedPersons(List<BaseUserForczPerson> associatedPersons) {
		this.associatedPersons = associatedPersons;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	/**
	 * Callers must treat null as unknown, since unboxing it directly throws NullPointerException.
	 */
	public Boolean getHasRealNameAuth() {
		return hasRealNameAuth;
	}

	public void setHasRealNameAuth(Boolean hasRealNameAuth) {
		this.hasRealNameAuth = hasRealNameAuth;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getMainCompanyNumber() {
		return mainCompanyNumber;
	}

	public void setMainCompanyNumber(String mainCompanyNumber) {
		this.mainCompanyNumber = mainCompanyNumber;
	}
}
