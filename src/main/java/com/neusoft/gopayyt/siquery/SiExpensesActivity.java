/*
 * Shows a paged list of account expense records fetched over REST for the "AID" value passed in
 * the launching intent, with a drop-down that picks a date filter. onCreate runs initView,
 * initData and initEvent in that order, and the first query is sent at the end of initEvent. Every
 * query goes through getSiResult, which reads and writes the shared expensesList behind
 * expensesAdapter and updates currentPage from each successful response. Pull-down and drop-down
 * choices reload page 1, while pull-up appends the next page. The filter fields dateType,
 * startDate and endDate persist between queries and are resent on every pull.
 */
package com.neusoft.gopayyt.siquery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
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
import com.neusoft.gopayyt.siquery.adapter.ExpensesAdapter;
import com.neusoft.gopayyt.siquery.data.FetchSiResult;
import com.neusoft.gopayyt.siquery.data.SIAccountExpenseDTO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

/**
 * Only the lifecycle wiring and the query and filter logic live here; the row layout belongs to
 * ExpensesAdapter.
 */
public class SiExpensesActivity extends SiActivity {

    //下拉框
    private PopupWindow popupWindowSearch; // 弹出查询列表

    // 查询栏点击
    private View.OnClickListener searchOnClick;

    private ActionBar actionBar;

    private RelativeLayout popView;

    private TextView textViewSearch;

    private ImageView imageViewSearchLeft;

    private ImageView imageViewSearchRight;

    private FrameLayout frameLayout;

    private PullToRefreshListView listViewResult; //消费List

    private ListView realListView;

    private RelativeLayout emptyView;

    private ExpensesAdapter expensesAdapter;

    private List<SIAccountExpenseDTO> expensesList;

    private DrugLoadingDialog loadingDialog;

    private ArrayAdapter<String> searchAdapter; //下拉框Adapter

    private String aid; //医疗证号

    /**
     * Sent as the date filter code and equal to the chosen drop-down position plus one, so the
     * default "1" matches the first item.
     */
    private String dateType = "1"; //日期类型：下拉项序号+1

    /**
     * Stays "0" for preset filters and holds a yyyyMMdd string only after a custom range is
     * picked.
     */
    private String startDate = "0"; //搜索开始时间

    private String endDate = "0"; //搜索结束时间

    /**
     * Overwritten with the page number the server reports on each success, and a pull-up asks for
     * this value plus one.
     */
    private int currentPage = 1; //当前消费页号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_expenses);
        // The order matters because initEvent attaches searchOnClick and sets expensesList into
        // the adapter, and both objects are created in initData; reversing the calls would attach
        // null.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {

        //初始化进度条
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

        textViewSearch = (TextView) findViewById(R.id.textViewSearch);
        imageViewSearchLeft = (ImageView) findViewById(R.id.imageViewSearchLeft);
        imageViewSearchRight = (ImageView) findViewById(R.id.imageViewSearchRight);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        listViewResult = (PullToRefreshListView) findViewById(R.id.listViewResult);
        // BOTH mode makes the pull-down and pull-up callbacks registered in initEvent reachable.
        listViewResult.setMode(PullToRefreshBase.Mode.BOTH);     // 设置是否上拉｜下拉｜上拉和下拉都支持
        listViewResult.setScrollingWhileRefreshingEnabled(true);     // 设置是否刷新状态时是否可以滑动
        // The inner ListView is kept because the empty view is attached to it, not to the
        // pull-to-refresh wrapper.
        realListView = listViewResult.getRefreshableView();

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
    }

    @Override
    protected void initData() {

        //获取Intent数据
        getIntentData();

        //消费Lits
        expensesList = new ArrayList<SIAccountExpenseDTO>();

        //获取ActionBar
        actionBar = SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_si_expenses_title));

        // 查询栏点击
        searchOnClick = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showSearchDropList();
            }
        };

        // showSearchDropList treats the last entry of this array as the custom date range and
        // every earlier entry as a preset.
        String[] items = getResources().getStringArray(R.array.si_query_drop_items);
        searchAdapter = new ArrayAdapter<String>(this, R.layout.view_si_query_drop_item, android.R.id.text1, items);
    }

    @Override
    protected void initEvent() {

        // The label and the surrounding frame share one listener, so a tap on either opens the
        // same drop-down.
        textViewSearch.setOnClickListener(searchOnClick);
        frameLayout.setOnClickListener(searchOnClick);

        //根据消费List生成Adapter
        expensesAdapter = new ExpensesAdapter(this,expensesList);

        //设置列表Adapter
        listViewResult.setAdapter(expensesAdapter);
        listViewResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                listViewResult.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);
                // A pull-down reruns the current filter from page 1 and replaces the list.
                getSiResult(false, dateType, startDate, endDate, aid);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                listViewResult.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);
                // A pull-up keeps the current rows and requests the page after currentPage.
                getSiResult(true, dateType, startDate, endDate, aid);
            }
        });

        //首次进入按默认日期类型查询
        getSiResult(false, dateType, startDate, endDate, aid);
    }

    /**
     * 查询消费记录
     */
    private void getSiResult(final boolean isAddToLast, String dateType, String startDate, String endDate, String aid) {

        //如果不是追加，则每次清空resultList
        if(!isAddToLast) {
            // Clearing before the request removes the old rows from the screen while the new page
            // loads.
            expensesList.clear();
            expensesAdapter.notifyDataSetChanged();
        }

        //当前页号
        int page = 1;
        if(isAddToLast) {
            page =  currentPage + 1;
        }

        //Cookie存储
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);

        //显示等待框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        //实例化dao
        FetchSiResult fetchSiResult = new NRestAdapter<FetchSiResult>(this, HttpHelper.loadBaseHttpUrl(this), FetchSiResult.class).setCookie(myCookieStore).create();
        // Without a client there is no callback, so the pull-to-refresh and the loading dialog
        // shown above are ended here.
        if(fetchSiResult == null){
            if (loadingDialog != null && loadingDialog.isShow()) {
                loadingDialog.hideLoading();
            }
            listViewResult.onRefreshComplete();
            return;
        }

        //请求
        fetchSiResult.getExpensesList(dateType, startDate, endDate, aid, String.valueOf(page), new NCallback<PaginationEntity<SIAccountExpenseDTO>>(SiExpensesActivity.this, new TypeReference<PaginationEntity<SIAccountExpenseDTO>>() {
        }) {
            // Runs for both reloads and appends, and the captured isAddToLast decides whether the
            // returned rows replace or extend the list.
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<SIAccountExpenseDTO> response) {

                //如果不是追加，则需要清空
                if(!isAddToLast) {
                    // This second clear keeps a reload to exactly the returned page, even if rows
                    // were appended while the request was pending.
                    expensesList.clear();
                }

                //记录增加
                setCurrentPage(response.getPageNo());
                expensesList.addAll(response.getList());
                expensesAdapter.notifyDataSetChanged();

                // The empty view is attached only once nothing has loaded; from then on the
                // ListView itself shows or hides it as the adapter count changes.
                if (expensesList.isEmpty()) {
                    realListView.setEmptyView(emptyView);
                }

                //关闭等待框
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                listViewResult.onRefreshComplete();
            }

            // On failure the list and currentPage stay as they were, so a failed pull-up that is
            // retried asks for the same page again.
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String message, Throwable error) {
                //信息提示
                if(errCode > -10 && errCode < 10){
                    if(StrUtil.isNotEmpty(message)){
                        showToast(message);
                    }
                }
                LogUtil.e(SiPaycostActivity.class, message);

                //空数据提示
                if (expensesList.isEmpty()) {
                    realListView.setEmptyView(emptyView);
                }

                //关闭等待框
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Ends the pull indicator whether the request started from a pull or from a filter
                // change.
                listViewResult.onRefreshComplete();
            }
        });
    }

    /**
     * 显示下拉栏
     */
    private void showSearchDropList(){

        // The search bar's width sizes the popup, so without the bar nothing is shown.
        LinearLayout linearLayoutSearch = (LinearLayout) findViewById(R.id.searchBar);
        if (null == linearLayoutSearch) {
            return;
        }
        if (0 == searchAdapter.getCount()) {
            return;
        }
        // The popup and its list are built once, on the first tap, and then reused; later taps
        // only show it again.
        if (null == popupWindowSearch) {
            popupWindowSearch = new PopupWindow(this);
            // The popup spans the bar minus its two side icons; for example, a 1080 px bar with 96
            // px icons gives 888 px.
            popupWindowSearch.setWidth(linearLayoutSearch.getWidth() - imageViewSearchLeft.getWidth() - imageViewSearchRight.getWidth());
            popupWindowSearch.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowSearch.update();
            popupWindowSearch.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowSearch.setOutsideTouchable(true);
            popupWindowSearch.setAnimationStyle(R.style.AnimationDropDownPop);
            popupWindowSearch.setFocusable(true);
            popupWindowSearch.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // An outside touch is consumed and dismissal is delayed by 100 ms; the checks
                    // allow for the window having closed already when the delayed task runs.
                    if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != popupWindowSearch) {
                                    if (popupWindowSearch.isShowing()) {
                                        popupWindowSearch.dismiss();
                                    }
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ListView listViewType = new ListView(this);
            listViewType.setSelector(R.drawable.selector_dropdown_main_blue);
            listViewType.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
            listViewType.setDivider(new ColorDrawable(0xffdddddd));
            listViewType.setDividerHeight(1);
            listViewType.setAdapter(searchAdapter);
            listViewType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The popup is dismissed first, so the date dialog or the new query starts
                    // with the drop-down closed.
                    popupWindowSearch.dismiss();

                    if (position == (searchAdapter.getCount() - 1)) {

                        DateGrabDialog.DialogListener dialogListener = new DateGrabDialog.DialogListener() {
                            @Override
                            public void pickDateRange(Calendar startDateCal, Calendar endDateCal) {

                                //开始时间后3年
                                Calendar startDateCalAfter = (Calendar) startDateCal.clone();
                                startDateCalAfter.add(Calendar.YEAR,3);

                                //提示
                                if (endDateCal.after(startDateCalAfter)) {
                                    // 最多只允许选择3年的时间范围
                                    showToast(R.string.activity_si_query_search_date_error);
                                    return;
                                }

                                if (startDateCal.after(endDateCal)) {
                                    // 开始时间晚于结束时间
                                    showToast(R.string.activity_si_query_search_date_range_error);
                                    return;
                                }

                                // A start before 2014 is moved to 1 January 2014 (month 0) and the
                                // query still runs with that date. For example, 2012-06-10 becomes
                                // 20140101, and a toast explains the change.
                                if (startDateCal.get(Calendar.YEAR) < 2014) {
                                    startDateCal.set(2014, 0, 1);
                                    showToast(R.string.activity_si_query_search_date_2014_error);
                                }

                                //显示
                                String dateArea = getResources().getString(R.string.activity_si_query_search_date_range_label);
                                // Calendar months are zero-based, hence the +1; for example, 5
                                // March 2015 becomes "20150305", and the end date is built the
                                // same way.
                                String startDateBeg = String.format("%04d", startDateCal.get(Calendar.YEAR)) + String.format("%02d", startDateCal.get(Calendar.MONTH)+1) + String.format("%02d", startDateCal.get(Calendar.DAY_OF_MONTH));
                                String endtDateEnd = String.format("%04d", endDateCal.get(Calendar.YEAR)) + String.format("%02d", endDateCal.get(Calendar.MONTH)+1) + String.format("%02d", endDateCal.get(Calendar.DAY_OF_MONTH));
                                // The two yyyyMMdd strings fill the first and second arguments of
                                // the range label resource.
                                textViewSearch.setText(MessageFormat.format(dateArea, startDateBeg, endtDateEnd));

                                //实际值
                                if(aid != null) {
                                    // The custom item's code is its position plus one; with four
                                    // items it is "4".
                                    dateType = String.valueOf(position+1);
                                    SiExpensesActivity.this.startDate = startDateBeg;
                                    SiExpensesActivity.this.endDate = endtDateEnd;

                                    getSiResult(false, dateType, SiExpensesActivity.this.startDate, SiExpensesActivity.this.endDate, aid);
                                }
                            }
                        };
                        new DateGrabDialog(SiExpensesActivity.this, dialogListener).show();
                    } else {

                        //显示
                        textViewSearch.setText(searchAdapter.getItem(position));

                        //实际值
                        if(aid != null) {
                            dateType = String.valueOf(position + 1);
                            // Presets send "0" for both dates, which clears any earlier custom
                            // range.
                            startDate = "0";
                            endDate = "0";

                            getSiResult(false, dateType, startDate, endDate, aid);
                        }
                    }

                }
            });
            popupWindowSearch.setContentView(listViewType);
        }
        if (null != popupWindowSearch) {
            if (!popupWindowSearch.isShowing()) {
                // The popup drops below the label, shifted left by the padding dimension, and is
                // not shown a second time while already open.
                popupWindowSearch.showAsDropDown(textViewSearch, -1 * getResources().getDimensionPixelSize(R.dimen.si_query_dropdown_padding), 0);
            }
        }
    }

    /**
     * 获取Intent数据
     */
    private void getIntentData(){

        Intent intent = getIntent();
        if(intent == null)
            return;
        // The value is read from the "AID" intent extra.
        aid = intent.getStringExtra("AID");
        // A null or empty value shows a message and closes the screen.
        if (aid == null || "".equals(aid)){
            showToast(R.string.activity_si_query_info_no_aid);
            finish();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Called from onSuccess with the server's page number, which the next pull-up then builds on.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }


}
