/*
 * Shows two rows that each call a fixed phone number, asking for the CALL_PHONE runtime permission
 * first when it is missing. Both click handlers and the permission callback go through callPhone,
 * and the request code carries which row was tapped across the permission dialog, so the matching
 * number is used once the user answers.
 */
package com.neusoft.gopayyt.tel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 电话客服
 */
public class TelServiceActivity extends SiActivity {
    /**
     * The two request codes must differ, because onRequestPermissionsResult tells the voice row
     * (0) from the manual row (1) only by this value.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL_VOICE = 0;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL_MANUAL = 1;
    private RelativeLayout layoutVoice, layoutManual;;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent, which sets listeners on the layouts it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_service);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutVoice = (RelativeLayout) findViewById(R.id.layoutVoice);
        layoutManual = (RelativeLayout) findViewById(R.id.layoutManual);
    }

    @Override
    protected void initData() {
        // The action bar back button just finishes this screen.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelServiceActivity.this.finish();
            }
        },getResources().getString(R.string.activity_tel_service_title));
    }

    @Override
    protected void initEvent() {
        layoutVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("0100000001", MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL_VOICE);
            }
        });
        layoutManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This number string is repeated in onRequestPermissionsResult and must be changed
                // in both places together.
                callPhone("01000000002", MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL_MANUAL);
            }
        });
    }
    /**
     * Dials once CALL_PHONE is granted. Otherwise it asks for the permission, and the request
     * code tells onRequestPermissionsResult which number to redial, so each code must stay paired
     * with its number; when the permission is refused, the dialer still opens with that number.
     */
    private void callPhone(String phoneNumber, int permissionCallCode) {
        // The permission is checked on every call, so once it has been granted, later taps skip
        // the request dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 请求拨号权限，结果在 onRequestPermissionsResult 中处理
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    permissionCallCode);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL_VOICE: {
                // An empty grantResults array, which Android returns when the request is
                // interrupted, matches neither branch, so no call or dialer follows.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling callPhone again rechecks the permission, which now passes, so it
                    // goes straight to startActivity.
                    callPhone("0100000001", MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL_VOICE);
                } else if (grantResults.length > 0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:0100000001")));
                }
                break;
            }
            // As the last case, this one needs no break.
            case MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL_MANUAL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone("01000000002", MY_PERMISSIONS_REQUEST_CALL_PHONE_TEL_MANUAL);
                } else if (grantResults.length > 0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:01000000002")));
                }
            }

        }
    }
}
