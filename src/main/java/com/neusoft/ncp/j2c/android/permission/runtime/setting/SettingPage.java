/*
 * Opens the app details settings page for the source's package, asking for a result when the
 * source can deliver one.
 */
package com.neusoft.ncp.j2c.android.permission.runtime.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.neusoft.ncp.j2c.android.permission.source.Source;

/**
 * 打开本应用的系统设置页（用户在其中手动授予权限）
 */
public class SettingPage {
    private Source mSource;

    public SettingPage(Source source) {
        this.mSource = source;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI targets this app's own details screen rather than a general settings
        // list.
        intent.setData(Uri.fromParts("package", mSource.getContext().getPackageName(), null));
        try {
            // requestCode matters only when a result comes back; the fallback launch discards it.
            mSource.startActivityForResult(intent, requestCode);
        } catch (UnsupportedOperationException e) {
            // 来源不是Activity时不能取回结果，只打开设置页
            mSource.startActivity(intent);
        }
    }
}
