/*
 * Groups int code constants, one for each payment method it names.
 */
package com.neusoft.gopayyt.payment;

/**
 * 支付方式-工行聚合支付
 **/

public class ThirdPayMethod {

    public static final int ICBC2_E=21;//工行聚合支付
    public static final int ICBC2_WECHAT=22;//微信支付
    public static final int ICBC2_ALI=23;//支付宝支付
}
