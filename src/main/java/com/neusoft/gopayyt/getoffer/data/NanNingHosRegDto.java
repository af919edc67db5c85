/*
 * Wraps one registration record together with its record id. It is the list item type, the body
 * sent when requesting a take-number, and an Intent extra for the detail screen.
 */
package com.neusoft.gopayyt.getoffer.data;

import java.io.Serializable;

public class NanNingHosRegDto implements Serializable {
	
	private static final long serialVersionUID = -5891294355810387185L;
	
	/**
	 * Register信息
	 */
	private NanNingHosReg nanNingHosReg;
	/**
	 * 记录ID
	 */
	private Long registerId;
	
	public NanNingHosReg getNanNingHosReg() {
		return nanNingHosReg;
	}
	public void setNanNingHosReg(NanNingHosReg nanNingHosReg) {
		this.nanNingHosReg = nanNingHosReg;
	}
	public Long getRegisterId() {
		return registerId;
	}
	public void setRegisterId(Long registerId) {
		this.registerId = registerId;
	}
}
