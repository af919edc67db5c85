/*
 * Fetches and shows one person's social-insurance account balances. The person arrives as the
 * "personInfoEntity" serializable extra, read during initData, so it is known before initEvent
 * starts the request. getBalanceInfo sends the person's id through an NRestAdapter client that
 * uses the persistent cookie store, shows a loading dialog, and on success hands the response to
 * putData to fill the views; any failure closes the screen. Amounts are formatted through StrUtil
 * from BigDecimal values, and empty text fields are shown as zero.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;
import com.neusoft.gopayyt.siquery.data.MgwCorePersonGetCommonInfo;
import com.neusoft.gopayyt.siquery.data.PersonBalance;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;

/**
 * 社保账户余额展示
 */

public class SiBalanceActivity extends SiActivity {

    // UI
    private TextView textViewName;
    private TextView textViewPersonYe;
    private TextView textViewMb;
    private TextView textViewMbXe;
    private TextView textViewMbYe;
    private RelativeLayout layoutGwymzLj;
    private TextView textViewGwymzLj;
    private RelativeLayout layoutGwymzYe;
    private TextView textViewGwymzYe;
    private TextView textViewMztcQf;
    private TextView textViewMztcLj;
    private DrugLoadingDialog loadingDialog;

    /**
     * Set by getIntentData; it stays null when no person was passed, and getBalanceInfo then
     * returns without sending a request.
     */
    private PersonInfoEntity personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_balance);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewPersonYe = (TextView) findViewById(R.id.textViewPersonYe);
        textViewMb = (TextView) findViewById(R.id.textViewMb);
        textViewMbXe = (TextView) findViewById(R.id.textViewMbXe);
        textViewMbYe = (TextView) findViewById(R.id.textViewMbYe);
        layoutGwymzLj = (RelativeLayout) findViewById(R.id.layoutGwymzLj);
        textViewGwymzLj = (TextView) findViewById(R.id.textViewGwymzLj);
        layoutGwymzYe = (RelativeLayout) findViewById(R.id.layoutGwymzYe);
        textViewGwymzYe = (TextView) findViewById(R.id.textViewGwymzYe);
        textViewMztcQf = (TextView) findViewById(R.id.textViewMztcQf);
        textViewMztcLj = (TextView) findViewById(R.id.textViewMztcLj);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();

        // ActionBar
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_si_accounts_title));
    }

    @Override
    protected void initEvent() {
        getBalanceInfo();
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        if (null == intent) {
            // With no intent there is no person to query, so the screen closes; the return keeps
            // the next line from reading extras off a null intent.
            finish();
            return;
        }

        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        if (null == personInfo) {
            // finish does not stop onCreate, so initEvent still runs afterwards; the null check in
            // getBalanceInfo is what keeps a request from going out.
            finish();
        }
    }

    private void getBalanceInfo() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FetchSiResult request = new NRestAdapter<FetchSiResult>(this, HttpHelper.loadBaseHttpUrl(
                this), FetchSiResult.class).setCookie(cookieStore).create();
        // Both the client and the person must exist; if either is missing nothing is sent and the
        // loading dialog is never shown.
        if (null == request || null == personInfo) {
            return;
        }

        // The isShow guard keeps a second showLoading call away from a dialog that is already
        // visible.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // The anonymous TypeReference subclass keeps the full response type at runtime, which
        // Jackson needs in order to bind the body.
        request.getBalance(personInfo.getId(), new NCallback<MgwCorePersonGetCommonInfo>(this,
                new TypeReference<MgwCorePersonGetCommonInfo>() {
                }) {
            @Override
            public void onSuccess(int status, List<Header> headers, MgwCorePersonGetCommonInfo obj) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // A null body hides the dialog but leaves every view at its layout default.
                if (null != obj) {
                    putData(obj);
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int errorCode, String msg,
                                  Throwable error) {
                // Only error codes from -9 to 9 show the message as a toast; for example code 5
                // with a message shows it, while 404 or -10 only logs it. Every failure is logged
                // and closes the screen.
                if (errorCode > -10 && errorCode < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(SiBalanceActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(SiBalanceActivity.class.getSimpleName(), msg);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The screen closes on any failure, so the user never stays on an empty balance
                // page.
                finish();
            }
        });

    }

    private void putData(MgwCorePersonGetCommonInfo obj) {
        PersonBalance balance = obj.getBalance();

        // personInfo is known to be non-null here because the request is only sent once it is set.
        textViewName.setText(personInfo.getName());

        // The balance is parsed from its decimal text, so its precision is kept before formatting.
        textViewPersonYe.setText(StrUtil.getBigDecimalString(new BigDecimal(balance
                .getBalance()
                .toString())));

        // One trailing pipe is stripped: "A|B|" becomes "A|B" and "A||" becomes "A|"; a lone "|"
        // becomes empty and so shows "无".
        String ext6 = balance.getExt6();
        if (ext6 != null && ext6.endsWith("|")) {
            ext6 = ext6.substring(0, ext6.length() - 1);
        }
        textViewMb.setText(StrUtil.isNotEmpty(ext6) ? ext6 : "无");
        // A null or empty ext7 shows as zero; any other text is parsed with the BigDecimal(String)
        // constructor, which throws NumberFormatException if the text is not a decimal number.
        textViewMbXe.setText(StrUtil.getBigDecimalString(StrUtil.isNotEmpty(balance.getExt7()) ? new BigDecimal(balance.getExt7()) : BigDecimal.ZERO));
        textViewMbYe.setText(StrUtil.getBigDecimalString(StrUtil.isNotEmpty(balance.getExt1()) ? new BigDecimal(balance.getExt1()) : BigDecimal.ZERO));

        String ext8 = balance.getExt8();
        // Only the ext8 values 12, 14, 22 and 24 show the two rows built from ext2 and ext3; any
        // other value, null or empty hides both rows.
        if (StrUtil.isNotEmpty(ext8)
                && (ext8.equals("12") || ext8.equals("14") || ext8.equals("22") || ext8.equals("24"))) {
            layoutGwymzLj.setVisibility(View.VISIBLE);
            layoutGwymzYe.setVisibility(View.VISIBLE);
            textViewGwymzLj.setText(StrUtil.getBigDecimalString(StrUtil.isNotEmpty(balance.getExt2()) ? new BigDecimal(balance.getExt2()) : BigDecimal.ZERO));
            textViewGwymzYe.setText(StrUtil.getBigDecimalString(StrUtil.isNotEmpty(balance.getExt3()) ? new BigDecimal(balance.getExt3()) : BigDecimal.ZERO));

        } else {
            layoutGwymzLj.setVisibility(View.GONE);
            layoutGwymzYe.setVisibility(View.GONE);
        }

        textViewMztcQf.setText(StrUtil.getBigDecimalString(StrUtil.isNotEmpty(balance.getExt4()) ? new BigDecimal(balance.getExt4()) : BigDecimal.ZERO));
        // This line gives the same zero default as the ones above, with the formatting call
        // written out on each branch.
        textViewMztcLj.setText(StrUtil.isNotEmpty(balance.getExt5()) ? StrUtil.getBigDecimalString(new BigDecimal(balance.getExt5())) : StrUtil.getBigDecimalString(BigDecimal.ZERO));
    }
}
