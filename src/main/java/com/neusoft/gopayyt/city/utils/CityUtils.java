/*
 * Stores and reads the user's chosen region in AppGlobalHelper's global preferences, under one key
 * for its code and one for its name. getCityId and getCityName return what saveCity last wrote, or
 * null before any save.
 */
package com.neusoft.gopayyt.city.utils;

import android.content.Context;

import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;

public class CityUtils {
    public static void saveCity(Context context, AreaEntity city) {
        AppGlobalHelper.setSharePref(context, "edrugstore_region_id", city.getCode());
        AppGlobalHelper.setSharePref(context, "edrugstore_region_name", city.getName());
    }

    public static String getCityName(Context context) {
        return AppGlobalHelper.getSharePrefStr(context, "edrugstore_region_name");
    }
    public static String getCityId(Context context){
        return AppGlobalHelper.getSharePrefStr(context,"edrugstore_region_id");
    }
}
