/*
 * Hosts the order list screen: a tab strip bound to a view pager whose four fragments show store,
 * registration, clinic payment and medicine-scan orders. Selecting a tab or resuming the screen
 * sends a paged POST request for that tab's list. Each callback hands the page, or null on
 * failure, to the matching fragment through setData, which finds the fragment by its pager
 * position. The field curTab, seeded from the "curTab" intent extra, records which list onResume
 * reloads. One loading dialog serves all requests, and a callback hides it only if its own call
 * asked for it.
 */
package com.neusoft.gopayyt.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.home.adapter.HomeOrderPagerAdapter;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderClinicPaymentFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderRegisterFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderScanFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderStoreFragment;
import com.neusoft.gopayyt.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class OrderManagementActivity extends SiActivity
{
    /**
     * These constants double as pager positions: onResume switches on curTab with the literal
     * cases 0 to 3, and setData looks fragments up at the same indexes.
     */
    public static final int ORDER_TAB_STORE = 0;
    public static final int ORDER_TAB_REGISTER = 1;
    public static final int ORDER_TAB_CLINIC = 2;
    public static final int ORDER_TAB_SCAN = 3;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections.
     */
    private HomeOrderPagerAdapter homeOrderPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    /**
     * Shared by every loader; each show first checks isShow, so it is never shown twice over.
     */
    private DrugLoadingDialog loadingDialog;

    /**
     * Starts on the store tab, is overwritten by getIntentDate in initData and by each tab
     * selection, and is read by onResume to pick the list to reload.
     */
    private int curTab = ORDER_TAB_STORE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_order);
        // The order matters: initData and initEvent use the views that initView looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView()
    {
        mViewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData()
    {
        getIntentDate();

        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(), new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_orderlist_title));

        homeOrderPagerAdapter = new HomeOrderPagerAdapter(getSupportFragmentManager(), this);

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(homeOrderPagerAdapter);
        // A limit of the page count minus one keeps every page other than the current one alive,
        // so all tab fragments stay attached while the user moves between tabs.
        mViewPager.setOffscreenPageLimit(homeOrderPagerAdapter.getCount() - 1);
        tabLayout.setupWithViewPager(mViewPager);

        // Each tab gets an inflated custom view carrying the title the adapter gave it; the first
        // tab hides its divider, so dividers appear only between tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_tab_layout, tabLayout, false);
            TextView title = (TextView) layout.findViewById(R.id.tab_title);
            title.setText(tabItem.getText());
            if (i == 0)
            {
                layout.findViewById(R.id.tab_divider).setVisibility(View.GONE);
            }
            tabItem.setCustomView(layout);
        }
    }

    private void getIntentDate()
    {
        Intent intent = getIntent();
        // Without the extra, the screen falls back to the store tab.
        curTab = intent.getIntExtra("curTab", ORDER_TAB_STORE);
    }

    @Override
    protected void initEvent()
    {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Each selection loads page 1 through the short overloads, which show the loading
                // dialog; the store tab passes order type "1" and status "0" as path segments.
                switch (tab.getPosition())
                {
                    case 0:
                        curTab = ORDER_TAB_STORE;
                        loadOrderStoreList(false, 1, "1", "0");
                        break;
                    case 1:
                        curTab = ORDER_TAB_REGISTER;
                        loadOrderRegList(false, 1);
                        break;
                    case 2:
                        curTab = ORDER_TAB_CLINIC;
                        loadOrderClinicList(false, 1);
                        break;
                    case 3:
                        curTab = ORDER_TAB_SCAN;
                        loadOrderScanList(false, 1);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        if (mViewPager != null)
        {
            // The casts assume positions 0 to 3 hold the store, register, clinic and scan
            // fragments in that order, the same mapping setData relies on.
            OrderStoreFragment orderStoreFragment = (OrderStoreFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 0);
            OrderRegisterFragment orderRegisterFragment = (OrderRegisterFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
            OrderClinicPaymentFragment orderClinicFragment = (OrderClinicPaymentFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
            OrderScanFragment orderScanFragment = (OrderScanFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 3);

            // Each fragment's current hint is passed back into setUserVisibleHint, so whatever the
            // fragment does in that setter runs once more after it is fetched here.
            orderStoreFragment.setUserVisibleHint(orderStoreFragment.getUserVisibleHint());
            orderRegisterFragment.setUserVisibleHint(orderRegisterFragment.getUserVisibleHint());
            orderClinicFragment.setUserVisibleHint(orderClinicFragment.getUserVisibleHint());
            orderScanFragment.setUserVisibleHint(orderScanFragment.getUserVisibleHint());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads page 1 of the remembered tab each time the screen resumes; register, clinic and
        // scan pass false, so no dialog appears, while the store tab goes through the
        // four-argument overload and does show it.
        switch (curTab)
        {
            case 0:
                loadOrderStoreList(false, 1, "1", "0");
                break;
            case 1:
                loadOrderRegList(false, 1, false);
                break;
            case 2:
                loadOrderClinicList(false, 1, false);
                break;
            case 3:
                loadOrderScanList(false, 1, false);
                break;
        }
    }

    /**
     * Retrofit endpoints, each taking the page number as a string path segment and delivering the
     * page asynchronously through an NCallback typed with that endpoint's entity; getList is
     * called against the store URL, the other three against the base URL.
     */
    public interface FetchUnify
    {
        @POST("/trade/orders/v1.3.2/list/{ordertype}/{orderstatus}/{pageno}.do")
        public void getList(@Path("ordertype") String ordertype, @Path("orderstatus") String orderstatus, @Path("pageno") String pageString, NCallback<PaginationEntity<OrderResponseData>> call);

        @POST("/register/v1.0/getPageList/{pageno}.do")
        public void loadDataOrderReg(@Path("pageno") String pageno, NCallback<PaginationEntity<HisRegisterEntity>> call);

        @POST("/balanceinfo/v1.0/getPageList/{pageno}.do")
        public void loadDataOrderClinic(@Path("pageno") String pageno, NCallback<PaginationEntity<HisBalanceInfoEntity>> call);

        @POST("/scan/medicine/v1.0/getPageList/{pageno}.do")
        public void loadDataOrderScan(@Path("pageno") String pageno, NCallback<PaginationEntity<MedStoreOrderEntity>> call);
    }

    public enum OrderType
    {
        register, clinic, store, fee, scan
    }

    /**
     * Routes a loaded page, or null for a failed or unsent load, to the fragment at the type's
     * pager position, passing is_add_to_last through unchanged. After onDestroy has cleared
     * mViewPager it returns at once, so a response that lands late is dropped.
     */
    public <T> void setData(T data, boolean is_add_to_last, OrderType OrderType)
    {
        if (mViewPager == null)
        {
            return;
        }
        switch (OrderType)
        {
            case register:
                ((OrderRegisterFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1)).setData(data, is_add_to_last);
                break;
            case clinic:
                ((OrderClinicPaymentFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2)).setData(data, is_add_to_last);
                break;
            case scan:
                ((OrderScanFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 3)).setData(data, is_add_to_last);
                break;
            case store:
                ((OrderStoreFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 0)).setData(data, is_add_to_last);
                break;
        }
    }

    public void loadOrderFeeList()
    {
        loadOrderFeeList(true);
    }

    /**
     * The short overloads pass true for showLoadingDialog, so any load started through them shows
     * the shared dialog.
     */
    public void loadOrderRegList(boolean is_add_to_last, int swipItemPosition)
    {
        loadOrderRegList(is_add_to_last, swipItemPosition, true);
    }

    public void loadOrderClinicList(boolean is_add_to_last, int pageno)
    {
        loadOrderClinicList(is_add_to_last, pageno, true);
    }

    public void loadOrderScanList(boolean is_add_to_last, int pageNo)
    {
        loadOrderScanList(is_add_to_last, pageNo, true);
    }

    public void loadOrderStoreList(boolean is_add_to_last, int pageNo, String orderType, String orderStatus)
    {
        loadOrderStoreList(is_add_to_last, pageNo, orderType, orderStatus, true);
    }

    public void loadOrderFeeList(final boolean is_add_to_last)
    {
        // TODO: 医疗费订单   loadOrderFeeList
    }

    public void loadOrderRegList(final boolean is_add_to_last, int swipItemPosition, boolean showLoadingDialog)
    {
        // 挂号订单     loadOrderRegList 调用网络请求获取挂号列表
        FetchUnify iFetchList = createOrderFetch(is_add_to_last, OrderType.register, showLoadingDialog);
        // When the client is null, createOrderFetch has already sent null data to the fragment, so
        // nothing more is done here.
        if (iFetchList != null)
        {
            // The page sent is 1 for a refresh, or the given position plus one when appending;
            // e.g. swipItemPosition 2 with is_add_to_last true requests "3". The empty anonymous
            // TypeReference subclass keeps the generic page type for Jackson to deserialise into.
            iFetchList.loadDataOrderReg(String.valueOf(is_add_to_last ? 1 + swipItemPosition : 1), new OrderListCallback<HisRegisterEntity>(new TypeReference<PaginationEntity<HisRegisterEntity>>()
            {
            }, is_add_to_last, OrderType.register, showLoadingDialog));
        }
    }

    public void loadOrderClinicList(final boolean is_add_to_last, int pageNo, boolean showLoadingDialog)
    {
        // 缴费订单     loadOrderClinicList
        FetchUnify iFetchList = createOrderFetch(is_add_to_last, OrderType.clinic, showLoadingDialog);
        if (iFetchList != null)
        {
            // Same paging rule as the register list: pageNo 4 appended requests "5", and a refresh
            // always requests "1".
            iFetchList.loadDataOrderClinic(String.valueOf(is_add_to_last ? 1 + pageNo : 1), new OrderListCallback<HisBalanceInfoEntity>(new TypeReference<PaginationEntity<HisBalanceInfoEntity>>()
            {
            }, is_add_to_last, OrderType.clinic, showLoadingDialog));
        }
    }

    public void loadOrderScanList(final boolean is_add_to_last, int pageNo, boolean showLoadingDialog)
    {
        // 取药柜订单    loadOrderScanList
        FetchUnify iFetchList = createOrderFetch(is_add_to_last, OrderType.scan, showLoadingDialog);
        if (iFetchList != null)
        {
            // Same paging rule again; the scan page is typed as MedStoreOrderEntity.
            iFetchList.loadDataOrderScan(String.valueOf(is_add_to_last ? 1 + pageNo : 1), new OrderListCallback<MedStoreOrderEntity>(new TypeReference<PaginationEntity<MedStoreOrderEntity>>()
            {
            }, is_add_to_last, OrderType.scan, showLoadingDialog));
        }
    }

    /**
     * The first steps of the store loader for the other tabs, whose lists are on the base URL:
     * the client with the stored session, or a null result to the tab when it cannot be built;
     * then the shared loading dialog when asked for.
     */
    private FetchUnify createOrderFetch(boolean is_add_to_last, OrderType orderType, boolean showLoadingDialog)
    {
        // Each call builds a new client with a PersistentCookieStore attached, so every request
        // goes out with that store's cookies.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FetchUnify iFetchList = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), FetchUnify.class).setCookie(cookieStore).create();
        if (iFetchList == null)
        {
            // The fragment receives null, the same signal a failed request sends; no dialog is
            // shown in this case.
            setData(null, is_add_to_last, orderType);
        }
        else if (showLoadingDialog && loadingDialog != null && !loadingDialog.isShow())
        {
            loadingDialog.showLoading(null);
        }
        return iFetchList;
    }

    /**
     * The store loader's callback for the other tabs: a page goes to the tab's fragment, a
     * failure gives it null, and a call that showed the dialog hides it.
     */
    private class OrderListCallback<T> extends NCallback<PaginationEntity<T>>
    {
        /**
         * Captured per request, so the response reaches the right tab with the right append flag
         * and hides the dialog only when this request showed it.
         */
        private final boolean is_add_to_last;
        private final OrderType orderType;
        private final boolean showLoadingDialog;

        OrderListCallback(TypeReference<PaginationEntity<T>> type, boolean is_add_to_last, OrderType orderType, boolean showLoadingDialog)
        {
            super(OrderManagementActivity.this, type);
            this.is_add_to_last = is_add_to_last;
            this.orderType = orderType;
            this.showLoadingDialog = showLoadingDialog;
        }

        @Override
        public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<T> response)
        {
            // A null body on success leaves the fragment untouched; only the dialog is hidden.
            if (response != null)
            {
                setData(response, is_add_to_last, orderType);
            }
            hideOrderLoading(showLoadingDialog);
        }

        @Override
        public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable)
        {
            LogUtil.e(OrderManagementActivity.class, message);
            // A failure always reaches the fragment as null data, after the message is logged.
            setData(null, is_add_to_last, orderType);
            hideOrderLoading(showLoadingDialog);
        }
    }

    private void hideOrderLoading(boolean showLoadingDialog)
    {
        // Gated on the request's own flag, so a quiet reload from onResume never closes a dialog
        // that another request still in flight has shown.
        if (showLoadingDialog && loadingDialog != null && loadingDialog.isShow())
        {
            loadingDialog.hideLoading();
        }
    }

    public void loadOrderStoreList(final boolean is_add_to_last, int pageNo, String orderType, String orderStatus, boolean showLoadingDialog)
    {
        // Same page rule as the other tabs: 1, or pageNo plus one when appending; e.g. pageNo 1
        // appended requests "2".
        int pageNum = 1;
        if (is_add_to_last)
        {
            pageNum = pageNum + pageNo;
        }


        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // Unlike the other tabs, the store list is fetched from the store host URL, which is why
        // it builds its own client rather than going through createOrderFetch.
        NRestAdapter<FetchUnify> nRestAdapter = new NRestAdapter<>(this, HttpHelper.loadStoreHttpUrl(this), FetchUnify.class);
        FetchUnify iFetchList = nRestAdapter.setCookie(cookieStore).create();
        if (iFetchList == null)
        {
            setData(null, is_add_to_last, OrderType.store);
            return;
        }

        if (showLoadingDialog && loadingDialog != null)
        {
            if (!loadingDialog.isShow())
            {
                loadingDialog.showLoading(null);
            }
        }

        // A final copy of the parameter for the anonymous callback to read.
        final boolean finalShowLoadingDialog = showLoadingDialog;
        iFetchList.getList(orderType, orderStatus, String.valueOf(pageNum), new NCallback<PaginationEntity<OrderResponseData>>(this,
            new TypeReference<PaginationEntity<OrderResponseData>>()
            {
            })
        {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<OrderResponseData> response)
            {
                // As with the other tabs, a null body on success leaves the fragment as it was and
                // only the dialog is hidden.
                if (response != null)
                {
                    setData(response, is_add_to_last, OrderType.store);
                }

                if (finalShowLoadingDialog && loadingDialog != null)
                {
                    if (loadingDialog.isShow()) loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable)
            {
                LogUtil.e(OrderManagementActivity.class, message);
                setData(null, is_add_to_last, OrderType.store);

                if (finalShowLoadingDialog && loadingDialog != null)
                {
                    if (loadingDialog.isShow()) loadingDialog.hideLoading();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewPager != null)
        {
            // Clearing the views and nulling the pager makes setData return early for any response
            // that arrives after the screen is gone.
            mViewPager.removeAllViews();
            mViewPager = null;
        }

        if (tabLayout != null)
        {
            tabLayout.removeAllTabs();
            tabLayout = null;
        }
    }
}
