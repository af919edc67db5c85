/*
 * Outcome of a face recognition check, given as a numeric result plus a reason text.
 */
package com.neusoft.gopayyt.insurance.data;

import java.io.Serializable;

/**
 * 人脸识别结果：result 大于 0 为通过，否则 reason 给出原因
 */
public class PhotoCompareResultResponse implements Serializable {

	private static final long serialVersionUID = 1243381548611698895L;

	/**
	 * Primitive int, so a result that is never set reads as 0, which does not count as passed.
	 */
	private int result;
	private String reason;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
