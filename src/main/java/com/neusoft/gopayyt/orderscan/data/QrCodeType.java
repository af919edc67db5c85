package com.neusoft.gopayyt.orderscan.data;

/**
 * 
 * 二维码类型
 * 
 */
public enum QrCodeType {  
	/**
	 * 支付
	 */
	payment  
}
