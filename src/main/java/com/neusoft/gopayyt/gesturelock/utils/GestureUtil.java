/*
 * Keeps in shared preferences, through AppGlobalHelper, a list of ids and a last-use timestamp.
 * The list is one string in which each entry is the id followed by a comma, with the newest entry
 * first: adding "a" and then "b" gives "b,a,". Membership checks and removal both match the id
 * plus its comma. The time is stored as a decimal string and read back as a long.
 */
package com.neusoft.gopayyt.gesturelock.utils;

import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.init.BaseApplication;

/**
 * 手势密码工具类
 */
public class GestureUtil {

	private static final String PREF_GESTURE_HISTORY = "gesture_history";
	private static final String PREF_GESTURE_TIME = "gesture_time";

	public static void addToHistory(String id) {
		if (StrUtil.isEmpty(id)) {
			return;
		}
		String historyStr = AppGlobalHelper.getSharePrefStr(BaseApplication.getAppContext(), PREF_GESTURE_HISTORY);
		if (historyStr == null) {
			historyStr = "";
		}
		// Already-present ids are skipped, so each id is stored once, and new ids are prepended.
		if (!historyStr.contains(id + ",")) {
			StringBuilder historyBuilder = new StringBuilder(historyStr);
			historyBuilder.insert(0, id + ",");
			AppGlobalHelper.setSharePref(BaseApplication.getAppContext(), PREF_GESTURE_HISTORY, historyBuilder.toString());
		}
	}

	public static void removeFromHistory(String id) {
		if (StrUtil.isEmpty(id)) {
			return;
		}
		String historyStr = AppGlobalHelper.getSharePrefStr(BaseApplication.getAppContext(), PREF_GESTURE_HISTORY);
		if (historyStr == null) {
			return;
		}
		if (historyStr.contains(id + ",")) {
			// replace deletes every occurrence of the id and its comma, for example removing "a"
			// from "b,a," leaves "b,".
			historyStr = historyStr.replace(id + ",", "");
			AppGlobalHelper.setSharePref(BaseApplication.getAppContext(), PREF_GESTURE_HISTORY, historyStr);
		}
	}

	/**
	 * 历史列表中是否包含
	 */
	public static boolean containsInHistory(String id) {
		String historyStr = AppGlobalHelper.getSharePrefStr(BaseApplication.getAppContext(), PREF_GESTURE_HISTORY);
		if (historyStr == null) {
			return false;
		}
		if (historyStr.contains(id + ",")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取上次使用手势密码时间
	 */
	public static long getGestureTime() {
		String timeStr = AppGlobalHelper.getSharePrefStr(BaseApplication.getAppContext(), PREF_GESTURE_TIME);
		// A missing or empty value reads as 0, meaning no time has been recorded.
		if (timeStr == null || "".equals(timeStr)) {
			timeStr = "0";
		}
		long time = Long.parseLong(timeStr);
		return time;
	}

	/**
	 * 记录使用手势密码时间
	 */
	public static void putGestureTime(long time) {
		// The time is saved as a string, and getGestureTime parses it back with Long.parseLong.
		AppGlobalHelper.setSharePref(BaseApplication.getAppContext(), PREF_GESTURE_TIME, String.valueOf(time));
	}
}
