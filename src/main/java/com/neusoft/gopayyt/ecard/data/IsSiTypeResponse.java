/*
 * A serializable response carrying one primitive boolean, siType. It reads false whenever it was
 * never set.
 */
package com.neusoft.gopayyt.ecard.data;

import java.io.Serializable;

/**
 * 	功能：判断用药人的姓名和身份证号码，是否在同一张卡上 response
 */

public class IsSiTypeResponse implements Serializable{
	
	private static final long serialVersionUID = 3145254797692514260L;

	/**
	 * 是否在同一张卡上
	 */
	private boolean siType;

	public boolean isSiType() {
		return siType;
	}

	public void setSiType(boolean siType) {
		this.siType = siType;
	}
	
}
