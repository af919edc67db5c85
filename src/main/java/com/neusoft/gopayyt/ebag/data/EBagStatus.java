/*
 * Status that EBagRouter receives from getStatus and uses to pick a flow: estatus false leads to
 * onOpenBag, estatus true with passfreeStatue false leads to onOpenNpp, and both true lead to
 * onOpenBusiness. The mobile, account and agreement fields are passed along without the router
 * reading them.
 */
package com.neusoft.gopayyt.ebag.data;

import java.io.Serializable;

public class EBagStatus implements Serializable {

	private static final long serialVersionUID = -2505064388084948238L;
	/**
	 * A newly constructed instance has both flags false, which routes to onOpenBag.
	 */
	private boolean estatus;
	private boolean passfreeStatue;
	private String mobile;
	private String eaccount;
	private String agreementNo;

	public boolean isEstatus() {
		return estatus;
	}

	public void setEstatus(boolean estatus) {
		this.estatus = estatus;
	}

	public boolean isPassfreeStatue() {
		return passfreeStatue;
	}

	public void setPassfreeStatue(boolean passfreeStatue) {
		this.passfreeStatue = passfreeStatue;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEaccount() {
		return eaccount;
	}

	public void setEaccount(String eaccount) {
		this.eaccount = eaccount;
	}

	public String getAgreementNo() {
		return agreementNo;
	}

	public void setAgreementNo(String agreementNo) {
		this.agreementNo = agreementNo;
	}
}
