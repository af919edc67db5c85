/*
 * Caches the address the user picked as JSON in shared preferences, under a key made of
 * PREF_SELECTED_ADDRESS plus the logged-in user id, so each user has a separate entry.
 * saveAddress, getAddress and hasSelectedAddress go through AppGlobalHelper, while
 * clearAddressCache edits the "com.neusoft.si.base.gloabl" preferences file directly.
 */
package com.neusoft.gopayyt.function.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.core.helper.AppGlobalHelper;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.address.data.AddressEntity;

import java.io.IOException;

public class AddressUtils {
    public static final String PREF_SELECTED_ADDRESS = "pref_selected_address_";

    public static void saveAddress(Context context, AddressEntity entity) {
        // A null entity leaves any stored address unchanged. If encoding throws, the error is
        // printed and nothing is written.
        if (entity == null) {
            return;
        }

        try {
            AppGlobalHelper.setSharePref(context, PREF_SELECTED_ADDRESS + LoginModel.getUserId(), JsonUtil.encode(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AddressEntity getAddress(Context context) {
        String data;
        try {
            data = AppGlobalHelper.getSharePrefStr(context, PREF_SELECTED_ADDRESS + LoginModel.getUserId());
            // Returns null when no entry exists or when decoding throws.
            if (data == null) {
                return null;
            }

            return JsonUtil.decode(data, AddressEntity.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean hasSelectedAddress(Context context) {
        String data = AppGlobalHelper.getSharePrefStr(context, PREF_SELECTED_ADDRESS + LoginModel.getUserId());
        // Checks only that a value is stored, not that it decodes into an address.
        return data != null;
    }

    public static void clearAddressCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.neusoft.si.base.gloabl", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.remove(PREF_SELECTED_ADDRESS + LoginModel.getUserId());
        // commit() writes synchronously, so the key is gone by the time this returns.
        editor.commit();
    }
}
