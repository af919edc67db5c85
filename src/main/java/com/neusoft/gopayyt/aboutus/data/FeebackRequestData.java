/*
 * Holds one feedback submission as a plain serializable bean: city ID, contact, content, and
 * version with device info. It has a no-argument constructor and getter/setter pairs, and nothing
 * validates or defaults the values.
 */
package com.neusoft.gopayyt.aboutus.data;

import java.io.Serializable;

/**
 * 意见反馈提交数据
 */
public class FeebackRequestData implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable as long as the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = 384252078397435173L;

	/**
	 * 所在城市ID
	 */
	private long cityid;

	/**
	 * 联系方式
	 */
	private String phone;

	/**
	 * 反馈内容
	 */
	private String content;

	/**
	 * 应用版本及设备信息
	 */
	private String version;

	public FeebackRequestData() {
	}

	public long getCityid() {
		return cityid;
	}

	public void setCityid(long cityid) {
		this.cityid = cityid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
