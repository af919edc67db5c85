/*
 * Fetches and shows a company's basic registration details for the company chosen on an earlier
 * screen. onCreate builds the views and loading dialog, reads the CompanyAuthInfoEntity extra and
 * sets a title bar with a back action, then calls queryInfo with that company's code, operator id
 * and SI type. The dialog stays up until the callback runs. Success fills name, code, tax number,
 * operator name and phone from the CompanyBasicInfo reply and reveals a fixed tip. Failure may
 * show a toast, then logs the message and closes the screen.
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
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.data.CompanyBasicInfo;
import com.neusoft.gopayyt.enterprise.net.EnterpriseNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.util.List;

import retrofit.client.Header;

/**
 * 功能 : 企业基本信息
 */
public class EntQueryInfoActivity extends SiActivity {

    /**
     * Display targets written only by putData once the reply arrives; until then they keep their
     * layout defaults.
     */
    private TextView textViewEntName, textViewEntCode, textViewTex, textViewName, textViewPhone, textViewTipContent;

    /** 提示框 */
    private LinearLayout layoutWarmly;

    /** 数据对象 */
    private CompanyAuthInfoEntity entitySelected;

    /** 环形进度条 */
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come first because loadData shows the dialog and putData writes the views.
        // initData sets entitySelected, which initEvent's request reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_info);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewEntName = (TextView) findViewById(R.id.textViewEntName);
        textViewEntCode = (TextView) findViewById(R.id.textViewEntCode);
        textViewTex = (TextView) findViewById(R.id.textViewTex);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        layoutWarmly = (LinearLayout) findViewById(R.id.layoutWarmly);
        // Found inside layoutWarmly, which therefore has to be looked up before this line.
        textViewTipContent = (TextView) layoutWarmly.findViewById(R.id.textViewTipContent);
        // A single dialog instance shared by loadData, both callbacks and onBackPressed.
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
        }, getResources().getString(R.string.activity_ent_info_title));
    }

    @Override
    protected void initEvent() {
        loadData();// 请求网络数据
    }

    @Override
    public void onBackPressed() {
        // A back press during loading only hides the dialog and keeps the activity. The request is
        // not cancelled here, so a late reply can still fill the views or finish the screen.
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
        // The request parameters all come from this object, so the caller must put it under
        // exactly this key.
        entitySelected = (CompanyAuthInfoEntity) intent.getSerializableExtra("CompanyAuthInfoEntity");
    }

    /** 请求网络数据 */
    private void loadData() {
        // Builds a new cookie store and service proxy for each load, aimed at the base URL
        // returned by HttpHelper.
        final PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        final EnterpriseNetOperate entNetOperate = new NRestAdapter<EnterpriseNetOperate>(this, HttpHelper.loadBaseHttpUrl(this), EnterpriseNetOperate.class).setCookie(cookieStore).create();
        // With no service the method returns before the dialog appears, so the screen stays blank
        // and the tip box stays hidden.
        if (entNetOperate == null) {
            return;
        }
        // Guards against showing an already-visible dialog again.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        entNetOperate.queryInfo(entitySelected.getCompanyCode(), entitySelected.getOperatorId(), entitySelected.getSiType(), new NCallback<CompanyBasicInfo>(this, CompanyBasicInfo.class) {

            @Override
            public void onSuccess(final int statusCode, final List<Header> headers, final CompanyBasicInfo object) {
                // A null reply skips putData, so nothing is displayed, but the dialog is still
                // closed below.
                if (object != null) {
                    putData(object);
                }
                if (loadingDialog != null && loadingDialog.isShow()) {// 关闭进度条
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(final int statusCode, final List<Header> headers, final int errorCode, final String errorMessage, final Throwable exception) {
                // Only error codes from -9 to 9 with a non-empty message are shown to the user;
                // every other failure is only logged.
                if ((errorCode > -10) && (errorCode < 10)) {
                    if (StrUtil.isNotEmpty(errorMessage)) {
                        Toast.makeText(EntQueryInfoActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(EntQueryInfoActivity.class, errorMessage);
                if (loadingDialog != null && loadingDialog.isShow()) {// 关闭进度条
                    loadingDialog.hideLoading();
                }
                // Every failure closes the screen, returning the user to the previous one.
                finish();
            }
        });
    }

    /** 功能 : 赋予数据 */
    private void putData(final CompanyBasicInfo object) {
        if (textViewEntName != null) {
            // Unlike the arrears screen, the name and code here come from the server reply, not
            // from entitySelected.
            textViewEntName.setText(object.getCompanyName());
        }
        if (textViewEntCode != null) {
            textViewEntCode.setText(object.getCompanyCode());
        }
        if (textViewTex != null) {
            textViewTex.setText(object.getTaxNo());
        }
        if (textViewName != null) {
            textViewName.setText(object.getOperatorName());
        }
        if (textViewPhone != null) {
            textViewPhone.setText(object.getPhone());
        }
        if (layoutWarmly != null) {
            // The tip box is revealed only after a non-null reply, and its text is a fixed string
            // resource.
            layoutWarmly.setVisibility(View.VISIBLE);
            if (textViewTipContent != null) {
                textViewTipContent.setText(getResources().getString(R.string.activity_ent_info_tip));
            }
        }
    }
}
