/*
 * Converts screen units for the web container.
 */
package com.neusoft.gopayyt.jtjWeb.jtcWeb.util;

import android.content.Context;

/**
 * 网页容器用的工具方法
 */
public class Utility {

	/**
	 * dp 转像素（四舍五入）
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3 dp at density 1.5
		// gives 4.5 plus 0.5, which is 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
