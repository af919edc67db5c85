/*
 * Logged-in user data handed to a web container as JSON: account and contact fields, a real-name
 * flag kept as text, a token type, and lists of associated persons, companies, apps and family
 * entries. The nested AssociatedPerson and FamilyExpand classes each describe one list element.
 * They keep public no-arg constructors and setters so a JSON library can build them field by
 * field. Companies and apps are untyped List<Object>, so their elements arrive as whatever the
 * JSON reader makes of them. Each list is null until set, and the getters hand out the stored list
 * itself rather than a copy.
 */
package com.neusoft.gopayyt.jtcweb.data;

import java.io.Serializable;
import java.util.List;

/**
 * 交给网页容器的登录用户信息（JSON），由登录用户转换而来
 */
public class PersonInfo implements Serializable {

	/**
	 * Serialization version; keep it unchanged while instances are serialized.
	 */
	private static final long serialVersionUID = -4527166317059932412L;

	private String account;
	private String name;
	private String email;
	private String mobile;
	private String idNumber;
	private String userType;
	private String headImgUrl;
	/**
	 * 是否已实名认证，以文本传递
	 */
	private String hasRealNameAuth;
	private String organization;
	private String mainCompanyNumber;
	/**
	 * 令牌类型，如 bearer
	 */
	private String token_type;
	/**
	 * 关联的参保人
	 */
	private List<AssociatedPerson> associatedPersons;
	/**
	 * 关联的单位
	 */
	private List<Object> associatedCompanys;
	/**
	 * apps has no element type, so its entries are left as generic objects.
	 */
	private List<Object> apps;
	/**
	 * 家庭成员扩展信息
	 */
	private List<FamilyExpand> familyexpand;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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
	 * The real-name flag is text, not boolean, so any check on it compares strings.
	 */
	public String getHasRealNameAuth() {
		return hasRealNameAuth;
	}

	public void setHasRealNameAuth(String hasRealNameAuth) {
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

	/**
	 * The accessor names keep the underscore, so bean-based JSON mapping uses token_type as the
	 * property name.
	 */
	public String getToken_type() {
		return token_type;
	}

	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show through in this object.
	 */
	public List<AssociatedPerson> getAssociatedPersons() {
		return associatedPersons;
	}

	public void setAssociatedPersons(List<AssociatedPerson> associatedPersons) {
		this.associatedPersons = associatedPersons;
	}

	public List<Object> getAssociatedCompanys() {
		return associatedCompanys;
	}

	public void setAssociatedCompanys(List<Object> associatedCompanys) {
		this.associatedCompanys = associatedCompanys;
	}

	public List<Object> getApps() {
		return apps;
	}

	public void setApps(List<Object> apps) {
		this.apps = apps;
	}

	public List<FamilyExpand> getFamilyexpand() {
		return familyexpand;
	}

	public void setFamilyexpand(List<FamilyExpand> familyexpand) {
		this.familyexpand = familyexpand;
	}

	/**
	 * 关联的参保人
	 */
	public static class AssociatedPerson implements Serializable {

		private static final long serialVersionUID = 6917250113804728847L;

		/**
		 * The ID is a boxed Long and may be null, unlike the String id in PersonInfoEntity.
		 */
		private Long id;
		private String name;
		private String personNumber;

		/**
		 * The public no-arg constructor lets a JSON or serialization library create an instance
		 * before it calls the setters.
		 */
		public AssociatedPerson() {
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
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

	/**
	 * 家庭成员扩展信息：参保人ID、身份证号、个人编号和用户等级
	 */
	public static class FamilyExpand implements Serializable {

		private static final long serialVersionUID = -2030566781541961453L;

		private String aid;
		private String idCardNo;
		private String personNo;
		/**
		 * All four fields are text, including authLevel, so levels compare as strings.
		 */
		private String authLevel;

		public FamilyExpand() {
		}

		public String getAid() {
			return aid;
		}

		public void setAid(String aid) {
			this.aid = aid;
		}

		public String getIdCardNo() {
			return idCardNo;
		}

		public void setIdCardNo(String idCardNo) {
			this.idCardNo = idCardNo;
		}

		public String getPersonNo() {
			return personNo;
		}

		public void setPersonNo(String personNo) {
			this.personNo = personNo;
		}

		public String getAuthLevel() {
			return authLevel;
		}

		public void setAuthLevel(String authLevel) {
			this.authLevel = authLevel;
		}
	}
}
