/*
 * Shows the settings screen, with four actions: clearing the image cache, checking for an app
 * update, opening the about page and logging out. onCreate sets the layout and then runs initView,
 * initData and initEvent in that order, because initEvent attaches listeners to views that
 * initView looks up. onResume shows the logout button only while LoginModel reports a login.
 * Clearing the cache and logging out each go through a confirmation dialog that only its confirm
 * or cancel button can close.
 */
package com.neusoft.gopayyt.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.aboutus.AboutUsActivity;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.update.helper.UpdateHelper;
import com.neusoft.gopayyt.base.utils.DataCleanManager;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

/**
 * 设置
 */
public class SettingsActivity extends SiActivity {

    private RelativeLayout layoutClearPicCache;
    private RelativeLayout layoutVersionUpdate;
    private RelativeLayout layoutAboutUs;
    private Button buttonLogout;
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void initView() {
        layoutClearPicCache = (RelativeLayout) findViewById(R.id.layoutClearPicCache);
        layoutVersionUpdate = (RelativeLayout) findViewById(R.id.layoutVersionUpdate);
        layoutAboutUs = (RelativeLayout) findViewById(R.id.layoutAboutUs);
        buttonLogout = (Button) findViewById(R.id.buttonLogout);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // ActionBar
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow just closes the settings screen and returns to whatever activity
                // opened it.
                finish();
            }
        }, getResources().getString(R.string.settings_title));
    }

    @Override
    protected void initEvent() {
        // 清理图片缓存
        layoutClearPicCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        // 版本更新
        layoutVersionUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new UpdateHelper is built on every tap, bound to this activity as its context,
                // so no update state is kept between checks.
                UpdateHelper updateHelper = new UpdateHelper(SettingsActivity.this);
                updateHelper.checkUpdate();
            }
        });

        // 关于我们
        layoutAboutUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingsActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        // 退出
        buttonLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, not only on create, so the button matches the login
        // state after the user comes back from another screen.
        if (LoginModel.hasLogin()) {
            buttonLogout.setVisibility(View.VISIBLE);
        } else {
            buttonLogout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Order matters: initEvent sets listeners on fields that initView assigns, so calling it
        // first would dereference null views.
        initView();
        initData();
        initEvent();
    }

    private void showClearDialog() {
        // The dialog is built fresh on each tap; cancelable(false) stops the back key or an
        // outside touch from closing it.
        new MaterialDialog.Builder(SettingsActivity.this).title(R.string.settings_chear_pic_cache)
                .content(R.string.settings_clear_content).positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // 清理图片缓存
                        DataCleanManager.cleanImageCache(SettingsActivity.this);
                        // The success toast follows the cleanup call directly and is shown before
                        // the dialog is dismissed.
                        Toast.makeText(SettingsActivity.this,
                                getResources().getString(R.string.settings_clear_success),
                                Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }).negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).cancelable(false).show();
    }

    private void showLogoutDialog() {
        new MaterialDialog.Builder(this).title(R.string.activity_login_logout)
                .content(R.string.activity_login_logout_msg).positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // 退出登录
                        LoginModel.Instance(SettingsActivity.this).clearLoginInfo();
                        // After the stored login is cleared the settings screen closes instead of
                        // staying open with a logout button that no longer applies.
                        finish();
                    }
                }).negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling only dismisses the dialog and leaves the login untouched.
                        dialog.dismiss();
                    }
                }).cancelable(false).show();
    }
}
