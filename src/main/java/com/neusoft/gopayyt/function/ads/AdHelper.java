/*
 * Reads the cached home-page ad list from the private "AD" preferences file. The list is decoded
 * from JSON stored under the home-ad key.
 */
package com.neusoft.gopayyt.function.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.function.ads.data.HomeAdData;

import java.util.ArrayList;
import java.util.List;

public class AdHelper {

	/**
	 * 主页广告缓存KEY
	 */
	private static final String homeAd = "HOME-AD";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("AD", Context.MODE_PRIVATE);
	}

	/**
	 * 获得主页广告缓存数据
	 */
	public static List<HomeAdData> getHomeAdCacheList(Context context) {
		SharedPreferences sp = getPreferences(context);
		List<HomeAdData> result = new ArrayList<HomeAdData>();
		// Any decode error is logged, and the caller then gets the empty list created above
		// instead of an exception.
		try {
			result = JsonUtil.decode(sp.getString(homeAd, ""),
					new TypeReference<List<HomeAdData>>() {
					});
		} catch (Exception e) {
			LogUtil.e(AdHelper.class.getSimpleName(), e.getMessage());
		}
		return result;
	}


}
