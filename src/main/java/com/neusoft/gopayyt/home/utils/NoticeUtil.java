/*
 * Keeps one notice text per logged-in user in shared preferences, keyed by this prefix plus
 * LoginModel.getUserId(), for saving, reading and removing.
 */
package com.neusoft.gopayyt.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.function.account.LoginModel;

public class NoticeUtil {
	public static final String PREF_LAST_NOTICE = "pref_last_notice_";

	public static void saveLastNotice(Context context, String content) {
		try {
			AppGlobalHelper.setSharePref(context, PREF_LAST_NOTICE + LoginModel.getUserId(), content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing and empty values both return null; a thrown read is printed and also yields null.
	 */
	public static String getLastNotice(Context context) {
		String result = null;
		try {
			result = AppGlobalHelper.getSharePrefStr(context, PREF_LAST_NOTICE + LoginModel.getUserId());

			if (result == null || result.equals("")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void clearLastNotice(Context context) {
		// Removes the same prefix-plus-user-id key; commit writes synchronously and exceptions are
		// not caught.
		SharedPreferences preferences = context.getSharedPreferences(
				"com.neusoft.si.base.gloabl", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.remove(PREF_LAST_NOTICE + LoginModel.getUserId());
		editor.commit();
	}
}
