/*
 * Offers two actions for one company handed over by the previous screen: a query of its check
 * data, and an apply request that runs only after the user confirms. Both requests take the
 * company code, operator id and si type from the entity that initData reads out of the launching
 * Intent. Each action builds a cookie-backed EnterpriseNetOperate, shows the shared loading
 * dialog, and hides it again in both the success and the failure callback. A check result is
 * forwarded together with the entity to EntQueryCheckActivity. An apply reply of "OK", or a
 * failure message with a small error code, is shown in a modal alert.
 */
package com.neusoft.gopayyt.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.data.CompanyCheck;
import com.neusoft.gopayyt.enterprise.net.EnterpriseNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.List;

import retrofit.client.Header;

public class EntCheckApplyActivity extends SiActivity {

    /**
     * Tappable rows: the check row starts queryCheck at once, while the apply row first opens a
     * confirmation dialog.
     */
    private RelativeLayout layoutQueryCheck;
    private RelativeLayout layoutQueryApply;

    /**
     * One loading dialog shared by both requests; the isShow() checks mean a request started while
     * it is already visible leaves it as it is.
     */
    private DrugLoadingDialog loadingDialog;

    //由上级页面传过来的值
    private CompanyAuthInfoEntity entitySelected;


    /**
     * Views are looked up first so that initEvent can attach its listeners to non-null layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_checkapply);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutQueryCheck = (RelativeLayout) findViewById(R.id.layoutQueryCheck);
        layoutQueryApply = (RelativeLayout) findViewById(R.id.layoutQueryApply);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        // Title bar with a back arrow that simply finishes this screen.
        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                }, getResources().getString(R.string.activity_ent_entry_query1)
        );
    }

    @Override
    protected void initEvent() {
        layoutQueryCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                queryCheck();
            }
        });

        layoutQueryApply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showChooseDialog();
            }
        });
    }

    /**
     * Reads the entity under the same key the entry screen uses. Both requests dereference
     * entitySelected, so the extra must be present when either row is tapped.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        entitySelected = (CompanyAuthInfoEntity) intent.getSerializableExtra("CompanyAuthInfoEntity");

    }

    /**
     * 查询核定信息
     */
    private void queryCheck() {
        //处理通用参数
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(EntCheckApplyActivity.this);
        // A fresh adapter with the persisted cookies is built on each call. If create() yields
        // null, the method returns before the loading dialog appears, so there is nothing to hide.
        EnterpriseNetOperate operate = new NRestAdapter<>(
                this, HttpHelper.loadBaseHttpUrl(this), EnterpriseNetOperate.class).setCookie(persistentCookieStore).create();
        if (null == operate) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(getResources().getString(R.string.activity_ent_entry_check_loading));
        }
        // The three request parameters come straight from the selected company entity.
        operate.queryCheck(entitySelected.getCompanyCode(), entitySelected.getOperatorId(), entitySelected.getSiType(),
                new NCallback<CompanyCheck>(this, CompanyCheck.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, CompanyCheck result) {
                        // The spinner is hidden before the result is examined, so a null result
                        // ends with no navigation and no message.
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (result != null) {
                            Intent intent = new Intent();
                            // The entity travels along with the result, so the next screen has
                            // both the company and its check data.
                            intent.putExtra("CompanyAuthInfoEntity",entitySelected);
                            intent.putExtra("CompanyCheck", result);
                            intent.setClass(EntCheckApplyActivity.this, EntQueryCheckActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int error_code, String msg, Throwable t) {
                        // Only error codes from -9 to 9 show their message to the user. For
                        // example, error_code 3 with a non-empty msg opens the alert, while
                        // error_code 404 is only logged.
                        if (error_code > -10 && error_code < 10) {
                            if (StrUtil.isNotEmpty(msg)) {
                                showOkDialog(msg);
                            }
                        }
                        LogUtil.e(EntCheckApplyActivity.class, msg);
                        // The spinner is hidden on failure as well as on success, so it does not
                        // stay up after the request ends.
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * 选择对话框
     */
    private void showChooseDialog() {
        // Non-cancelable confirmation. Only the confirm button sends the apply request; cancel
        // just dismisses it, and back presses or taps outside cannot close it.
        new MaterialDialog.Builder(this).title(R.string.prompt_alert).content(R.string.activity_ent_entry_apply_confirm)
                .positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The request is asynchronous, so the dialog closes right after the call starts
                // instead of waiting for the reply.
                queryApply();
                dialog.dismiss();
            }
        }).negativeText(R.string.action_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).cancelable(false).show();
    }

    /**
     * Same steps as queryCheck, but against the apply endpoint, and it expects a plain string
     * reply instead of a CompanyCheck.
     */
    private void queryApply() {
        //处理通用参数
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(EntCheckApplyActivity.this);
        EnterpriseNetOperate operate = new NRestAdapter<>(
                this, HttpHelper.loadBaseHttpUrl(this), EnterpriseNetOperate.class).setCookie(persistentCookieStore).create();
        if (null == operate) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(getResources().getString(R.string.activity_ent_entry_apply_loading));
        }
        operate.queryApply(entitySelected.getCompanyCode(), entitySelected.getOperatorId(), entitySelected.getSiType(),
                new NCallback<String>(this, String.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // Only the exact string "OK" counts as success. Any other reply, including
                        // null, just hides the spinner and shows no message.
                        if("OK".equals(result)){
                            showOkDialog(getResources().getString(R.string.activity_ent_entry_apply_success));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int error_code, String msg, Throwable t) {
                        // Same -9 to 9 rule as in queryCheck: messages with larger codes are
                        // logged but not shown.
                        if (error_code > -10 && error_code < 10) {
                            if (StrUtil.isNotEmpty(msg)) {
                                showOkDialog(msg);
                            }
                        }
                        LogUtil.e(EntCheckApplyActivity.class, msg);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * 提示对话框
     */
    private void showOkDialog(String content) {
        // Single-button modal alert used both for server messages and for the apply success text;
        // only its confirm button can dismiss it.
        new MaterialDialog.Builder(this).title(R.string.prompt_alert).content(content)
                .positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).cancelable(false).show();
    }
}
