/*
 * Shows the arrears status of one company chosen on an earlier screen. onCreate builds the views,
 * reads the CompanyAuthInfoEntity extra and sets a title bar with a back action, then sends a
 * queryBill request using that company's code, operator id and SI type. A loading dialog stays up
 * for the whole request. On success the CompanyArrearage reply fills the result, time and reminder
 * views. On failure the activity may toast the server message, then logs it and closes itself.
 * Pressing back while the dialog is showing only hides the dialog.
 */
package com.neusoft.gopayyt.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.enterprise.data.CompanyArrearage;
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.net.EnterpriseNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.List;

import retrofit.client.Header;

/**
 * 功能 : 欠费情况
 */
public class EntQueryBillActivity extends SiActivity {

    /**
     * Display targets filled only by putData; the tip text view belongs to layoutWarmly, which
     * stays hidden until data arrives.
     */
    private TextView textViewEntName, textViewResult, textViewTime, textViewTipContent;

    /** 提示框 */
    private LinearLayout layoutWarmly;

    /** 数据对象 */
    private CompanyAuthInfoEntity entitySelected;

    /** 环形进度条 */
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView creates the views and dialog that loadData and putData use,
        // and initData must set entitySelected before initEvent sends the request that reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_bill);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewEntName = (TextView) findViewById(R.id.textViewEntName);
        textViewResult = (TextView) findViewById(R.id.textViewResult);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        layoutWarmly = (LinearLayout) findViewById(R.id.layoutWarmly);
        // Looked up inside layoutWarmly rather than the whole content view, so layoutWarmly must
        // be found first.
        textViewTipContent = (TextView) layoutWarmly.findViewById(R.id.textViewTipContent);
        // Created once and reused, so every show and hide in this activity refers to the same
        // dialog.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        // 初始化标题
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_ent_bill_title));
    }

    @Override
    protected void initEvent() {
        loadData();// 请求网络数据
    }

    @Override
    public void onBackPressed() {
        // While the request is running, the first back press only hides the dialog and keeps the
        // screen open; a second press leaves as usual. Nothing here cancels the request, so its
        // callback can still fill the views or finish the activity afterwards.
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
            return;
        }
        super.onBackPressed();
    }

    /** 得到上面界面传递过来的数据 */
    private void getIntentData() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // The key must match the one the calling screen used; loadData reads the code, operator id
        // and SI type from this object.
        entitySelected = (CompanyAuthInfoEntity) intent.getSerializableExtra("CompanyAuthInfoEntity");
    }

    /** 请求网络数据 */
    private void loadData() {
        // A new cookie store and REST adapter are built on every call, aimed at the base URL from
        // HttpHelper, with the cookie store attached to the adapter.
        final PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        final EnterpriseNetOperate entNetOperate = new NRestAdapter<EnterpriseNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EnterpriseNetOperate.class).setCookie(cookieStore).create();
        // If no service could be created, return before the dialog is shown, leaving the views
        // empty and the tip box hidden.
        if (entNetOperate == null) {
            return;
        }
        // The isShow check stops the dialog from being shown a second time.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        entNetOperate.queryBill(entitySelected.getCompanyCode(), entitySelected.getOperatorId(), entitySelected.getSiType(), new NCallback<CompanyArrearage>(this, CompanyArrearage.class) {

            @Override
            public void onSuccess(final int statusCode, final List<Header> headers, final CompanyArrearage object) {
                // A null body leaves the views untouched and the tip box hidden, but the dialog
                // still closes.
                if (object != null) {
                    putData(object);
                }
                if (loadingDialog != null && loadingDialog.isShow()) {// 关闭进度条
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(final int statusCode, final List<Header> headers, final int errorCode, final String errorMessage, final Throwable exception) {
                // A toast appears only for error codes from -9 to 9 that carry a non-empty
                // message; other codes are only logged. Every failure closes the dialog and
                // finishes the activity.
                if ((errorCode > -10) && (errorCode < 10)) {
                    if (StrUtil.isNotEmpty(errorMessage)) {
                        Toast.makeText(EntQueryBillActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(EntQueryBillActivity.class, errorMessage);
                if (loadingDialog != null && loadingDialog.isShow()) {// 关闭进度条
                    loadingDialog.hideLoading();
                }
                finish();
            }
        });
    }

    /** 功能 : 赋予数据 */
    private void putData(final CompanyArrearage object) {
        if (textViewEntName != null) {
            // The company name comes from the entity passed in, not from the reply; only the
            // result, time and reminder come from CompanyArrearage.
            textViewEntName.setText(entitySelected.getCompanyName());
        }
        if (textViewResult != null) {
            textViewResult.setText(object.getResult());
        }
        if (textViewTime != null) {
            textViewTime.setText(object.getOpTime());
        }
        if (layoutWarmly != null) {
            layoutWarmly.setVisibility(View.VISIBLE);
            if (textViewTipContent != null) {
                textViewTipContent.setText(object.getRemind());
            }
        }
    }
}
