/*
 * Lists the settlement records of the account passed as the "AID" extra, with pull-to-refresh
 * paging and a dropdown of time filters. onCreate runs initView, initData and initEvent in that
 * order, and initEvent attaches the adapter and listeners and sends the first request. getSiResult
 * is the single path to the server. For a fresh load it empties the shared paycostList, it derives
 * the page number from currentPage, and on success it appends the returned rows. The fields
 * dateType, startDate and endDate keep the last chosen filter and are reused by both pull
 * gestures. showSearchDropList builds its popup once, and each choice rewrites those fields and
 * reloads from page 1.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DateGrabDialog;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.siquery.adapter.PaycostAdapter;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;
import com.neusoft.gopayyt.siquery.data.SIAccountPayDTO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

/**
 * 查询-医药费结算-清单列表
 */
public class SiPaycostActivity extends SiActivity {
    // 父带title的
    private ActionBar actionBar;
    // searchBar
    private TextView textViewSearch;
    private ImageView imageViewSearchRight;
    private ImageView imageViewSearchLeft;
    private FrameLayout frameLayout;
    private View.OnClickListener searchOnClick;
    // 列表控件（下拉刷新）
    private PullToRefreshListView listViewResult;
    // 列表
    private ListView realListView;
    // 列表适配器
    private PaycostAdapter paycostAdapter;
    // 列表数据
    private List<SIAccountPayDTO> paycostList;
    // emptyView
    private RelativeLayout emptyView;
    // 查询选择下拉列表
    private ArrayAdapter<String> searchAdapter;
    private PopupWindow popupWindowSearch;
    private DrugLoadingDialog loadingDialog;
    // 查询条件
    private String dateType = "1";
    private String startDate = "0";
    private String endDate = "0";
    // 编号
    private String aid;
    // page
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_paycost);
        // initEvent relies on the views from initView and on paycostList from initData, so this
        // order must be kept.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // 加载框
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        // 搜索框
        textViewSearch = (TextView) findViewById(R.id.textViewSearch);
        imageViewSearchLeft = (ImageView) findViewById(R.id.imageViewSearchLeft);
        imageViewSearchRight = (ImageView) findViewById(R.id.imageViewSearchRight);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        // 结算列表
        listViewResult = (PullToRefreshListView) findViewById(R.id.listViewResult);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listViewResult.setMode(PullToRefreshBase.Mode.BOTH);
        listViewResult.setScrollingWhileRefreshingEnabled(true);
        realListView = listViewResult.getRefreshableView();
        // 空View
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
    }

    @Override
    protected void initData() {
        // Read the AID first; if it is missing, finish() is requested but the rest of
        // initialisation still runs.
        getIntentData();
        // 结算清单
        paycostList = new ArrayList<>();
        // 标题title
        actionBar = SiActionBar.getTitleAndBackActionBar(
                getSupportActionBar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                getResources().getString(R.string.activity_si_paycost_title));

        searchOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDropList();
            }
        };
        // 查询
        String[] data = getResources().getStringArray(R.array.si_query_drop_items);
        searchAdapter = new ArrayAdapter<String>(this, R.layout.view_si_query_drop_item,
                android.R.id.text1, data);
    }

    /**
     * 初始化事件、控件
     */
    @Override
    protected void initEvent() {
        // 搜索条件点击
        textViewSearch.setOnClickListener(searchOnClick);
        frameLayout.setOnClickListener(searchOnClick);
        // 适配器
        paycostAdapter = new PaycostAdapter(this, paycostList);
        listViewResult.setAdapter(paycostAdapter);
        // SET A LISTENER TO BE INVOKED WHEN THE LIST SHOULD BE REFRESHED
        listViewResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 更新 label
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                listViewResult.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                // 进行下拉刷新服务请求
                getSiResult(false, dateType, startDate, endDate, aid);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新 label
                listViewResult.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                // 进行上拉刷新服务请求
                getSiResult(true, dateType, startDate, endDate, aid);
            }
        });
        // 进入页面，显示全部
        getSiResult(false, dateType, startDate, endDate, aid);
    }

    /**
     * 获取结算记录
     * 
     * @param loadMore 是否为上拉加载下一页
     */
    private void getSiResult(final boolean loadMore, String time, String start, String end, String id) {
        // 上拉记载更多不处理
        if (!loadMore) {
            // 数据初始化
            paycostList.clear();
            // For a fresh load the old rows disappear at once, while the request is still running.
            paycostAdapter.notifyDataSetChanged();
        }
        // 上拉加载更多，修改页码
        int pageNum = 1;
        // Fresh loads always ask for page 1; a pull-up after the server reported page 2 asks for 1
        // + 2 = page 3.
        if (loadMore) {
            pageNum = pageNum + currentPage;
        }
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        // LOADING
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        NRestAdapter<FetchSiResult> adapter = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this), FetchSiResult.class);
        FetchSiResult fetchSiResult = adapter.setCookie(persistentCookieStore).create();
        // With no client, the dialog and the pull indicator are still closed so the list does not
        // stay in a refreshing state.
        if (null == fetchSiResult) {
            if (null != loadingDialog && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            // 下拉控件关闭刷新
            listViewResult.onRefreshComplete();
            return;
        }
        // 请求服务（第一个参数：查询类型，第二个参数：开始时间，第三个参数：结束时间，第四个参数：编号，第五个参数：页码，第六个参数：服务返回信息）
        fetchSiResult.getPaycostList(time, start, end, id, String.valueOf(pageNum),
                new NCallback<PaginationEntity<SIAccountPayDTO>>(this,
                        new TypeReference<PaginationEntity<SIAccountPayDTO>>() {
                        }) {
                    // The response type is given as a Jackson TypeReference because the generic
                    // PaginationEntity<SIAccountPayDTO> cannot be written as a Class literal.
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                            PaginationEntity<SIAccountPayDTO> t) {
                        // 重新初始化
                        if (!loadMore) {
                            // This clears again for fresh loads, so rows appended by any other
                            // response that landed in between are dropped too.
                            paycostList.clear();
                        }
                        // 上拉加载更多
                        currentPage = t.getPageNo();
                        // currentPage was just taken from the response, and the page's rows are
                        // appended in the order returned.
                        paycostList.addAll(t.getList());
                        paycostAdapter.notifyDataSetChanged();
                        // 数据为空
                        if (paycostList.isEmpty()) {
                            // The empty view is only attached when no rows are present; the
                            // ListView then shows it whenever its adapter is empty.
                            realListView.setEmptyView(emptyView);
                        }
                        // HIDE LOADING
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // 下拉控件关闭刷新
                        listViewResult.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int code,
                            String desc, Throwable throwable) {
                        // 弹出请求失败的提示
                        if (code > -10 && code < 10 && StrUtil.isNotEmpty(desc)) {
                            // Same filter as the detail screen: only codes from -9 to 9 with a
                            // non-empty desc reach the user.
                            SiPaycostActivity.this.showToast(desc);
                        }
                        LogUtil.e(SiPaycostActivity.class, desc);
                        // A failed fresh load has already cleared the list, so the empty view
                        // appears instead of stale rows.
                        if (paycostList.isEmpty()) {
                            realListView.setEmptyView(emptyView);
                        }
                        // HIDE LOADING
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // 下拉控件关闭刷新
                        listViewResult.onRefreshComplete();
                    }
                });
    }

    /**
     * 显示筛选条件的下拉列表
     */
    private void showSearchDropList() {
        // The search bar's width sets the popup width, so the method returns if the bar is not in
        // the layout.
        LinearLayout qureyBar = (LinearLayout) findViewById(R.id.searchBar);
        if (qureyBar == null) {
            return;
        }
        // With no filter items there is nothing to show.
        if (searchAdapter.getCount() == 0) {
            return;
        }
        // The popup is built only on the first call and reused. Its width is fixed then: a 1080 px
        // bar with two 120 px icons gives 840 px.
        if (popupWindowSearch == null) {
            popupWindowSearch = new PopupWindow(this);
            popupWindowSearch.setWidth(qureyBar.getWidth() - imageViewSearchLeft.getWidth()
                    - imageViewSearchRight.getWidth());
            popupWindowSearch.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowSearch.update();
            popupWindowSearch.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowSearch.setOutsideTouchable(true);
            popupWindowSearch.setAnimationStyle(R.style.AnimationDropDownPop);
            popupWindowSearch.setFocusable(true);
            popupWindowSearch.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An outside touch is consumed here and the popup is dismissed 100 ms later
                    // through a Handler, after checking it is still showing.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (popupWindowSearch != null && popupWindowSearch.isShowing()) {
                                    popupWindowSearch.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });
            ListView listViewSearch = new ListView(this);
            listViewSearch.setSelector(R.drawable.selector_dropdown_main_blue);
            listViewSearch.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
            listViewSearch.setDivider(new ColorDrawable(0xFFDDDDDD));
            listViewSearch.setDividerHeight(1);
            listViewSearch.setAdapter(searchAdapter);
            listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    popupWindowSearch.dismiss();
                    // The last item opens a date range dialog; every other item is a fixed preset,
                    // and dateType is its position + 1, so the third item sends "3".
                    if (position == searchAdapter.getCount() - 1) {
                        // 显示查询时间段选择的Dialog
                        DateGrabDialog.DialogListener dialogListener = new DateGrabDialog.DialogListener() {
                            @Override
                            public void pickDateRange(Calendar calendarStart, Calendar calendarEnd) {
                                // 时间段选择不合法判断
                                Calendar maxEnd = (Calendar) calendarStart.clone();
                                maxEnd.add(Calendar.YEAR, 3);
                                if (calendarEnd.after(maxEnd)) {
                                    showToast(R.string.activity_si_query_search_date_error);
                                    return;
                                } else if (calendarStart.after(calendarEnd)) {
                                    showToast(R.string.activity_si_query_search_date_range_error);
                                    return;
                                } else if (calendarStart.get(Calendar.YEAR) < 2014) {
                                    calendarStart.set(2014, 0, 1);
                                    showToast(R.string.activity_si_query_search_date_2014_error);
                                }
                                String siQueryDateRangeLabel = getResources().getString(
                                        R.string.activity_si_query_search_date_range_label);
                                // Dates are built as zero-padded yyyyMMdd; Calendar.MONTH counts
                                // from 0, so a MONTH value of 0 becomes "01", and day 5 becomes
                                // "05".
                                String startStr = String.format("%04d",
                                        calendarStart.get(Calendar.YEAR))
                                        + String.format("%02d", calendarStart.get(Calendar.MONTH) + 1)
                                        + String.format("%02d", calendarStart.get(Calendar.DATE));
                                String endStr = String.format("%04d",
                                        calendarEnd.get(Calendar.YEAR))
                                        + String.format("%02d", calendarEnd.get(Calendar.MONTH) + 1)
                                        + String.format("%02d", calendarEnd.get(Calendar.DATE));
                                // The label resource receives the start and end strings as its two
                                // MessageFormat arguments.
                                textViewSearch.setText(MessageFormat.format(siQueryDateRangeLabel,
                                        startStr, endStr));

                                // 查询
                                if (aid != null) {
                                    // The filter fields are stored before reloading, so later pull
                                    // gestures repeat the same condition. The label above is
                                    // updated even when aid is null.
                                    dateType = String.valueOf(position + 1);
                                    startDate = startStr;
                                    endDate = endStr;
                                    getSiResult(false, dateType, startDate, endDate, aid);
                                }
                            }
                        };
                        new DateGrabDialog(SiPaycostActivity.this, dialogListener).show();
                    } else {
                        // A preset shows its own text and, further on, resets both dates to "0",
                        // meaning no explicit range.
                        textViewSearch.setText(searchAdapter.getItem(position));
                        // 查询
                        if (aid != null) {
                            dateType = String.valueOf(position + 1);
                            startDate = "0";
                            endDate = "0";
                            getSiResult(false, dateType, startDate, endDate, aid);
                        }
                    }
                }
            });
            popupWindowSearch.setContentView(listViewSearch);
        }
        // The popup is shown only when it is not already showing, shifted left by the dropdown
        // padding dimension.
        if (popupWindowSearch != null && !popupWindowSearch.isShowing()) {
            popupWindowSearch.showAsDropDown(
                    textViewSearch,
                    getResources().getDimensionPixelSize(R.dimen.si_query_dropdown_padding) * -1,
                    0);
        }
    }

    /**
     * 获取页面跳转传递过来的信息，没有 AID 时提示并关闭页面
     */
    private void getIntentData() {
        // With no intent at all, aid stays null. Filter changes then send no request, but the
        // first load and the pull gestures still pass null.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // 获取 AID
        aid = intent.getStringExtra("AID");
        // A null or empty AID shows a toast and closes the page.
        if (aid == null || "".equals(aid)) {
            showToast(R.string.activity_si_query_info_no_aid);
            finish();
        }
    }

    /**
     * Exposes the page last reported by the server.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Changes the base for the next pull-up: setting 4 makes it request page 5.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
