/*
 * Turns the map returned by the payment SDK into three strings. The constructor walks the map's
 * entries and sends each of the three known keys through getValue, which strips an old-style
 * key={...} wrapper when one is present, then stores the result. The getters expose the fields,
 * and toString puts them back together in the old wrapped form.
 */
package com.neusoft.gopayyt.function.payment.payment.data;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果：由 PayTask.payV2 返回的 Map（resultStatus、result、memo）得出。
 * 值也可能是旧格式的原始串 resultStatus={9000};memo={...};result={...}，此时逐项拆出花括号中的内容。
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * A null map leaves all three fields null. Keys other than the three are ignored, and a key
	 * missing from the map leaves its field null.
	 */
	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		for (Map.Entry<String, String> entry : rawResult.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = getValue(value, "resultStatus");
			} else if (TextUtils.equals(key, "result")) {
				result = getValue(value, "result");
			} else if (TextUtils.equals(key, "memo")) {
				memo = getValue(value, "memo");
			}
		}
	}

	/**
	 * 取出一项的值：原始串形如 key={value} 时返回花括号中的内容，否则原样返回。
	 */
	private static String getValue(String content, String key) {
		if (content == null) {
			return null;
		}
		// Example: for key resultStatus the prefix is resultStatus={ (14 characters), so
		// resultStatus={9000} yields 9000, while a bare 9000 fails the startsWith test and is
		// returned unchanged.
		String prefix = key + "={";
		if (content.startsWith(prefix) && content.endsWith("}")) {
			return content.substring(prefix.length(), content.length() - 1);
		}
		return content;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		// A null field prints as the text null inside its braces.
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
