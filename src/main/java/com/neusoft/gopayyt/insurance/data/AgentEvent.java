/*
 * Carries an activity result as one object: request code, result code and the returned Intent, the
 * same three values onActivityResult receives, so a receiver can treat both paths alike.
 */
package com.neusoft.gopayyt.insurance.data;

import android.content.Intent;

/**
 * 选择参保人等页面的结果事件：Android 5.0 以下不走 onActivityResult，而是通过事件总线把
 * 请求码、结果码和返回的 Intent 送回发起页面
 */
public class AgentEvent {

	private int requestCode;
	private int resultCode;
	private Intent data;

	/**
	 * The no-arg constructor leaves both codes at 0 and data null; the setters fill them in
	 * afterwards.
	 */
	public AgentEvent() {
	}

	public AgentEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public Intent getData() {
		return data;
	}

	public void setData(Intent data) {
		this.data = data;
	}
}
