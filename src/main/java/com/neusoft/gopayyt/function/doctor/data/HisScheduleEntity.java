/*
 * One schedule slot of a doctor: the visit date, the half-day, the registration level name, the
 * registration fee and a status code. It is a plain serializable bean.
 */
package com.neusoft.gopayyt.function.doctor.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 医生排班
 */
public class HisScheduleEntity implements Serializable {

	private static final long serialVersionUID = 728388183758675804L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 出诊日期
	 */
	private Date seeDate;

	/**
	 * 午别
	 */
	private String noon;

	/**
	 * 号别名称
	 */
	private String reglevlName;

	/**
	 * 挂号费
	 */
	private BigDecimal regFee;

	/**
	 * 状态：0 停诊，1 可预约，2 约满
	 */
	private int status;

	public HisScheduleEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getSeeDate() {
		return seeDate;
	}

	public void setSeeDate(Date seeDate) {
		this.seeDate = seeDate;
	}

	public String getNoon() {
		return noon;
	}

	public void setNoon(String noon) {
		this.noon = noon;
	}

	public String getReglevlName() {
		return reglevlName;
	}

	public void setReglevlName(String reglevlName) {
		this.reglevlName = reglevlName;
	}

	/**
	 * The fee is a BigDecimal so it stays exact; it may be null if absent.
	 */
	public BigDecimal getRegFee() {
		return regFee;
	}

	public void setRegFee(BigDecimal regFee) {
		this.regFee = regFee;
	}

	/**
	 * status is a primitive int, so a missing value reads as 0, which is the suspended state in
	 * the listed codes.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
