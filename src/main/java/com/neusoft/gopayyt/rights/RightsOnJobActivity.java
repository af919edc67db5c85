/*
 * Shows a pull-to-refresh list of in-service income items for the person passed in the
 * "PersonInfoEntity" intent extra, with that person's details in a list header. onCreate must run
 * initView, initData and initEvent in that order: the header and footer need the inner ListView
 * from initView, and the adapter built in initEvent needs the dataList created in initData.
 * getDataList runs once at start and again on every pull; it queries by the person's id, refills
 * dataList in place and then toggles the header and the empty view. The action bar's second button
 * runs getPdf, which fetches a ComInterests result by the same id and opens RightsViewerActivity
 * with it.
 */
package com.neusoft.gopayyt.rights;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.neusoft.gopayyt.base.utils.StringUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.rights.adapter.OnJobListAdapter;
import com.neusoft.gopayyt.rights.data.ComInterests;
import com.neusoft.gopayyt.rights.data.InServiceSiIncome;
import com.neusoft.gopayyt.rights.data.InServiceSiIncomeItem;
import com.neusoft.gopayyt.rights.net.RightsNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 在职人员权益列表
 */
public class RightsOnJobActivity extends SiActivity {
    /**
     * Shown by the inner ListView only after a query returns no items; it is attached in
     * getDataList, not at start.
     */
    private RelativeLayout emptyView;
    private PullToRefreshListView pullListView;
    private ListView realListView;
    private OnJobListAdapter pullListAdapter;
    /**
     * Backing list for the adapter; it is cleared and refilled in place and never reassigned after
     * initData.
     */
    private List<InServiceSiIncomeItem> dataList;
    /**
     * Person read once from the intent; its id keys both requests, and its name, numbers and id
     * fill the header.
     */
    private PersonInfoEntity personInfoEntity;
    /**
     * Header and footer are each wrapped in their own LinearLayout before being added, and only
     * the inner view's visibility is toggled.
     */
    private View header;
    private View footer;
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_list);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pullListView = (PullToRefreshListView) this.findViewById(R.id.listView);
        // The inner ListView takes the header, footer and empty view, while the pull wrapper takes
        // the adapter and the refresh listener.
        realListView = pullListView.getRefreshableView();
        // Only a pull down from the top triggers a refresh; there is no load-more at the bottom.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) this.findViewById(R.id.emptyView);
        initHeaderView();
        initFooterView();
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleBackButtonActionBar(this.getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 0 is the value of RESULT_CANCELED.
                        RightsOnJobActivity.this.setResult(0);
                        RightsOnJobActivity.this.finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPdf();
                    }
                }, getResources().getString(
                        R.string.activity_rights_person_preview), getResources()
                        .getString(R.string.activity_rights_onjob_title));
        // Created here so that initEvent, which runs next, can hand it to the adapter.
        dataList = new ArrayList<InServiceSiIncomeItem>();
    }

    @Override
    protected void initEvent() {
        pullListAdapter = new OnJobListAdapter(this, dataList);
        pullListView.setAdapter(pullListAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull reruns the whole query and replaces the list rather than appending to
                // it.
                getDataList();
            }
        });
        // First load; the loading dialog is shown by getDataList itself.
        getDataList();
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
        }
        // The key must match the one the opening screen uses; RightsPersonActivity puts the person
        // under "PersonInfoEntity".
        personInfoEntity = (PersonInfoEntity) intent
                .getSerializableExtra("PersonInfoEntity");
    }

    private void initHeaderView() {
        AbsListView.LayoutParams headerLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = getLayoutInflater();
        header = layoutInflater.inflate(R.layout.view_rights_header, pullListView,
                false);
        header.setLayoutParams(headerLP);
        // The empty listener makes the header clickable, so taps on it are consumed by the view
        // itself.
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // With the header wrapped, setting the inner view GONE collapses it while the wrapper
        // stays registered as the list header.
        LinearLayout headerView = new LinearLayout(this);
        headerView.addView(header);
        realListView.addHeaderView(headerView);
        // Stays hidden until getDataList returns at least one item.
        header.setVisibility(View.GONE);
    }

    private void initFooterView() {
        AbsListView.LayoutParams headerLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = getLayoutInflater();
        footer = layoutInflater.inflate(R.layout.view_rights_footer, pullListView,
                false);
        footer.setLayoutParams(headerLP);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        TextView textView = (TextView) footer.findViewById(R.id.textViewFooter);
        // The footer's text is set once here; the view itself is never filled with data.
        textView.setText(getString(R.string.activity_rights_onjob_warmly));
        LinearLayout headerView = new LinearLayout(this);
        headerView.addView(footer);
        realListView.addFooterView(headerView);
        // getDataList keeps the footer GONE in both its empty and non-empty branches.
        footer.setVisibility(View.GONE);
    }

    private void getPdf() {
        // Each call builds a fresh REST adapter with the persistent cookie store and the base URL
        // from HttpHelper.
        PersistentCookieStore persisCookie = new PersistentCookieStore(this);
        NRestAdapter<RightsNetOperate> retrofitPdf = new NRestAdapter<RightsNetOperate>(
                this, HttpHelper.loadBaseHttpUrl(RightsOnJobActivity.this),
                RightsNetOperate.class);
        retrofitPdf.setCookie(persisCookie);
        RightsNetOperate pdfOperate = retrofitPdf.create();
        // If no service object could be created, no request is sent and no dialog is shown.
        if (pdfOperate == null) {
            return;
        }
        // The dialog is shown only when not already visible, so repeated taps do not stack it.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        TypeReference<ComInterests> type = new TypeReference<ComInterests>() {
        };
        pdfOperate.getOnjob(personInfoEntity.getId(),
                new NCallback<ComInterests>(RightsOnJobActivity.this, type) {
                    @Override
                    public void onSuccess(int i, List<Header> headers,
                                          ComInterests comInterests) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // A null result only hides the dialog; no screen is opened.
                        if(comInterests!=null){
                            Intent intent = new Intent();
                            intent.putExtra("ComInterests", comInterests);
                            intent.setClass(RightsOnJobActivity.this,
                                    RightsViewerActivity.class);
                            startActivity(intent);
                            
                        }
                    }

                    @Override
                    public void onFailure(int i, List<Header> headers, int errorCode,
                                          String msg, Throwable throwable) {
                        // A toast appears only for error codes strictly between -10 and 10 that
                        // come with a non-empty message; for example errorCode 3 with msg "busy"
                        // shows a toast, while errorCode 500 is only logged.
                        if (errorCode > -10 && errorCode < 10
                                && StrUtil.isNotEmpty(msg)) {
                            Toast.makeText(RightsOnJobActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                        LogUtil.e(RightsHistoryActivity.class, msg);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                    }
                });
    }

    /**
     * Fetches the income items for the current person, replaces dataList and updates the header,
     * empty view and loading dialog; both outcomes end the pull-to-refresh state.
     */
    private void getDataList() {
        PersistentCookieStore persisCookie = new PersistentCookieStore(this);
        NRestAdapter<RightsNetOperate> retrofitList = new NRestAdapter<RightsNetOperate>(
                this, HttpHelper.loadBaseHttpUrl(RightsOnJobActivity.this),
                RightsNetOperate.class);
        retrofitList.setCookie(persisCookie);
        RightsNetOperate listOperate = retrofitList.create();
        if (listOperate == null) {
            // Ending the refresh here stops the pull indicator from spinning when no request can
            // be sent.
            pullListView.onRefreshComplete();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        TypeReference<InServiceSiIncome> type = new TypeReference<InServiceSiIncome>() {
        };
        listOperate.queryOnjob(personInfoEntity.getId(),
                new NCallback<InServiceSiIncome>(RightsOnJobActivity.this, type) {

                    @Override
                    public void onSuccess(int i, List<Header> headers,
                                          InServiceSiIncome comList) {
                        // A null response keeps the previous items; a response whose items are
                        // null clears the list.
                        if (comList != null) {
                            dataList.clear();
                            if (comList.getItems() != null) {
                                dataList.addAll(comList.getItems());
                            }
                            if (!dataList.isEmpty()) {
                                // Header fields are filled only when there is at least one item to
                                // show under them.
                                putHeaderData();
                            }
                        }
                        // The adapter is notified after the in-place refill so the list redraws
                        // with the new items.
                        pullListAdapter.notifyDataSetChanged();
                        pullListView.onRefreshComplete();
                        if (dataList.isEmpty()) {
                            header.setVisibility(View.GONE);
                            footer.setVisibility(View.GONE);
                            // The empty view is attached only on an empty result; the ListView
                            // then shows it whenever the adapter has no rows.
                            realListView.setEmptyView(emptyView);
                        } else {
                            // Non-empty result shows the header; the footer stays hidden here too.
                            header.setVisibility(View.VISIBLE);
                            footer.setVisibility(View.GONE);
                        }
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int i, List<Header> headers, int errorCode,
                                          String msg, Throwable throwable) {
                        if (errorCode > -10 && errorCode < 10
                                && StrUtil.isNotEmpty(msg)) {
                            Toast.makeText(RightsOnJobActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                        LogUtil.e(RightsHistoryActivity.class, msg);
                        // On failure the list keeps its current items; only the refresh indicator
                        // and the dialog are cleared.
                        pullListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                    }
                });
    }

    /**
     * Copies name, person number and id from personInfoEntity into the header; does nothing if
     * either is null.
     */
    private void putHeaderData() {
        if (header != null && personInfoEntity != null) {
            TextView textViewName = (TextView) header.findViewById(R.id.textViewName);
            textViewName.setText(personInfoEntity.getName());
            TextView textViewCode = (TextView) header.findViewById(R.id.textViewCode);
            textViewCode.setText(personInfoEntity.getPersonNo());
            String idcard = personInfoEntity.getSiNo();
            // Ids of 18 or more characters are masked through StringUtil.getMaskedIdNo; shorter
            // ones are shown as they are, so a 15-character id appears unmasked and a null id
            // leaves the field empty.
            if (idcard != null && idcard.length() >= 18) {
                idcard = StringUtil.getMaskedIdNo(idcard);
                TextView textViewIdcard = (TextView) header
                        .findViewById(R.id.textViewIdCard);
                textViewIdcard.setText(idcard);
            } else {
                TextView textViewIdcard = (TextView) header
                        .findViewById(R.id.textViewIdCard);
                textViewIdcard.setText(idcard);
            }
            TextView textViewMoney = (TextView) header
                    .findViewById(R.id.textViewMoney);
            // The money field gets only the fixed unit text, not an amount.
            textViewMoney.setText("元");
        }
    }
}
