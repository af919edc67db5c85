/*
 * Shows the user's store orders in a pull-to-refresh list, filtered by a status tab, and loads
 * them page by page from the store server. onCreate runs initView, initData and initEvent in that
 * order; onResume then starts the first load and every later reload, so returning to the screen
 * fetches page 1 again. The status tabs, pull-down and pull-up all lead into getOrderlist, which
 * either rebuilds the shared orderlist from page 1 or appends the next page. latestRequestId ties
 * each response to its request, so only the newest successful response changes the list.
 */
package com.neusoft.gopayyt.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.order.OrderListAdapter;
import com.neusoft.gopayyt.function.order.data.OrderCountData;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 订单列表界面
 */
public class OrderListActivity extends SiActivity {
    private PullToRefreshListView orderlistListView;
    private RadioGroup radioGroupOrderlist;
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    private List<OrderResponseData> orderlist;
    private OrderListAdapter mOrderListAdapter;
    private RelativeLayout emptyView;
    /**
     * The inner ListView of the pull-to-refresh wrapper; the empty view is attached to this view,
     * not to the wrapper.
     */
    private ListView realListView;

    /**
     * Sent as the ordertype path segment of every list request; nothing in this class changes it
     * from "0".
     */
    private String filterType = "0";
    /**
     * Status filter sent as the orderstatus path segment: "0" for all, "1" to "4" for the
     * need-pay, need-send, need-accept and complete tabs, set from the intent and by tab changes.
     */
    private String orderStatus = "0";
    /**
     * Last page number the server reported; a pull-up requests currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Counter raised on every list request; a success callback whose captured id no longer matches
     * it is ignored.
     */
    private int latestRequestId = 0;

    public interface FetchOrder {
        @POST("/trade/orders/v1.3.2/list/{ordertype}/{orderstatus}/{pageno}.do")
        void getList(@Path("ordertype") String filtertype, @Path("orderstatus") String orderStatus, @Path("pageno") String pageno, NCallback<PaginationEntity<OrderResponseData>> respCallback);


        @POST("/trade/orders/v1.3.2/purchaseagain/{orderid}.do")
        void buyNormal(@Path("orderid") String orderId, NCallback<String> respCallback);


        @POST("/trade/orders/v1.5.0/{orderid}/cancel.do")
        void cancelOrder(@Path("orderid") String orderId, NCallback<String> respCallback);

        @POST("/trade/orders/v1.3.2/count.do")
        void getCount(NCallback<OrderCountData> respCallback);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        // initView must run first because getIntentData, reached from initData, checks radio
        // buttons found there; initEvent needs the listener and the list that initData builds.
        initView();
        initData();
        initEvent();

    }

    @Override
    protected void initView() {
        radioGroupOrderlist = (RadioGroup) findViewById(R.id.radioGroupOrderlist);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        orderlistListView = (PullToRefreshListView) findViewById(R.id.orderlistListView);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        orderlistListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderlistListView.setScrollingWhileRefreshingEnabled(true);
        realListView = orderlistListView.getRefreshableView();
    }

    @Override
    protected void initData() {
        // Runs before the tab listener is created and attached, so checking the starting tab from
        // the intent triggers no fetch; the first load comes from onResume.
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_orderlist_title));

        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonAll:
                        orderStatus = "0";
                        break;
                    case R.id.radioButtonNeedPay:
                        orderStatus = "1";
                        break;
                    case R.id.radioButtonNeedSend:
                        orderStatus = "2";
                        break;
                    case R.id.radioButtonNeedAccept:
                        orderStatus = "3";
                        break;
                    case R.id.radioButtonComplete:
                        orderStatus = "4";
                        break;
                    default:
                        orderStatus = "0";
                        break;
                }
                // Any tab change restarts at page 1 with the new status.
                getOrderlist(false, filterType, orderStatus);

            }
        };
        orderlist = new ArrayList<OrderResponseData>();
    }

    @Override
    protected void initEvent() {
        radioGroupOrderlist.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Hidden until a load ends with an empty list and the ListView is given it as its empty
        // view.
        emptyView.setVisibility(View.GONE);
        // The adapter shares orderlist, so getOrderlist changes that list in place and only
        // notifies the adapter.
        mOrderListAdapter = new OrderListAdapter(this, orderlist, true);
        orderlistListView.setAdapter(mOrderListAdapter);
        orderlistListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                orderlistListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

                // Pull-down replaces the list with page 1.
                getOrderlist(false,filterType,orderStatus);


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                orderlistListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

                // Pull-up keeps the rows and appends the page after currentPage.
                getOrderlist(true,filterType,orderStatus);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also performs the first load after onCreate, and reloads page 1 whenever the screen
        // comes back to the foreground.
        getOrderlist(false, filterType, orderStatus);
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        // A missing initType yields -1, which shows an error toast and closes the screen; any
        // other value becomes orderStatus as text, e.g. 2 becomes "2" and checks the need-send
        // tab.
        int temp = intent.getIntExtra("initType", -1);
        if (temp != -1) {
            orderStatus = String.valueOf(temp);
            switch (temp) {
                case 0:
                    ((RadioButton) radioGroupOrderlist.findViewById(R.id.radioButtonAll)).setChecked(true);
                    break;
                case 1:
                    ((RadioButton) radioGroupOrderlist.findViewById(R.id.radioButtonNeedPay)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton) radioGroupOrderlist.findViewById(R.id.radioButtonNeedSend)).setChecked(true);
                    break;
                case 3:
                    ((RadioButton) radioGroupOrderlist.findViewById(R.id.radioButtonNeedAccept)).setChecked(true);
                    break;
                case 4:
                    ((RadioButton) radioGroupOrderlist.findViewById(R.id.radioButtonComplete)).setChecked(true);
                    break;
                default:
                    ((RadioButton) radioGroupOrderlist.findViewById(R.id.radioButtonAll)).setChecked(true);
                    break;
            }
        } else {
            showErrorView();
            finish();
        }

    }


    /**
     * Requests one page of orders for the given filter and status. With isAddToLast false it
     * empties the list at once and asks for page 1; with true it keeps the rows and asks for
     * currentPage + 1, e.g. page 3 when currentPage is 2.
     */
    private void getOrderlist(final boolean isAddToLast, String filterType, String orderStatus) {
        if (!isAddToLast) {
            orderlist.clear();
            mOrderListAdapter.notifyDataSetChanged();
        }

        // Captured by the callback so that a slower, older response cannot overwrite the result of
        // a newer request.
        final int requestId = ++latestRequestId;
        int pageNo;
        if (isAddToLast) {
            pageNo = currentPage + 1;
        } else {
            pageNo = 1;
        }

        // A new adapter carrying the persisted cookies is built for each request.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FetchOrder mFetchOrder = new NRestAdapter<FetchOrder>(this, HttpHelper.loadStoreHttpUrl(this), FetchOrder.class).setCookie(cookieStore).create();
        // Without a service no callback will run, so the refresh indicator is stopped here before
        // returning.
        if(mFetchOrder==null){
            orderlistListView.onRefreshComplete();
            return ;
        }

        mFetchOrder.getList(filterType, orderStatus, String.valueOf(pageNo), new NCallback<PaginationEntity<OrderResponseData>>(this, new TypeReference<PaginationEntity<OrderResponseData>>() {
        }) {
            @Override
            public void onSuccess(int httpStatus, List<Header> headerList, PaginationEntity<OrderResponseData> orderList) {
                // A later request has been started since this one; only its result may change the
                // list.
                if (requestId != latestRequestId) {
                    return;
                }

                // A refresh replaces the list with exactly this page's rows.
                if (!isAddToLast) {
                    orderlist.clear();
                }
                // The page number is taken from the response rather than from pageNo, so the next
                // pull-up continues from the page the server returned.
                currentPage = orderList.getPageNo();
                orderlist.addAll(orderList.getList());
                mOrderListAdapter.notifyDataSetChanged();
                // setEmptyView makes the ListView show emptyView while it has no rows; it stays
                // attached for later loads.
                if (orderlist.isEmpty()) {
                    realListView.setEmptyView(emptyView);
                }
                orderlistListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int httpStatus, List<Header> headerList, int errorCode, String message, Throwable throwable) {
                // Only error codes -9 to 9 with a non-empty message are shown to the user, e.g.
                // code 3 shows a toast while code 12 is only logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(OrderListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(OrderListActivity.class, message);

                // Rows already loaded stay visible after a failed request.
                if (orderlist.isEmpty()) {
                    realListView.setEmptyView(emptyView);
                }

                // Ends the pull animation whether or not any rows arrived.
                orderlistListView.onRefreshComplete();

            }
        });
    }

    private void showErrorView() {
        Toast.makeText(this, getResources().getString(R.string.activity_druglist_fetch_list_error), Toast.LENGTH_LONG).show();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Changes which page the next pull-up requests.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

}
