/*
 * Saves, reads and clears the last payment reminder per logged-in user in shared preferences,
 * using a key built from PREF_LAST_REMIND plus the user id so each user has a separate entry.
 */
package com.neusoft.gopayyt.enterprise.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.function.account.LoginModel;

public class EntUtil {
	/**
	 * For a user id of 42, the key is "pref_ent_last_remind_42".
	 */
	public static final String PREF_LAST_REMIND = "pref_ent_last_remind_";

	public static void saveLastRemind(Context context, String value) {
		try {
			AppGlobalHelper.setSharePref(context, PREF_LAST_REMIND + LoginModel.getUserId(), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getLastRemind(Context context) {
		String result = null;
		try {
			result = AppGlobalHelper.getSharePrefStr(context, PREF_LAST_REMIND + LoginModel.getUserId());
			// An empty stored string is treated like a missing one, so callers only need to check
			// for null.
			if (result == null || result.equals("")) {
				return null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void clearLastRemind(Context context) {
		// Opens the named preference file directly; commit writes the removal synchronously.
		SharedPreferences sp = context.getSharedPreferences("com.neusoft.si.base.gloabl", Context.MODE_PRIVATE);
		sp.edit()
				.remove(PREF_LAST_REMIND + LoginModel.getUserId())
				.commit();
	}
}
