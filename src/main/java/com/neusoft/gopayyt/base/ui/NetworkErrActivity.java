package com.neusoft.gopayyt.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;

/**
 * The "no network" page that NRestAdapter opens when a request is made offline. "Reload" closes
 * it once the network is back; "network settings" opens the system settings.
 */
public class NetworkErrActivity extends SiActivity {

    private Button buttonRetry;
    private Button buttonSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up the buttons. initEvent needs those
        // buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_err);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        buttonRetry = (Button) findViewById(R.id.buttonNetErrRetry);
        buttonSetting = (Button) findViewById(R.id.buttonNetErrSetting);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page closes only when the network is on. Otherwise it stays open and a toast
                // is shown.
                if (NetworkUtil.isOpenNetwork(NetworkErrActivity.this)) {
                    finish();
                } else {
                    showToast(R.string.core_network_err_still);
                }
            }
        });
        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from this settings screen runs onRestart.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the system settings with the network on: nothing left to show.
        if (NetworkUtil.isOpenNetwork(this)) {
            finish();
        }
    }
}
