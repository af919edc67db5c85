/*
 * Entry page for social insurance queries: it settles on one insured person and opens the balance,
 * expenses, receipts, payment and flexible-employment query pages for that person. The person
 * comes from an "AID" extra looked up through FetchSiResult, or from DefaultInsuranceAgent when
 * that extra is empty or the lookup returns null; the title row lets the user pick another, and an
 * empty default opens the add form. Every source ends in setPerson, which keeps personInfo and aid
 * in step. The balance page receives the whole entity, the other four only the ID.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayyt.insurance.InsuranceManagementActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;

import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

/**
 * 社保查询首页：显示当前参保人，进入账户余额、支出、汇入、缴费、灵活就业缴费各查询页。
 * 由消息进入时带 "AID"（参保人ID），否则取默认参保人；点击参保人栏可另选。
 */
public class SiQueryActivity extends SiActivity {

    /**
     * Let onActivityResult tell results of the selection list from those of the add form.
     */
    public static final int REQUEST_CODE_INSURANCE_SELECT = 1;
    public static final int REQUEST_CODE_INSURANCE_ADD = 2;

    private RelativeLayout layoutTitle;
    private TextView textViewName;
    private TextView textViewSiNo;
    private RelativeLayout layoutBalance;
    private RelativeLayout layoutExpenses;
    private RelativeLayout layoutReceipts;
    private RelativeLayout layoutPaycost;
    private RelativeLayout layoutFlexible;

    private DrugLoadingDialog loadingDialog;
    private DefaultInsuranceAgent defaultInsuranceAgent;

    /**
     * Person ID from the intent at start; setPerson overwrites it with the ID of whichever person
     * is shown.
     */
    private String aid;
    private PersonInfoEntity personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_query);
        // initData must run before initEvent, which starts the lookup with aid and the agent that
        // initData prepares.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewSiNo = (TextView) findViewById(R.id.textViewSiNo);
        layoutBalance = (RelativeLayout) findViewById(R.id.layoutBalance);
        layoutExpenses = (RelativeLayout) findViewById(R.id.layoutExpenses);
        layoutReceipts = (RelativeLayout) findViewById(R.id.layoutReceipts);
        layoutPaycost = (RelativeLayout) findViewById(R.id.layoutPaycost);
        layoutFlexible = (RelativeLayout) findViewById(R.id.layoutFlexible);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.scr2_si_query_title));

        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves aid unset, and initEvent chooses between lookup by
            // ID and the default person from it.
            aid = intent.getStringExtra("AID");
        }

        defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
            @Override
            protected void onGetDataSuccess(PersonInfoEntity personInfoEntity) {
                // A non-null person is shown; otherwise the add form is launched and its OK or
                // cancel is handled under REQUEST_CODE_INSURANCE_ADD.
                if (personInfoEntity != null) {
                    setPerson(personInfoEntity);
                } else {
                    // 没有社保信息，先添加
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(SiQueryActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
                }
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode,
                                          String rawResponse, Throwable throwable) {
                // Errors are only logged; no toast is shown and the page keeps its current person,
                // if any.
                LogUtil.e(SiQueryActivity.class, rawResponse);
            }
        };
    }

    @Override
    protected void initEvent() {
        layoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isSelectMode", true);
                intent.setClass(SiQueryActivity.this, InsuranceManagementActivity.class);
                startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
            }
        });

        layoutBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPerson()) {
                    Intent intent = new Intent(SiQueryActivity.this, SiBalanceActivity.class);
                    // Balance passes the whole entity under "personInfoEntity" rather than an ID,
                    // unlike the four list pages.
                    intent.putExtra("personInfoEntity", personInfo);
                    startActivity(intent);
                }
            }
        });
        // One listener class serves the four list pages, differing only in the target activity.
        layoutExpenses.setOnClickListener(new QueryClickListener(SiExpensesActivity.class));
        layoutReceipts.setOnClickListener(new QueryClickListener(SiReceiptsActivity.class));
        layoutPaycost.setOnClickListener(new QueryClickListener(SiPaycostActivity.class));
        layoutFlexible.setOnClickListener(new QueryClickListener(SiFlexibleActivity.class));

        // Runs last so every listener is in place before a person can arrive.
        if (StrUtil.isNotEmpty(aid)) {
            getPersonById(aid);
        } else {
            defaultInsuranceAgent.getData();
        }
    }

    /**
     * 各列表查询页只需参保人ID（"AID"）
     */
    private class QueryClickListener implements View.OnClickListener {
        /**
         * Activity class to start; only its "AID" extra is set.
         */
        private final Class<?> target;

        QueryClickListener(Class<?> target) {
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            if (checkPerson()) {
                Intent intent = new Intent(SiQueryActivity.this, target);
                // personInfo is read at click time, not when the listener was built, so a person
                // chosen later is the one used.
                intent.putExtra("AID", personInfo.getId());
                startActivity(intent);
            }
        }
    }

    /**
     * Returns false and shows a toast when no person is loaded or the loaded one has an empty ID;
     * every query button goes through it first.
     */
    private boolean checkPerson() {
        if (personInfo == null || StrUtil.isEmpty(personInfo.getId())) {
            Toast.makeText(this, R.string.activity_si_query_info_no_aid, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void setPerson(PersonInfoEntity person) {
        personInfo = person;
        // Keeps aid equal to the shown person's ID, so a later selection replaces the ID that came
        // with the intent.
        aid = person.getId();
        textViewName.setText(person.getName());
        // Shows the insurance number, or the personal number when that is empty.
        textViewSiNo.setText(StrUtil.isNotEmpty(person.getSiNo()) ? person.getSiNo() : person.getPersonNo());
        // The reminder is a toast only; the person is still set and every query stays open to it.
        if (!person.isAuth()) {
            // 未认证的参保人，提示认证
            Toast.makeText(this, MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                    person.getName()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 由消息带来的参保人ID取参保人信息
     */
    private void getPersonById(String personId) {
        // Builds a REST client on the base URL with persistent cookies for this one lookup.
        FetchSiResult request = new NRestAdapter<FetchSiResult>(this, HttpHelper.loadBaseHttpUrl(this),
                FetchSiResult.class).setCookie(new PersistentCookieStore(this)).create();
        // If no client could be created the lookup stops silently, before the dialog is shown, so
        // nothing is left spinning; the page then has no person until one is chosen from the title
        // row.
        if (request == null) {
            return;
        }
        // The isShow checks keep show and hide from running twice.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        request.getSiInfo(personId, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (result != null) {
                    setPerson(result);
                } else {
                    // An empty answer for the given ID falls back to the default insured person.
                    defaultInsuranceAgent.getData();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only codes from -9 to 9 with a non-empty message reach the user, e.g. code 3
                // with text shows a toast, while code 10 or -10 is only logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                    Toast.makeText(SiQueryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(SiQueryActivity.class, errorMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_SELECT:
                if (resultCode == RESULT_OK && data != null) {
                    // Selection results arrive under "PersonInfoEntity"; a cancel or empty result
                    // keeps the current person.
                    PersonInfoEntity person = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (person != null) {
                        setPerson(person);
                    }
                }
                break;
            case REQUEST_CODE_INSURANCE_ADD:
                if (resultCode == RESULT_OK && data != null) {
                    // The add form uses the lower-case key "personInfoEntity".
                    PersonInfoEntity person = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (person != null) {
                        setPerson(person);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
