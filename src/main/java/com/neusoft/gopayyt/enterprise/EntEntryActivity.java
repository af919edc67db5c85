/*
 * Hub screen that loads the company list from the server when it starts, preselects the first
 * entry and lets the user pick another one or open one of three query screens for the current
 * choice. getEntList runs at the end of initEvent, after every listener is attached. The list and
 * the current choice go to EntSelectActivity, and its RESULT_OK reply replaces
 * companyAuthInfoEntity and the name shown on screen. The query rows forward only the current
 * entity and show a toast instead while none is set. An empty list or a failed load closes the
 * screen.
 */
package com.neusoft.gopayyt.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.neusoft.gopayyt.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopayyt.enterprise.net.EnterpriseNetOperate;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class EntEntryActivity extends SiActivity {
    /**
     * Request code for EntSelectActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT = 0x00;
    /**
     * Copy of the last non-empty list from the server, null until one arrives; this is the list
     * EntSelectActivity receives.
     */
    private List<CompanyAuthInfoEntity> entList = null;

    private RelativeLayout layoutEntName;
    private TextView textViewEntName;
    private RelativeLayout layoutQuerySheet;
    private RelativeLayout layoutQueryBill;
    private RelativeLayout layoutQueryInfo;
    private DrugLoadingDialog loadingDialog;


    /**
     * Currently selected company: null until the list loads, then the first entry, then whatever
     * the selector returns.
     */
    private CompanyAuthInfoEntity companyAuthInfoEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_entry);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutEntName = (RelativeLayout) findViewById(R.id.layoutEntName);
        textViewEntName = (TextView) findViewById(R.id.textViewEntName);
        layoutQuerySheet = (RelativeLayout) findViewById(R.id.layoutQuerySheet);
        layoutQueryBill = (RelativeLayout) findViewById(R.id.layoutQueryBill);
        layoutQueryInfo = (RelativeLayout) findViewById(R.id.layoutQueryInfo);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                }, getResources().getString(R.string.activity_ent_entry_title)
        );

    }

    @Override
    protected void initEvent() {
        // The selector can be opened even before the list has loaded, in which case both extras
        // are null.
        layoutEntName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("CompanyAuthInfoEntity", companyAuthInfoEntity);
                // The cast is needed because putExtra has no List overload. Once loaded, the value
                // is an ArrayList, which is Serializable.
                intent.putExtra("EntList", (Serializable) entList);
                intent.setClass(EntEntryActivity.this, EntSelectActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        });
        layoutQuerySheet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guard: a tap before the list has loaded shows an error toast instead of opening
                // a screen with no company.
                if (companyAuthInfoEntity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("CompanyAuthInfoEntity", companyAuthInfoEntity);
                    intent.setClass(EntEntryActivity.this, EntCheckApplyActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(EntEntryActivity.this, getResources().getString(R.string.activity_ent_entry_err), Toast.LENGTH_LONG).show();
                }

            }
        });

        layoutQueryBill.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (companyAuthInfoEntity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("CompanyAuthInfoEntity", companyAuthInfoEntity);
                    intent.setClass(EntEntryActivity.this, EntQueryBillActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(EntEntryActivity.this, getResources().getString(R.string.activity_ent_entry_err), Toast.LENGTH_LONG).show();
                }
            }
        });

        layoutQueryInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (companyAuthInfoEntity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("CompanyAuthInfoEntity", companyAuthInfoEntity);
                    intent.setClass(EntEntryActivity.this, EntQueryInfoActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(EntEntryActivity.this, getResources().getString(R.string.activity_ent_entry_err), Toast.LENGTH_LONG).show();
                }

            }
        });

        // The load starts last, after all row listeners are in place.
        getEntList();
    }

    private void getEntList() {
        //处理通用参数
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        EnterpriseNetOperate operate = new NRestAdapter<>(
                this, HttpHelper.loadBaseHttpUrl(this), EnterpriseNetOperate.class).setCookie(persistentCookieStore).create();
        if (null == operate) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        operate.getList(new NCallback<List<CompanyAuthInfoEntity>>(this, new TypeReference<List<CompanyAuthInfoEntity>>() {

        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<CompanyAuthInfoEntity> result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null or empty result leaves nothing to query, so the screen shows a toast and
                // closes. Otherwise the first entry becomes the default choice; for example, a
                // three-company list preselects index 0 and shows its name.
                if (result != null && result.size() > 0) {
                    // A new ArrayList is filled on each load, so the stored list is a separate
                    // object from the response list.
                    entList = new ArrayList<CompanyAuthInfoEntity>();
                    entList.addAll(result);
                    companyAuthInfoEntity = result.get(0);

                    if (textViewEntName != null) {
                        textViewEntName.setText(companyAuthInfoEntity.getCompanyName());
                    }
                } else {
                    Toast.makeText(EntEntryActivity.this, getResources().getString(R.string.activity_ent_entry_listerr), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int error_code, String msg, Throwable t) {
                // Only error codes from -9 to 9 show their message in a toast; any other failure
                // is only logged.
                if (error_code > -10 && error_code < 10) {
                    if (StrUtil.isNotEmpty(msg)) {
                        Toast.makeText(EntEntryActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(EntListActivity.class, msg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Every failure closes the screen, since none of the query rows can work without a
                // company.
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK from the selector changes the choice; backing out of the selector keeps
        // the previous company.
        if(requestCode==REQUEST_CODE_SELECT && resultCode==RESULT_OK){
            // The selector is expected to return the picked entity under the same key that was
            // used to send it.
            companyAuthInfoEntity = (CompanyAuthInfoEntity) data.getSerializableExtra("CompanyAuthInfoEntity");
            if (textViewEntName != null) {
                textViewEntName.setText(companyAuthInfoEntity.getCompanyName());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
