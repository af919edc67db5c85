/*
 * Carries the scanned code content and the account name for a login by scan as a serializable
 * bean; the setters store values as given, with no checks or trimming.
 */
package com.neusoft.gopayyt.ytj.data;

import java.io.Serializable;

/**
 * 一体机扫码登录请求：一体机二维码和当前登录账号
 */
public class OnlineCardLoginRequest implements Serializable {

	/**
	 * A fixed serialVersionUID keeps streams written earlier readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3899475486553418997L;

	/**
	 * 一体机二维码内容
	 */
	private String qrcode;
	/**
	 * 登录账号
	 */
	private String useraccount;

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getUseraccount() {
		return useraccount;
	}

	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}
}
