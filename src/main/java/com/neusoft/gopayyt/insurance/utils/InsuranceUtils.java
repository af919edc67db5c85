/*
 * Caches two PersonInfoEntity records per logged-in user as JSON strings in shared preferences:
 * the currently selected insured person and the user's own record. Each key is a fixed prefix plus
 * LoginModel.getUserId(), so a different user reads a different entry. Reads return null when the
 * entry is missing or cannot be decoded, and failed writes are only logged.
 */
package com.neusoft.gopayyt.insurance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.io.IOException;

public class InsuranceUtils {
	/**
	 * Only a prefix; for user id 42 the full key becomes pref_selected_insurance_42.
	 */
	private static final String PREF_SELECTED_INSURANCE = "pref_selected_insurance_";
	private static final String PREF_SELF_INSURANCE = "pref_self_person_";

	public static void saveInsurance(Context context, PersonInfoEntity value) {
		// A null value leaves any stored entry in place rather than clearing it.
		if (value == null) return;

		try {
			AppGlobalHelper.setSharePref(context, PREF_SELECTED_INSURANCE
					+ LoginModel.getUserId(), JsonUtil.encode(value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PersonInfoEntity getInsurance(Context context) {
		try {
			String value = AppGlobalHelper.getSharePrefStr(context,
					PREF_SELECTED_INSURANCE + LoginModel.getUserId());

			if (value == null)
				return null;

			return JsonUtil.decode(value, PersonInfoEntity.class);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Checks only that a string is stored, so it can be true while getInsurance returns null for
	 * an entry that fails to decode.
	 */
	public static boolean hasSelectedInsurance(Context context) {
		String value = AppGlobalHelper.getSharePrefStr(context,
				PREF_SELECTED_INSURANCE + LoginModel.getUserId());

		return value != null;
	}

	public static void saveSelf(Context context, PersonInfoEntity value) {
		try {
			if (value == null) return;

			AppGlobalHelper.setSharePref(context, PREF_SELF_INSURANCE
					+ LoginModel.getUserId(), JsonUtil.encode(value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PersonInfoEntity getSelf(Context context) {
		try {
			String value = AppGlobalHelper.getSharePrefStr(context,
					PREF_SELF_INSURANCE + LoginModel.getUserId());

			if (value == null)
				return null;

			return JsonUtil.decode(value, PersonInfoEntity.class);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Removes only the selected-person key, leaving the self record; commit writes synchronously
	 * before returning.
	 */
	public static void clearInsuranceCache(Context context) {
		SharedPreferences sc = context.getSharedPreferences(
				"com.neusoft.si.base.gloabl", Context.MODE_PRIVATE);
		sc.edit()
				.remove(PREF_SELECTED_INSURANCE + LoginModel.getUserId())
				.commit();
	}

}
