/*
 * Result type of DesignatedNetOperate.getInfo, so one response carries both an MzPubApplyInfo and
 * an enable flag.
 */
package com.neusoft.gopayyt.designated.data;

import java.io.Serializable;

public class MzPubApplyInfoDto implements Serializable {

	private static final long serialVersionUID = -8812707179523360409L;

	/**
	 * Primitive, so it reads false unless set.
	 */
	private boolean enable;
	
	private MzPubApplyInfo mzPubApplyInfo;

	public MzPubApplyInfo getMzPubApplyInfo() {
		return mzPubApplyInfo;
	}

	public void setMzPubApplyInfo(MzPubApplyInfo mzPubApplyInfo) {
		this.mzPubApplyInfo = mzPubApplyInfo;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
}
