/*
 * Shows one inpatient's fee items for a single day, fetched from the server and totalled in a
 * footer. onCreate runs initView, initData and initEvent in that order: views must exist before
 * initData writes the date label, and the list and adapter must exist before initEvent binds them
 * and fires the first load. Every load, whether from pull-to-refresh, the previous/next arrows or
 * the date dialog, goes through getDataList, which reads the shared displayDate and refills
 * dataList in place. A successful load also shows or hides the header, footer and empty view
 * depending on whether any item came back.
 */
package com.neusoft.gopayyt.inhospital;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.neusoft.gopayyt.base.ui.DateGrabDialogSingle;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.DateUtil;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.inhospital.adapter.InHosPayDetailAdapter;
import com.neusoft.gopayyt.inhospital.data.InFeeDetail;
import com.neusoft.gopayyt.inhospital.data.QueryInHosDetailRequest;
import com.neusoft.gopayyt.inhospital.data.QueryInHosDetailResponse;
import com.neusoft.gopayyt.inhospital.net.InHosNetOperate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit.client.Header;

public class InHosPayDetailActivity extends SiActivity {
    /**
     * Compact day form sent to the server; the day boundaries are appended to it in getDataList.
     */
    private static final String IN_HOS_DATE_FORMAT = "yyyyMMdd";
    private static final String IN_HOS_DATE_DISPLAY = "MM月dd日";

    private RelativeLayout footer;
    private RelativeLayout emptyView;
    private PullToRefreshListView pullListView;
    private TextView textViewTotal;
    private ListView realListView;
    private TextView textViewUp;
    private TextView textViewDate;
    private TextView textViewDown;
    /**
     * Column header inside the list; hidden until a load returns at least one item.
     */
    private View header;

    private Dialog dialogDate;

    /**
     * Shared with the adapter, so it is cleared and refilled rather than replaced.
     */
    private List<InFeeDetail> dataList;
    private InHosPayDetailAdapter pullListAdapter;
    private DrugLoadingDialog loadingDialog;

    private String hosid;
    private String inHosNo;
    /**
     * Day currently shown, kept in DateUtil.dateFormatYMDHMS; the label, arrow steps, dialog
     * preset and query date are all derived from this one string.
     */
    private String displayDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inhos_detail);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewUp = (TextView) findViewById(R.id.textViewUp);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewDown = (TextView) findViewById(R.id.textViewDown);

        pullListView = (PullToRefreshListView) findViewById(R.id.detailListView);
        realListView = pullListView.getRefreshableView();
        // Only pulling down from the top triggers a refresh; scrolling stays allowed while a load
        // is running.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        footer = (RelativeLayout) findViewById(R.id.footer);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);

        initHeaderView();

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {

        // Reads the ids first; if either is missing the activity is asked to finish.
        getIntentData();

        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InHosPayDetailActivity.this.onBackPressed();
            }
        }, this.getResources().getString(R.string.activity_inhos_detail_title));

        dataList = new ArrayList<InFeeDetail>();
        // Starts on today.
        displayDate = DateUtil.getCurrentDate(DateUtil.dateFormatYMDHMS);
        textViewDate.setText(DateUtil.getStringByFormat(displayDate, IN_HOS_DATE_DISPLAY));
    }

    @Override
    protected void initEvent() {
        // The adapter wraps dataList itself, which is why loads mutate that list instead of
        // assigning a new one.
        pullListAdapter = new InHosPayDetailAdapter(this, dataList);
        pullListView.setAdapter(pullListAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataList();
            }
        });

        textViewUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one calendar day; the result stays in the full format so later steps
                // and queries parse it the same way, and the label and data are refreshed
                // together.
                displayDate =
                        DateUtil.getStringByOffset(displayDate, DateUtil.dateFormatYMDHMS,
                                Calendar.DAY_OF_MONTH, -1);
                textViewDate.setText(DateUtil.getStringByFormat(displayDate, IN_HOS_DATE_DISPLAY));
                getDataList();
            }
        });
        textViewDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous-day arrow but one day forward.
                displayDate =
                        DateUtil.getStringByOffset(displayDate, DateUtil.dateFormatYMDHMS,
                                Calendar.DAY_OF_MONTH, 1);
                textViewDate.setText(DateUtil.getStringByFormat(displayDate, IN_HOS_DATE_DISPLAY));
                getDataList();
            }
        });

        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // First load for the starting day.
        getDataList();

    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        // Without an intent the ids stay null and the activity stays open.
        if (intent == null) {
            return;
        }

        hosid = intent.getStringExtra("hosid");
        inHosNo = intent.getStringExtra("inHosNo");
        if (hosid == null || inHosNo == null) {
            finish();
        }
    }

    private void initHeaderView() {
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflated against the list without attaching, then given full-width, wrap-height list
        // layout params.
        header = getLayoutInflater().inflate(R.layout.view_inhos_detail_header, pullListView, false);
        header.setLayoutParams(layoutParams);
        // A no-op listener makes the header take taps itself.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The header sits inside a wrapper that the list owns, so later visibility changes act on
        // the inner view while the list's header entry stays in place.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.addView(header);
        realListView.addHeaderView(linearLayout);
        header.setVisibility(View.GONE);
    }

    private void getDataList() {
        // A new cookie store and REST client are built on each call.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        InHosNetOperate netOperate =
                new NRestAdapter<InHosNetOperate>(this, HttpHelper.loadBaseHttpUrl(this),
                        InHosNetOperate.class).setCookie(cookieStore).create();
        // With no client there is no request, so the pull spinner is stopped here.
        if (netOperate == null) {
            pullListView.onRefreshComplete();
            return;
        }

        // The query covers the whole displayed day: for a queryDate in yyyyMMdd form the range
        // runs from that day plus 000000 to that day plus 235959.
        String queryDate = DateUtil.getStringByFormat(displayDate, IN_HOS_DATE_FORMAT);

        QueryInHosDetailRequest request = new QueryInHosDetailRequest();
        request.setInHosNo(inHosNo);
        request.setStartDate(queryDate + "000000");
        request.setEndDate(queryDate + "235959");
        // A single page of up to 999 rows, so a day with at most 999 items comes back in one
        // response.
        request.setPageNo("1");
        request.setPageSize("999");
        request.setHosId(hosid);

        // Shown only if not already visible, so overlapping loads do not stack dialogs; both
        // callbacks hide it.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        netOperate.getCostDetail(request, new NCallback<QueryInHosDetailResponse>(this,
                new TypeReference<QueryInHosDetailResponse>() {}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                    QueryInHosDetailResponse queryInHosDetailResponse) {
                // Cleared before the null checks, so a null response or null list leaves the
                // screen empty instead of showing the previous day.
                dataList.clear();
                if (queryInHosDetailResponse != null
                        && queryInHosDetailResponse.getListInFeeDetail() != null) {
                    dataList.addAll(queryInHosDetailResponse.getListInFeeDetail());
                }
                // The total is recomputed only when there are items; with none, the footer holding
                // the last total is hidden instead.
                if (!dataList.isEmpty()) {
                    putFooterData();
                }
                pullListAdapter.notifyDataSetChanged();
                pullListView.onRefreshComplete();
                if (dataList.isEmpty()) {
                    header.setVisibility(View.GONE);
                    footer.setVisibility(View.GONE);
                    // The list shows this view on its own whenever the adapter has no rows.
                    realListView.setEmptyView(emptyView);
                } else {
                    header.setVisibility(View.VISIBLE);
                    footer.setVisibility(View.VISIBLE);
                }

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode,
                    String message, Throwable error) {
                // Only codes from -9 to 9 with a non-empty message are shown to the user; a code
                // of 10 or -10, or a blank message, is only logged.
                if (errorCode > -10
                        && errorCode < 10
                        && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(InHosPayDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                LogUtil.e(InHosPayDetailActivity.class, message);
                // The spinner and dialog are cleared on failure as well, and dataList keeps the
                // previous rows.
                pullListView.onRefreshComplete();

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void putFooterData() {
        if (dataList == null || textViewTotal == null) {
            return;
        }
        BigDecimal total = BigDecimal.ZERO;

        for (InFeeDetail item : dataList) {
            total = total.add(new BigDecimal(item.getTotCost()));
        }

        // The footer label gets the sum of every item's cost, formatted by
        // StrUtil.getBigDecimalStringPrice.
        textViewTotal.setText(StrUtil.getBigDecimalStringPrice(total));
    }

    private void showDateDialog() {
        // Defaults to the current time, which the dialog opens on if displayDate cannot be parsed.
        Calendar calendar = new GregorianCalendar();

        try {
            calendar.setTime(DateUtil.getDateByFormat(displayDate, DateUtil.dateFormatYMDHMS));
        } catch (Exception e) {
            LogUtil.e(InHosPayDetailActivity.class, e.getMessage());
        }

        // Picking a day rewrites displayDate in the full format from the chosen calendar, updates
        // the label and reloads.
        dialogDate =
                new DateGrabDialogSingle(this, calendar, new DateGrabDialogSingle.DialogListener() {
                    @Override
                    public void pickDateRange(Calendar sCalendar) {
                        displayDate =
                                DateUtil.getStringByFormat(sCalendar.getTime(),
                                        DateUtil.dateFormatYMDHMS);
                        textViewDate
                                .setText(DateUtil.getStringByFormat(displayDate, IN_HOS_DATE_DISPLAY));
                        getDataList();
                    }
                });

        ((TextView) dialogDate.findViewById(R.id.textViewReadme)).setText(this.getResources()
                .getString(R.string.activity_inhos_detail_select));
        dialogDate.show();
    }

}
