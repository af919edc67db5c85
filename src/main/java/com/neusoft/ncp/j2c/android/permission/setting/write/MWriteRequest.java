/*
 * Asks for the write-settings permission. start succeeds at once if writing is already allowed;
 * otherwise it passes this object to the rationale. From there, execute opens the
 * manage-write-settings page through PermissionActivity and cancel reports failure.
 */
package com.neusoft.ncp.j2c.android.permission.setting.write;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.neusoft.ncp.j2c.android.permission.RequestExecutor;
import com.neusoft.ncp.j2c.android.permission.runtime.PermissionActivity;
import com.neusoft.ncp.j2c.android.permission.source.Source;

/**
 * Android 6.0及以上：修改系统设置的权限需用户在设置页中打开
 */
@TargetApi(Build.VERSION_CODES.M)
public class MWriteRequest extends BaseRequest implements RequestExecutor, PermissionActivity.RequestListener {
    private Source mSource;

    public MWriteRequest(Source source) {
        super(source);
        this.mSource = source;
    }

    @Override
    public void start() {
        if (Settings.System.canWrite(mSource.getContext())) {
            callbackSucceed();
        } else {
            showRationale(this);
        }
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens the toggle for this app instead of a list of all apps.
        intent.setData(Uri.parse("package:" + mSource.getContext().getPackageName()));
        PermissionActivity.startSettingForResult(mSource.getContext(), intent, this);
    }

    @Override
    public void cancel() {
        callbackFailed();
    }

    @Override
    public void onRequestCallback() {
        // The grant is rechecked with canWrite because returning from the settings page carries no
        // answer of its own.
        if (Settings.System.canWrite(mSource.getContext())) {
            callbackSucceed();
        } else {
            callbackFailed();
        }
    }
}
