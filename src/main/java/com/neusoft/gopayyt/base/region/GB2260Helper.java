/*
 * Keeps the user's chosen region as JSON of a GB2260Data under one key in the private "REGION"
 * preferences file. On first init it seeds a default entry and unpacks the region database if that
 * file is missing. Each method catches every exception, logs it and returns false or null.
 */
package com.neusoft.gopayyt.base.region;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopayyt.base.region.data.GB2260Data;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;

import java.io.File;

/**
 * 地市存储帮助类
 */
public class GB2260Helper {

	private static final String NAME = "GB2260";

	private static SharedPreferences getPreferences(Context context) {

		return context.getSharedPreferences("REGION", Context.MODE_PRIVATE);
	}

	/**
	 * 初始化地市
	 */
	public static boolean initRegion(Context context) {

		boolean iResult = false;

		try {

			SharedPreferences iPreferences = getPreferences(context);

			boolean iCommit = false;
			// The "" default makes a missing key count as empty.
			String iGB2260 = iPreferences.getString(NAME, "");
			if (StrUtil.isEmpty(iGB2260)) {
				// The default is a level-0 entry with id 110000 and parent 000000.
				GB2260Data data = new GB2260Data();
				data.setId("110000");
				data.setName("北京市");
				data.setParentid("000000");
				data.setLevel(0);
				iCommit = iPreferences.edit().putString(NAME, JsonUtil.encode(data)).commit();
			}

			File dbFile = new File(GB2260DBHelper.getDBPath(context));
			// Extraction runs on the calling thread, because unZipDB unpacks synchronously.
			if (!dbFile.exists()) {
				GB2260DBHelper.unZipDB(context);
			}

			// The result reflects only the default write: true when the default was seeded, false
			// when a region was already stored, so a second call returns false although nothing
			// failed.
			iResult = iCommit;

		} catch (Exception e) {
			LogUtil.e(GB2260Helper.class.getSimpleName(), "InitRegion Failed: " + e.getMessage());
		}

		return iResult;
	}

	/**
	 * 保存地市
	 */
	public static boolean saveRegion(Context context, GB2260Data data) {

		boolean iResult = false;

		try {

			SharedPreferences iPreferences = getPreferences(context);

			// commit writes synchronously and returns whether the write succeeded.
			iResult = iPreferences.edit().putString(NAME, JsonUtil.encode(data)).commit();

		} catch (Exception e) {
			LogUtil.e(GB2260Helper.class.getSimpleName(), "SaveRegion Failed: " + e.getMessage());
		}

		return iResult;
	}

	/**
	 * 读取地市
	 */
	public static GB2260Data loadRegion(Context context) {

		GB2260Data iResult = null;

		try {

			SharedPreferences iPreferences = getPreferences(context);
			String region = iPreferences.getString(NAME, "");
			// Returns null when nothing is stored or when decoding throws.
			if (StrUtil.isNotEmpty(region)) {
				iResult = JsonUtil.decode(region, GB2260Data.class);
			}

		} catch (Exception e) {
			LogUtil.e(GB2260Helper.class.getSimpleName(), "LoadRegion Failed: " + e.getMessage());
		}

		return iResult;
	}

	/**
	 * 清空地市缓存
	 */
	public static boolean cleanRegion(Context context) {

		boolean iResult = false;

		try {

			SharedPreferences iPreferences = getPreferences(context);

			// clear() removes every key in "REGION", not only the region entry.
			iResult = iPreferences.edit().clear().commit();

		} catch (Exception e) {
			LogUtil.e(GB2260Helper.class.getSimpleName(), "ClearRegion Failed: " + e.getMessage());
		}

		return iResult;
	}
}
