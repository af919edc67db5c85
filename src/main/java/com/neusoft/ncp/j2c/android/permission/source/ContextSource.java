/*
 * Adapts a plain Context to the Source abstraction so requests can run without an activity.
 * Activities are launched in a new task, result requests are refused, and the rationale check
 * reaches the package manager by reflection.
 */
package com.neusoft.ncp.j2c.android.permission.source;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class ContextSource extends Source {

    private Context mContext;

    public ContextSource(Context context) {
        this.mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void startActivity(Intent intent) {
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; without it the
        // framework throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A plain context has no onActivityResult to receive a result, so callers must use
        // startActivity with this source.
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean isShowRationalePermission(String permission) {
        // Permission rationales exist only from API 23, so older devices always get false.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return false;

        PackageManager pm = mContext.getPackageManager();
        Class pkManagerClass = pm.getClass();

        // 使用反射调用PackageManager类中的shouldShowRequestPermissionRationale方法
        try {
            Method method = pkManagerClass.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) method.setAccessible(true); // 如果没有访问权限的话，这一句就是处理 java语言访问检查的，及修改java访问检查的限制
            // Any failure, such as this PackageManager lacking the method, falls through to the
            // false below.
            return (Boolean) method.invoke(pm, permission);
        } catch (Exception e) {
        }

        return false;
    }

}
