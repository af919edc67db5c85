/*
 * Status reported back to a web page: a numeric code and an error message. toString turns them
 * into JSON text.
 */
package com.neusoft.gopayyt.jtjWeb.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 回给网页的请求状态：状态码和错误信息。toString 给出 JSON {"code":…,"errormsg":…}
 */
public class StatusObjDTO implements Serializable {

	private static final long serialVersionUID = -7006541290865183321L;

	/**
	 * Primitive int, so a status that is never set reads as 0.
	 */
	private int code;
	private String errormsg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	@Override
	public String toString() {
		// A new fastjson JSONObject is built on each call. With a null errormsg, fastjson's
		// default output leaves that key out, so only code remains.
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("errormsg", errormsg);
		return json.toJSONString();
	}
}
