/*
 * Request body for OrderScanNetOperate.queryCode, carrying the raw scanned QR text as its only
 * field.
 */
package com.neusoft.gopayyt.orderscan.data;

import java.io.Serializable;

/**
 * 
 * 扫码二维码数据
 * 
 */
public class QrCodeDto implements Serializable {
    
	private static final long serialVersionUID = -6670132110107173072L;
	/**
	 * 二维码内容
	 */
	private String qrCodeStr;

	public String getQrCodeStr() {
		return qrCodeStr;
	}

	public void setQrCodeStr(String qrCodeStr) {
		this.qrCodeStr = qrCodeStr;
	}

}
