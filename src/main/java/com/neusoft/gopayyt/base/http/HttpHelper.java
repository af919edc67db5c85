/*
 * Resolves the server roots the app calls and stores overrides for them in one private
 * SharedPreferences file. Each root has a load and save pair that passes its own key and default
 * string resource to the shared load and save helpers. A saved value is returned in place of the
 * resource, and removing it falls back to the resource. loadImageHttpUrlString builds the address
 * of a single image on top of the image root.
 */
package com.neusoft.gopayyt.base.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;

/**
 * The six server roots the app talks to (core, store, passport, sms, image, cmcl). Each one is the
 * app's setting (settings_core.xml) unless the server setting screen saved another; saving an
 * empty value goes back to the setting.
 */
public class HttpHelper {

    /**
     * This is the preference file that holds every override. Renaming it orphans all saved roots,
     * and the app quietly returns to the resource defaults.
     */
    private static final String PREF_NAME = "com.neusoft.gopayyt.http";

    /**
     * Each root has its own key, and its load and save must use the same key, or a saved override
     * would never be read back.
     */
    private static final String KEY_BASE = "base_http_url";
    private static final String KEY_STORE = "store_http_url";
    private static final String KEY_PASSPORT = "passport_http_url";
    private static final String KEY_SMS = "sms_http_url";
    private static final String KEY_IMAGE = "image_http_url";
    private static final String KEY_CMCL = "cmcl_http_url";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String load(Context context, String key, int defaultRes) {
        // Passing a null default means an absent key yields null, which then goes through
        // StrUtil.isEmpty in the same way as a stored empty string.
        String url = getPreferences(context).getString(key, null);
        if (StrUtil.isEmpty(url)) {
            return context.getString(defaultRes);
        }
        return url;
    }

    private static void save(Context context, String key, String url) {
        // Input that StrUtil.isEmpty accepts removes the key instead of being stored, so the next
        // load returns the resource rather than an empty root.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (StrUtil.isEmpty(url)) {
            editor.remove(key);
        } else {
            editor.putString(key, url);
        }
        // commit writes synchronously, so a load straight afterwards sees the change; its boolean
        // result is not checked here.
        editor.commit();
    }

    public static String loadBaseHttpUrl(Context context) {
        return load(context, KEY_BASE, R.string.core_http_url_base);
    }

    public static void saveBaseHttpUrl(Context context, String url) {
        save(context, KEY_BASE, url);
    }

    public static String loadStoreHttpUrl(Context context) {
        return load(context, KEY_STORE, R.string.core_http_url_store);
    }

    public static void saveStoreHttpUrl(Context context, String url) {
        save(context, KEY_STORE, url);
    }

    public static String loadPassportHttpUrl(Context context) {
        return load(context, KEY_PASSPORT, R.string.core_http_url_passport);
    }

    public static void savePassportHttpUrl(Context context, String url) {
        save(context, KEY_PASSPORT, url);
    }

    public static String loadSmsHttpUrl(Context context) {
        return load(context, KEY_SMS, R.string.core_http_url_sms);
    }

    public static void saveSmsHttpUrl(Context context, String url) {
        save(context, KEY_SMS, url);
    }

    public static String loadImageHttpUrl(Context context) {
        return load(context, KEY_IMAGE, R.string.core_http_url_image);
    }

    public static void saveImageHttpUrl(Context context, String url) {
        save(context, KEY_IMAGE, url);
    }

    public static String loadCmclHttpUrl(Context context) {
        return load(context, KEY_CMCL, R.string.core_http_url_cmcl);
    }

    public static void saveCmclHttpUrl(Context context, String url) {
        save(context, KEY_CMCL, url);
    }

    /**
     * The address of one image on the image server: the image root followed by the image id.
     */
    public static String loadImageHttpUrlString(Context context, String imageId) {
        // The root and the id are joined with no separator added, so a root "R" and an id "a1"
        // give "Ra1" and the root must end with its own slash. A null id appends the text "null".
        return loadImageHttpUrl(context) + imageId;
    }
}
