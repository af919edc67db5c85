/*
 * Lists the prepayment records for one inpatient stay, loaded from the server into a
 * pull-to-refresh list. onCreate runs initView, initData and initEvent in order; initData reads
 * the hospital and stay ids from the intent and creates hisList, and initEvent binds the adapter
 * to that list before the first load. Pull-to-refresh and that first load both go through
 * getHistory, which refills hisList in place and shows the empty view when nothing comes back.
 */
package com.neusoft.gopayyt.inhospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.inhospital.adapter.InHosPayHistoryAdapter;
import com.neusoft.gopayyt.inhospital.data.PrePay;
import com.neusoft.gopayyt.inhospital.data.QueryInPrePayResponse;
import com.neusoft.gopayyt.inhospital.net.InHosNetOperate;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class InHosPayHistoryActivity extends SiActivity {

    private PullToRefreshListView hisListView;
    private InHosPayHistoryAdapter hisListAdapter;
    /**
     * Shared with the adapter, so loads clear and refill it rather than assigning a new list.
     */
    private List<PrePay> hisList;
    private ListView realListView;

    private DrugLoadingDialog loadingDialog;
    private RelativeLayout emptyView;

    private String inHosNo;

    private String hosid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inhos_history);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {

        hisListView = (PullToRefreshListView) findViewById(R.id.hisListView);
        realListView = hisListView.getRefreshableView();

        // Refresh only by pulling from the top, with scrolling allowed during a load.
        hisListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        hisListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

    }

    @Override
    protected void initData() {
        // Must run before the first load, which sends hosid and inHosNo.
        getIntentData();

        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InHosPayHistoryActivity.this.onBackPressed();
            }
        }, this.getResources().getString(R.string.activity_inhos_history_title));

        hisList = new ArrayList<PrePay>();

    }

    @Override
    protected void initEvent() {
        hisListAdapter = new InHosPayHistoryAdapter(this, hisList);
        hisListView.setAdapter(hisListAdapter);
        hisListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getHistory();
            }
        });

        getHistory();
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        // Without an intent both ids stay null and the activity stays open; with an intent missing
        // either id, the activity is asked to finish.
        if (intent == null) {
            return;
        }

        hosid = intent.getStringExtra("hosid");
        inHosNo = intent.getStringExtra("inHosNo");
        if (hosid == null || inHosNo == null) {
            finish();
        }
    }

    private void getHistory() {
        // A fresh client with a new cookie store is built on every load.
        InHosNetOperate netOperate =
                new NRestAdapter<InHosNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                        InHosNetOperate.class).setCookie(new PersistentCookieStore(this))
                        .create();
        // No client means no request, so the pull spinner is stopped here.
        if (netOperate == null) {
            hisListView.onRefreshComplete();
            return;
        }

        // Show the loading dialog only if it is not already up; both callbacks hide it.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        netOperate.getPayHistory(hosid, inHosNo,
                new NCallback<QueryInPrePayResponse>(this, QueryInPrePayResponse.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                            QueryInPrePayResponse item) {
                        // Cleared first, so a null response or list empties the screen instead of
                        // keeping old rows.
                        hisList.clear();
                        if (item != null && item.getListPrePayList() != null) {
                            hisList.addAll(item.getListPrePayList());
                        }
                        hisListAdapter.notifyDataSetChanged();
                        hisListView.onRefreshComplete();
                        if (hisList.isEmpty()) {
                            // The list shows this view by itself whenever the adapter has no rows.
                            realListView.setEmptyView(emptyView);
                        }
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode,
                            String message, Throwable error) {
                        // Only error codes -9 through 9 with a non-empty message reach the user as
                        // a toast; the message is logged in every case.
                        if (errorCode > -10
                                && errorCode < 10
                                && StrUtil.isNotEmpty(message)) {
                            Toast.makeText(InHosPayHistoryActivity.this, message, Toast.LENGTH_LONG)
                                    .show();
                        }
                        LogUtil.e(InHosPayHistoryActivity.class.getSimpleName(), message);

                        // On failure hisList keeps its previous rows; only the spinner and dialog
                        // are cleared.
                        hisListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

}
