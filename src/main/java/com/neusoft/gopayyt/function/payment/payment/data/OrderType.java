/*
 * Six order kinds; reordering them changes each ordinal() value.
 */
package com.neusoft.gopayyt.function.payment.payment.data;

public enum OrderType {
	register, recipe, medicineScan, inPrePay, businessInsurance,medicineNet;
}
