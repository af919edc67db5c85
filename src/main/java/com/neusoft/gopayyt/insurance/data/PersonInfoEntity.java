/*
 * Describes one insured person, a bound social security card, with identity, card, bank and status
 * fields, plus getAge, which derives whole years of age from the yyyyMMdd birthday. All other
 * accessors are plain. getAge is marked @JsonIgnore, so Jackson neither writes an age property nor
 * expects one when reading. It builds a new SimpleDateFormat on each call, so no formatter is
 * shared between threads, and it returns -1 for every birthday it cannot turn into a date that is
 * not in the future.
 */
package com.neusoft.gopayyt.insurance.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neusoft.gopayyt.ecard.data.ValidRequest;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 参保人（绑定的社保卡）信息，整条作为 Intent 参数在各页面间传递
 */
public class PersonInfoEntity implements Serializable {

	/**
	 * Serialization version; keep it unchanged while the object is passed between pages in an
	 * Intent.
	 */
	private static final long serialVersionUID = 531083454634260618L;

	/**
	 * 参保人ID
	 */
	private String id;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 性别
	 */
	private String sex;
	/**
	 * 出生日期，yyyyMMdd
	 */
	private String birthday;
	/**
	 * 身份证号
	 */
	private String idCardNo;
	/**
	 * 社会保障号
	 */
	private String siNo;
	/**
	 * 社保卡号
	 */
	private String siCardNo;
	/**
	 * 个人编号
	 */
	private String personNo;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 社保卡密码（已加密）
	 */
	private String password;
	/**
	 * 与本人的关系，PersonRelation 的序号
	 */
	private String relation;
	/**
	 * 是否默认参保人
	 */
	private boolean def;
	/**
	 * 是否已认证
	 */
	private boolean auth;
	/**
	 * 是否参保
	 */
	private boolean sitype;
	/**
	 * 参保地编码
	 */
	private String siTypeCode;
	/**
	 * 参保地名称
	 */
	private String siTypeName;
	/**
	 * 社保卡城市ID
	 */
	private int cityId;
	/**
	 * 电子社保卡签发号
	 */
	private String mgwId;
	/**
	 * 认证渠道
	 */
	private String authChannel;
	/**
	 * 电子社保卡校验请求
	 */
	private ValidRequest validRequest;
	/**
	 * 个人账户余额
	 */
	private String account;
	/**
	 * 银行卡号
	 */
	private String bankNo;
	/**
	 * 银行预留手机号
	 */
	private String bankPhone;
	/**
	 * 短信验证码
	 */
	private String smsVeriCode;
	/**
	 * 照片地址
	 */
	private String imageUrl;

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getSiNo() {
		return siNo;
	}

	public void setSiNo(String siNo) {
		this.siNo = siNo;
	}

	public String getSiCardNo() {
		return siCardNo;
	}

	public void setSiCardNo(String siCardNo) {
		this.siCardNo = siCardNo;
	}

	public String getPersonNo() {
		return personNo;
	}

	public void setPersonNo(String personNo) {
		this.personNo = personNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * The three flags are primitive booleans, so any flag that is never set reads as false.
	 */
	public boolean isDef() {
		return def;
	}

	public void setDef(boolean def) {
		this.def = def;
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public boolean isSitype() {
		return sitype;
	}

	public void setSitype(boolean sitype) {
		this.sitype = sitype;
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

	/**
	 * cityId is a primitive int, so an absent value reads as 0 rather than null.
	 */
	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getMgwId() {
		return mgwId;
	}

	public void setMgwId(String mgwId) {
		this.mgwId = mgwId;
	}

	public String getAuthChannel() {
		return authChannel;
	}

	public void setAuthChannel(String authChannel) {
		this.authChannel = authChannel;
	}

	public ValidRequest getValidRequest() {
		return validRequest;
	}

	public void setValidRequest(ValidRequest validRequest) {
		this.validRequest = validRequest;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public String getBankPhone() {
		return bankPhone;
	}

	public void setBankPhone(String bankPhone) {
		this.bankPhone = bankPhone;
	}

	public String getSmsVeriCode() {
		return smsVeriCode;
	}

	public void setSmsVeriCode(String smsVeriCode) {
		this.smsVeriCode = smsVeriCode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 按出生日期（yyyyMMdd）算到今天的周岁；没有出生日期或无法解析时为 -1
	 */
	@JsonIgnore
	public int getAge() {
		// Exactly eight characters are required; a null, empty or differently sized birthday
		// returns -1 before any parsing.
		if (birthday == null || birthday.length() != 8) {
			return -1;
		}
		Date birth;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			// Strict parsing rejects impossible dates such as month 13 or day 30 in February,
			// instead of rolling them into the next month or year.
			format.setLenient(false);
			birth = format.parse(birthday);
		} catch (ParseException e) {
			// A parse failure gives the same -1 as a missing birthday, so callers see one sentinel
			// for both cases.
			return -1;
		}
		Calendar born = Calendar.getInstance();
		born.setTime(birth);
		// Both calendars use the default time zone, so the age is measured against today's local
		// date.
		Calendar now = Calendar.getInstance();
		// A birth date later than now also returns -1 rather than a negative age.
		if (born.after(now)) {
			return -1;
		}
		// Starts from the difference in calendar years: born on June 15 of year Y, and today is
		// June 10 of year Y+24, so this gives 24.
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// Takes one year off while this year's birthday is still ahead. In the example, June 10
		// comes before June 15, so the result is 23; on June 15 itself the day is not smaller, so
		// 24 stays. A February 29 birthday counts as reached only from March 1 in non-leap years.
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
