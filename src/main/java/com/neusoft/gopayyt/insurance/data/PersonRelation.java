/*
 * Lists relation kinds, each with a display text that toString returns. getRelationToSelf maps an
 * integer code to a sex-specific label, and its cases 0 to 9 follow the order in which the
 * constants are declared.
 */
package com.neusoft.gopayyt.insurance.data;

public enum PersonRelation {
	/**
	 * 本人
	 */
	self("本人"),
	/**
	 * 配偶
	 */
	spouse("配偶"),
	/**
	 * 父母
	 */
	parents("父母"), 
	/**
	 * 子女
	 */
	child("子女"),
	/**
	 * 兄弟姊妹
	 */
	brothers("兄弟姊妹"),
	/**
	 * 祖父母
	 */
	grandparents("祖父母") ,
	/**
	 * 外祖父母
	 */
	out_grandparents("外祖父母"),
	/**
	 * 孙子/女
	 */
	grandson("孙子/女"),
	/**
	 * 外孙子/女
	 */
	out_grandson("外孙子/女"), 
	/**
	 * 其他
	 */
	other("其他");

	private final String text;

	PersonRelation(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Returns an empty string for any code outside 0 to 9. For example, 2 with isMale false gives
	 * "母亲", and 0 and 9 give the same label for either sex.
	 */
	public static String getRelationToSelf(int relation,boolean isMale) {
		String result = "";

		switch (relation) {
		case 0:
			result = "我";
			break;
		case 1:
			result = isMale?"丈夫":"妻子";
			break;
		case 2:
			result = isMale?"父亲":"母亲";
			break;
		case 3:
			result = isMale?"儿子":"女儿";
			break;
		case 4:
			result = isMale?"兄弟":"姊妹";
			break;
		case 5:
			result = isMale?"祖父":"祖母";
			break;
		case 6:
			result = isMale?"外祖父":"外祖母";
			break;
		case 7:
			result = isMale?"孙子":"孙女";
			break;
		case 8:
			result = isMale?"外孙子":"外孙女";
			break;
		case 9:
			result = "其他";
			break;
		}
		
		return result;
	}
}
