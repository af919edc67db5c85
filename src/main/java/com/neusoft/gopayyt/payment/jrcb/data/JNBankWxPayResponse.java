/*
 * Serializable set of WeChat Pay request parameters issued through the bank's payment service. The
 * fields map one to one onto a WeChat payment request, with the package value held in ext and the
 * signature in appSign. All of them are kept as strings, timestamp included.
 */
package com.neusoft.gopayyt.payment.jrcb.data;

import java.io.Serializable;

/**
 * 银行聚合支付的微信下单结果，字段原样填入微信支付请求
 */
public class JNBankWxPayResponse implements Serializable {

	private static final long serialVersionUID = 3715556629473085350L;

	/**
	 * WeChat application id. Like every field here it is used as received, because altering any
	 * value would no longer match the signature computed over them.
	 */
	private String appid;
	/**
	 * 商户号
	 */
	private String partnerid;
	/**
	 * 预支付交易会话ID
	 */
	private String prepayid;
	/**
	 * 扩展字段（package）
	 */
	private String ext;
	/**
	 * 随机串
	 */
	private String noncestr;
	/**
	 * 时间戳
	 */
	private String timestamp;
	/**
	 * 签名
	 */
	private String appSign;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getAppSign() {
		return appSign;
	}

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}
}
