/*
 * Hosts one permission request or settings round trip at a time. A static starter stores the
 * listener and launches this activity, onCreate issues the permission dialog or the settings
 * intent, and every result path ends in finishWithCallback, which closes the activity and notifies
 * the listener. The listener lives in a static field, so it is shared across the process, and a
 * second start before the first finishes replaces it.
 */
package com.neusoft.ncp.j2c.android.permission.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * 透明的辅助界面：在其中向用户申请运行时权限，或打开需要返回结果的系统设置页，完成后回调监听并关闭
 */
public class PermissionActivity extends Activity {
    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    private static final String KEY_SETTING_INTENT = "KEY_SETTING_INTENT";
    /**
     * The callbacks ignore the code, so any permission or activity result delivered here ends the
     * session.
     */
    private static final int REQUEST_CODE = 10086;

    private static RequestListener sRequestListener;

    public interface RequestListener {
        void onRequestCallback();
    }

    public static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // NEW_TASK lets a non-Activity context, such as an application context, start this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startSettingForResult(Context context, Intent settingIntent, RequestListener listener) {
        sRequestListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_SETTING_INTENT, settingIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the request is already in flight, so it is not issued again; its result
        // still arrives through the callbacks below.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra(KEY_PERMISSIONS);
        Intent settingIntent = intent.getParcelableExtra(KEY_SETTING_INTENT);
        // Below Android 6.0 a permission array is ignored, and with no settings intent the
        // activity just finishes and reports back.
        if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE);
        } else if (settingIntent != null) {
            try {
                startActivityForResult(settingIntent, REQUEST_CODE);
            } catch (Exception e) {
                // If no activity can handle the settings intent, the listener is told at once
                // instead of leaving this screen open.
                finishWithCallback();
            }
        } else {
            finishWithCallback();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finishWithCallback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finishWithCallback();
    }

    private void finishWithCallback() {
        // The static is cleared before the callback, so a listener that starts a new request can
        // register without being wiped, and the old listener cannot fire a second time.
        RequestListener listener = sRequestListener;
        sRequestListener = null;
        finish();
        if (listener != null) {
            listener.onRequestCallback();
        }
    }
}
