/*
 * Wraps the single token returned when a face recognition token is requested; it stays null until
 * set.
 */
package com.neusoft.gopayyt.insurance.data;

import java.io.Serializable;

/**
 * 人脸识别 token
 */
public class PhotoCompareResponse implements Serializable {

	private static final long serialVersionUID = -2577878425613679510L;

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
