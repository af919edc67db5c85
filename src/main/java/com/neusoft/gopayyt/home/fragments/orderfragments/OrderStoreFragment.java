/*
 * Shows a paged list of order stores in a RecyclerView wrapped by a SwipeToLoadLayout, plus an
 * empty panel that switches between a login prompt and a no-data label. Pull-to-refresh and
 * load-more do not fetch anything here; they ask OrderManagementActivity.loadOrderStoreList for a
 * page, and the activity hands the result back through setData(t, isLoadMore). setData,
 * setUserVisibleHint and setLogout each rebuild the empty panel and the swipe gestures from
 * LoginModel.hasLogin(). The root view is inflated once and reused, and the shared mlist is the
 * same list the adapter renders.
 */
package com.neusoft.gopayyt.home.fragments.orderfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragment;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.order.data.OrderResponseData;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.home.adapter.HomeOrderStoreListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by OrderManagementActivity, because both swipe listeners cast getActivity() to it
 * and would throw ClassCastException under any other activity.
 */
public class OrderStoreFragment extends SiFragment {

    /**
     * Cached root view, created on the first onCreateView and returned again on later calls;
     * setData also requires it to be non-null before touching the list.
     */
    private View mView;
    /* 滚动控件 */
    private SwipeToLoadLayout swipeLoadView;
    /* 店铺列表控件 */
    private RecyclerView recyclerView;
    /* 布局管理 */
    private LinearLayoutManager linearLayoutManager;
    /* 记录是否发送请求 */
    private boolean isRequested = false;
    /* 店铺列表的Adapter */
    private HomeOrderStoreListAdapter orderStoreListAdapter;
    /* 店铺列表的数据 */
    private List<OrderResponseData> mlist;
    /* 无数据时的缺省界面 */
    private RelativeLayout emptyView;
    /* 提示登录控件 */
    private TextView emptyLoginLabel;
    /**
     * Shown instead of the login prompt when the user is logged in and the list is empty.
     */
    private TextView emptyLabel;
    /**
     * Every path in this class sets it to GONE.
     */
    private TextView emptyNetLabel;
    private Button emptyLoginButton;
    /**
     * Taken from getActivity() in initView and used as the context for the layout manager and the
     * adapter.
     */
    private Context mActivity;
    /**
     * 加载列表时传递的过滤类型
     */
    private String filterType = "0";
    /**
     * 加载列表时传递的订单状态
     */
    private String orderStatus = "0";
    /**
     * 当前页
     */
    private int currentPage = 1;

    /**
     * Inflation and the three init steps run only while mView is null, so listeners are registered
     * once even when the view is recreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_home_order_store, container, false);
            initView();
            initData();
            initEvent();
        }
        // A View can have only one parent, so the cached view is detached from its old container;
        // returning it while still attached would make the framework throw IllegalStateException
        // when adding it again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    /**
     * Must run before initEvent, which sets listeners on swipeLoadView and emptyLoginButton found
     * here.
     */
    @Override
    protected void initView() {
        swipeLoadView = (SwipeToLoadLayout) mView.findViewById(R.id.swipeLoadView);
        recyclerView = (RecyclerView) mView.findViewById(R.id.swipe_target);
        emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
        emptyLoginLabel = (TextView) mView.findViewById(R.id.emptyLoginLabel);
        emptyLabel = (TextView) mView.findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) mView.findViewById(R.id.emptyNetLabel);
        emptyLoginButton = (Button) mView.findViewById(R.id.emptyLoginButton);
        mActivity = getActivity();

        linearLayoutManager = new LinearLayoutManager(mActivity);
        mlist = new ArrayList<OrderResponseData>();
        // The adapter receives mlist itself, so later clear/addAll on mlist followed by
        // notifyDataSetChanged is what refreshes the rows.
        orderStoreListAdapter = new HomeOrderStoreListAdapter(mActivity, mlist);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(orderStoreListAdapter);
        recyclerView.setHasFixedSize(false);

        // Both gestures start enabled; the login checks in setData, setUserVisibleHint and
        // setLogout turn them off or back on later.
        swipeLoadView.setLoadMoreEnabled(true);
        swipeLoadView.setRefreshEnabled(true);
    }

    /**
     * Left empty; the first page only arrives when the activity calls setData.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        //下拉刷新
        swipeLoadView.setOnRefreshListener(new OnRefreshListener() {
            // Refresh always requests page 1 with isLoadMore false, so the answer replaces the
            // list instead of extending it.
            @Override
            public void onRefresh() {
                ((OrderManagementActivity) getActivity()).loadOrderStoreList(false, 1, filterType, orderStatus);
            }
        });
        //上拉加载
        swipeLoadView.setOnLoadMoreListener(new OnLoadMoreListener() {

            // Sends currentPage exactly as stored from the last response's getPageNo(); this class
            // does not add one before the call.
            @Override
            public void onLoadMore() {
                ((OrderManagementActivity) getActivity()).loadOrderStoreList(true, currentPage, filterType, orderStatus);
            }
        });
        //登录
        emptyLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginModel.Instance(getActivity()).startLoginActivity();
            }
        });
    }

    /**
     * Empty override; results are delivered only through the two-argument overload below.
     */
    @Override
    public <T> void setData(T t) {
    }

    /**
     * Activity回调Fragment的方法，t为分页数据
     *
     * @param t          分页数据（PaginationEntity）
     * @param isLoadMore 是否为上拉加载
     */
    public <T> void setData(T t, boolean isLoadMore) {
        isRequested = false;
        // Skipped once the view was never created or onDestroy has run, but the spinner is still
        // stopped below.
        if (mView != null && mlist != null) {
            if (LoginModel.hasLogin()) {
                if (t != null) {
                    // Unchecked cast: t must be a PaginationEntity of OrderResponseData, otherwise
                    // this line throws ClassCastException.
                    PaginationEntity<OrderResponseData> paginationBaseEntity = ((PaginationEntity<OrderResponseData>) t);
                    // Refresh replaces and load-more appends. Example: 10 rows shown, load-more
                    // returns 10 more, giving 20; a refresh then clears them and leaves only the
                    // new page.
                    if (!isLoadMore) {

                        mlist.clear();
                    }
                    // currentPage is overwritten by the page number the response reports, so if it
                    // says page 3, the next load-more sends 3.
                    if (paginationBaseEntity != null) {
                        // 设置当前页码
                        currentPage = paginationBaseEntity.getPageNo();
                        // 加载集合全部填入
                        mlist.addAll(paginationBaseEntity.getList());
                    }

                    // Logged-in empty state: only the no-data label is shown, and the whole panel
                    // is visible only when no rows remain after the merge.
                    if (emptyLoginButton != null)
                        emptyLoginButton.setVisibility(View.GONE);
                    if (emptyLoginLabel != null)
                        emptyLoginLabel.setVisibility(View.GONE);
                    if (emptyLabel != null)
                        emptyLabel.setVisibility(View.VISIBLE);
                    if (emptyNetLabel != null)
                        emptyNetLabel.setVisibility(View.GONE);
                    if (emptyView != null) {
                        if (mlist.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    if (orderStoreListAdapter != null)
                        orderStoreListAdapter.notifyDataSetChanged();
                } else {
                    // A null page leaves mlist and the adapter untouched, so rows from earlier
                    // pages stay on screen and the empty panel shows only if the list was already
                    // empty.
                    if (emptyLoginButton != null)
                        emptyLoginButton.setVisibility(View.GONE);
                    if (emptyLoginLabel != null)
                        emptyLoginLabel.setVisibility(View.GONE);
                    if (emptyLabel != null)
                        emptyLabel.setVisibility(View.VISIBLE);
                    if (emptyNetLabel != null)
                        emptyNetLabel.setVisibility(View.GONE);
                    if (emptyView != null) {
                        if (mlist.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
                // Gestures are turned back on after any logged-in result, undoing the disabled
                // state left by a logout.
                if (swipeLoadView != null) {
                    swipeLoadView.setRefreshEnabled(true);
                    swipeLoadView.setLoadMoreEnabled(true);
                }
            } else {
                // Logged out: rows are dropped, the login prompt replaces the no-data label, and
                // both gestures are disabled so no load can start.
                mlist.clear();
                if (orderStoreListAdapter != null)
                    orderStoreListAdapter.notifyDataSetChanged();
                if (emptyLoginButton != null)
                    emptyLoginButton.setVisibility(View.VISIBLE);
                if (emptyLoginLabel != null)
                    emptyLoginLabel.setVisibility(View.VISIBLE);
                if (emptyLabel != null)
                    emptyLabel.setVisibility(View.GONE);
                if (emptyNetLabel != null)
                    emptyNetLabel.setVisibility(View.GONE);

                if (swipeLoadView != null) {
                    swipeLoadView.setRefreshEnabled(false);
                    swipeLoadView.setLoadMoreEnabled(false);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
        //结束刷新或加载状态
        if (swipeLoadView != null) {
            // Runs outside the login and view checks, so whichever indicator matches the request
            // type always stops while swipeLoadView still exists.
            if (isLoadMore) {
                swipeLoadView.setLoadingMore(false);
            } else {
                swipeLoadView.setRefreshing(false);
            }
        }
    }

    /**
     * 可见时根据登录状态更新缺省界面
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The host can call this before onCreateView has created mlist, hence the early return.
        super.setUserVisibleHint(isVisibleToUser);
        if (mlist == null) {
            return;
        }
        // Only becoming visible updates the UI; being hidden changes nothing.
        if (isVisibleToUser) {
            // Unlike setData, this branch leaves the gesture enablement as it is.
            if (LoginModel.hasLogin()) {
                if (emptyLoginButton != null) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if (emptyLoginLabel != null) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if (emptyLabel != null) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if (emptyNetLabel != null) {
                    emptyNetLabel.setVisibility(View.GONE);
                }

                if (emptyView != null) {
                    if (mlist.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Same logged-out state as in setData: list cleared, login prompt shown, gestures
                // disabled.
                mlist.clear();
                if (orderStoreListAdapter != null)
                    orderStoreListAdapter.notifyDataSetChanged();
                if (emptyLoginButton != null)
                    emptyLoginButton.setVisibility(View.VISIBLE);
                if (emptyLoginLabel != null)
                    emptyLoginLabel.setVisibility(View.VISIBLE);
                if (emptyLabel != null)
                    emptyLabel.setVisibility(View.GONE);
                if (emptyNetLabel != null)
                    emptyNetLabel.setVisibility(View.GONE);

                if (swipeLoadView != null) {
                    swipeLoadView.setRefreshEnabled(false);
                    swipeLoadView.setLoadMoreEnabled(false);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            //结束刷新和加载状态
            if (swipeLoadView != null) {
                // Both indicators are stopped because this method cannot tell which one, if any,
                // was running.
                swipeLoadView.setRefreshing(false);
                swipeLoadView.setLoadingMore(false);
            }
        }
    }

    /**
     * 在Activity用来设置退出系统后无权限的登录状态
     */
    public void setLogout() {
        // Applies the logged-out panel on request from the activity; it stops the refresh
        // indicator but not the load-more one.
        if (mlist != null) {
            if (emptyLoginButton != null)
                emptyLoginButton.setVisibility(View.VISIBLE);
            if (emptyLoginLabel != null)
                emptyLoginLabel.setVisibility(View.VISIBLE);
            if (emptyLabel != null)
                emptyLabel.setVisibility(View.GONE);
            if (emptyNetLabel != null)
                emptyNetLabel.setVisibility(View.GONE);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }

            if (swipeLoadView != null) {
                swipeLoadView.setRefreshEnabled(false);
                swipeLoadView.setLoadMoreEnabled(false);
                swipeLoadView.setRefreshing(false);
            }
            mlist.clear();
            if (orderStoreListAdapter != null)
                orderStoreListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // 释放控件和数据引用
        if (swipeLoadView != null) swipeLoadView = null;
        // Fields are nulled so later calls such as setLogout, setUserVisibleHint and setData find
        // mlist null and skip it, even though mView is kept.
        if (recyclerView != null) {
            // Detaches the row views from the RecyclerView before the reference is dropped.
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        if (emptyView != null) {
            emptyView.removeAllViews();
            emptyView = null;
        }
        if (emptyLoginLabel != null) emptyLoginLabel = null;
        if (emptyLabel != null) {
            // Removes any drawables set on the label's sides before the reference is dropped.
            emptyLabel.setCompoundDrawables(null, null, null, null);
            emptyLabel = null;
        }
        if (emptyNetLabel != null) emptyNetLabel = null;
        if (emptyLoginButton != null) emptyLoginButton = null;
        if (linearLayoutManager != null) linearLayoutManager = null;
        if (orderStoreListAdapter != null) orderStoreListAdapter = null;
        if (mlist != null) {
            mlist.clear();
            mlist = null;
        }
        // The framework's onDestroy runs only after the references are released; System.gc() is
        // only a request that the VM may ignore.
        super.onDestroy();
        System.gc();
    }

}
