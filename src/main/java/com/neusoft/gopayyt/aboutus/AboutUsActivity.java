/*
 * Shows the app name and the installed version on an about screen, with an action bar whose back
 * button closes the activity. onCreate calls initView, initData and initEvent in that order, so
 * the text views are bound before initData writes into them.
 */
package com.neusoft.gopayyt.aboutus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.text.MessageFormat;

/**
 * 关于我们：应用名称与当前版本
 */
public class AboutUsActivity extends SiActivity {

    // 应用名称
    private TextView textViewAppName;

    // 版本号
    private TextView textViewVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewAppName = (TextView) findViewById(R.id.textViewAppName);
        textViewVersion = (TextView) findViewById(R.id.textViewVersion);
    }

    @Override
    protected void initData() {
        // The back listener only calls finish, and no result is set for the caller.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_aboutus_title));

        textViewAppName.setText(getString(R.string.app_name));

        // 版本号取自安装包信息
        String versionName = "";
        try {
            // Flag 0 asks for no extra package details. If the lookup of the app's own package
            // fails, the exception is only logged and the version stays an empty string.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(AboutUsActivity.class.getSimpleName(), e.getMessage());
        }
        // versionName may be null in the package info, so it is turned into an empty string before
        // it fills the placeholder in the version format text.
        textViewVersion.setText(MessageFormat.format(getString(R.string.scr1_aboutus_version), versionName == null ? "" : versionName));
    }

    @Override
    protected void initEvent() {
    }
}
