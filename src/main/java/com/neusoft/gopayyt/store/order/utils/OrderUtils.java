/*
 * Turns a paid-grab pay-type code into display text for the order details screen.
 */
package com.neusoft.gopayyt.store.order.utils;

import android.content.Context;

import com.neusoft.gopayyt.R;

public class OrderUtils {
	/**
	 * @param context
	 * @param grabPayType 抢号已支付的支付类型：0至2显示为银行卡，其它显示为空
	 * @return 支付类型文字
	 */
	public static CharSequence getGrabPayType(Context context, int grabPayType) {
		CharSequence text = "";
		// Codes 0, 1 and 2 all give the bank-card string; any other code, for example 3 or -1,
		// returns empty text.
		switch (grabPayType){
			case 0:
				text = context.getText(R.string.order_detail_pay_type_card);
				break;
			case 1:
				text = context.getText(R.string.order_detail_pay_type_card);
				break;
			case 2:
				text = context.getText(R.string.order_detail_pay_type_card);
				break;
			default:
				break;
		}
		return text;
	}
}
