/*
 * Shows the paged list of clinic payment orders with pull-to-refresh, load-more and an empty view
 * whose labels depend on login state. The fragment fetches nothing itself: swipe gestures call
 * loadOrderClinicList on the hosting OrderManagementActivity, and results come in through
 * setData(data, hasMore). mlist is the list handed to the adapter and is cleared or appended in
 * place, while currentPage keeps the page number of the last result. setUserVisibleHint and
 * setLogout redraw the same empty-view states without new data, and onDestroy drops all view
 * references.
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
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.home.adapter.HomeOrderClinicListAdapter;
import com.neusoft.gopayyt.paycost.clinic.data.HisBalanceInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：订单管理,就医缴费订单列表
 */
public class OrderClinicPaymentFragment extends SiFragment {

    private boolean isRequested = false;
    private View mView;      // 主视图
    private SwipeToLoadLayout swipeLoadView;
    private RecyclerView recyclerView; // 列表视图
    private LinearLayoutManager linearLayoutManager;
    private HomeOrderClinicListAdapter orderClinicListAdapter;
    private RelativeLayout emptyView;
    private TextView emptyLoginLabel;
    private TextView emptyLabel;
    private TextView emptyNetLabel;
    private Button emptyLoginButton;
    /**
     * Holds the host activity, captured in initView and used to build the layout manager and the
     * adapter.
     */
    private Context mActivity;
    /**
     * Holds the page number of the latest result, sent with each load-more request; a refresh
     * always asks for page 1.
     */
    private int currentPage = 1;
    /**
     * The adapter's backing list. It is null before initView and after onDestroy, which the
     * visibility and logout handlers check before touching it.
     */
    private List<HisBalanceInfoEntity> mlist;//数据

    public OrderClinicPaymentFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once. Later calls return the cached view, so list
        // contents and listeners survive a rebuild of the fragment's view.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_home_order_clinic, container, false);
            // 初始化布局
            initView();
            // 初始化数据
            initData();
            // 初始化事件
            initEvent();
        }
        //缓存的mView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个mView已经有parent的错误。
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (null != parent) {
            parent.removeView(mView);
        }
        return mView;
    }

    protected void initView() {
        swipeLoadView = (SwipeToLoadLayout) mView.findViewById(R.id.swipeLoadView);
        // The RecyclerView carries the id swipe_target, the id SwipeToLoadLayout uses for its
        // content view.
        recyclerView = (RecyclerView) mView.findViewById(R.id.swipe_target);
        emptyView = (RelativeLayout) mView.findViewById(R.id.emptyView);
        emptyLoginLabel = (TextView) mView.findViewById(R.id.emptyLoginLabel);
        emptyLabel = (TextView) mView.findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) mView.findViewById(R.id.emptyNetLabel);
        emptyLoginButton = (Button) mView.findViewById(R.id.emptyLoginButton);
        mActivity = OrderClinicPaymentFragment.this.getActivity();
        linearLayoutManager = new LinearLayoutManager(mActivity);
        // mlist must exist before the adapter is built, because the adapter is handed this list
        // and is notified after each change to it.
        mlist = new ArrayList<>();
        orderClinicListAdapter = new HomeOrderClinicListAdapter(mActivity, mlist);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(orderClinicListAdapter);
        recyclerView.setHasFixedSize(false);
        // Both gestures start enabled. The logged-out paths in setData, setUserVisibleHint and
        // setLogout switch them off.
        swipeLoadView.setLoadMoreEnabled(true);
        swipeLoadView.setRefreshEnabled(true);
    }

    protected void initData() {
    }

    protected void initEvent() {
        // Refresh asks the activity for page 1 with false as the first argument. Load-more asks
        // with true and the stored currentPage.
        swipeLoadView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                ((OrderManagementActivity) getActivity()).loadOrderClinicList(false, 1);
            }
        });

        swipeLoadView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                ((OrderManagementActivity) getActivity()).loadOrderClinicList(true, currentPage);
            }
        });

        emptyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the login flow. The list is refilled the next time setData runs
                // while logged in.
                LoginModel.Instance(getActivity()).startLoginActivity();
            }
        });
    }

    /**
     * Applies one result from the host activity. When hasMore is true the rows are appended, as
     * for a load-more reply; when false they replace the list, as for a refresh. data is cast
     * unchecked, so a value that is not a PaginationEntity fails with ClassCastException here.
     */
    public <T> void setData(T data, boolean hasMore) {
        isRequested = false;
        if (LoginModel.hasLogin()) {
            if (null != data) {
                PaginationEntity<HisBalanceInfoEntity> loginEntity = (PaginationEntity<HisBalanceInfoEntity>) data;
                if (!hasMore) {
                    mlist.clear();
                }
                if (null != loginEntity) {
                    // Keeps the server's page number. For example, after a reply for page 3, the
                    // next load-more sends 3.
                    currentPage = loginEntity.getPageNo();
                    // getList must not return null, because addAll throws on a null collection.
                    mlist.addAll(loginEntity.getList());
                }
                // When logged in, the login prompt is hidden and the plain empty label is
                // prepared. The empty view itself appears only while mlist has no rows.
                if (null != emptyLoginButton) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if (null != emptyLoginLabel) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if (null != emptyLabel) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if (null != emptyNetLabel) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if (null != emptyView) {
                    if (mlist.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
                if (null != orderClinicListAdapter) {
                    orderClinicListAdapter.notifyDataSetChanged();
                }
            } else {
                // With a null result, the rows already held are kept and only the empty-view state
                // is refreshed.
                if (null != emptyLoginButton) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if (null != emptyLoginLabel) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if (null != emptyLabel) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if (null != emptyNetLabel) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if (null != emptyView) {
                    if (mlist.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            // Both gestures are enabled again after any logged-in reply, which undoes the
            // logged-out state.
            if (null != swipeLoadView) {
                swipeLoadView.setRefreshEnabled(true);
                swipeLoadView.setLoadMoreEnabled(true);
            }
        } else {
            // When logged out, data is ignored. The rows are removed, the login prompt is shown
            // and both gestures are disabled.
            mlist.clear();
            if (null != orderClinicListAdapter) {
                orderClinicListAdapter.notifyDataSetChanged();
            }
            if (null != emptyLoginButton) {
                emptyLoginButton.setVisibility(View.VISIBLE);
            }
            if (null != emptyLoginLabel) {
                emptyLoginLabel.setVisibility(View.VISIBLE);
            }
            if (null != emptyLabel) {
                emptyLabel.setVisibility(View.GONE);
            }
            if (null != emptyNetLabel) {
                emptyNetLabel.setVisibility(View.GONE);
            }
            if (null != swipeLoadView) {
                swipeLoadView.setRefreshEnabled(false);
                swipeLoadView.setLoadMoreEnabled(false);
            }
            if (null != emptyView) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // Stops only the animation that matches the reply: a load-more reply ends the loading-more
        // footer, and a refresh reply ends the refresh header.
        if (null != swipeLoadView) {
            if (hasMore) {
                swipeLoadView.setLoadingMore(false);
            } else {
                swipeLoadView.setRefreshing(false);
            }
        }
    }

    @Override
    public <T> void setData(T data) {
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before initView or after onDestroy, when mlist is null, and then
        // nothing is touched.
        if (null == mlist) {
            return;
        }
        //可见时按登录状态刷新空视图
        if (isVisibleToUser) {
            // On becoming visible, the empty view is redrawn for the current login state without
            // fetching. When logged out, rows are cleared and gestures disabled, as in setData.
            if (LoginModel.hasLogin()) {
                if (null != emptyLoginButton) {
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if (null != emptyLoginLabel) {
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if (null != emptyLabel) {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if (null != emptyNetLabel) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if (null != emptyView) {
                    if (mlist.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } else {
                mlist.clear();
                if (null != orderClinicListAdapter) {
                    orderClinicListAdapter.notifyDataSetChanged();
                }
                if (null != emptyLoginButton) {
                    emptyLoginButton.setVisibility(View.VISIBLE);
                }
                if (null != emptyLoginLabel) {
                    emptyLoginLabel.setVisibility(View.VISIBLE);
                }
                if (null != emptyLabel) {
                    emptyLabel.setVisibility(View.GONE);
                }
                if (null != emptyNetLabel) {
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if (null != swipeLoadView) {
                    swipeLoadView.setRefreshEnabled(false);
                    swipeLoadView.setLoadMoreEnabled(false);
                }
                if (null != emptyView) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            // Any running refresh or load-more animation is stopped whenever the tab becomes
            // visible.
            if (null != swipeLoadView) {
                swipeLoadView.setRefreshing(false);
                swipeLoadView.setLoadingMore(false);
            }
        }
    }

    /**
     * 注销后，页面反映
     */
    public void setLogout() {
        // Does nothing until the view has been created, or after onDestroy has set mlist to null.
        if (null == mView) {
            return;
        }
        if (null == mlist) {
            return;
        }
        // Shows the login prompt and disables both gestures, then empties the list and redraws the
        // adapter.
        if (null != emptyLoginButton) {
            emptyLoginButton.setVisibility(View.VISIBLE);
        }
        if (null != emptyLoginLabel) {
            emptyLoginLabel.setVisibility(View.VISIBLE);
        }
        if (null != emptyLabel) {
            emptyLabel.setVisibility(View.GONE);
        }
        if (null != emptyNetLabel) {
            emptyNetLabel.setVisibility(View.GONE);
        }
        if (null != emptyView) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (null != swipeLoadView) {
            swipeLoadView.setRefreshEnabled(false);
            swipeLoadView.setLoadMoreEnabled(false);
            swipeLoadView.setRefreshing(false);
        }
        mlist.clear();
        if (null != orderClinicListAdapter) {
            orderClinicListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the references to the views, layout manager, adapter and list. Because mlist ends
        // up null, later calls to setUserVisibleHint and setLogout return early.
        if (null != swipeLoadView) {
            swipeLoadView = null;
        }
        if (null != recyclerView) {
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        if (null != emptyView) {
            emptyView.removeAllViews();
            emptyView = null;
        }
        if (null != emptyLoginLabel) {
            emptyLoginLabel = null;
        }
        if (null != emptyLabel) {
            emptyLabel.setCompoundDrawables(null, null, null, null);// 释放图片资源
            emptyLabel = null;
        }
        if (null != emptyNetLabel) {
            emptyNetLabel = null;
        }
        if (null != emptyLoginButton) {
            emptyLoginButton = null;
        }
        if (null != linearLayoutManager) {
            linearLayoutManager = null;
        }
        if (null != orderClinicListAdapter) {
            orderClinicListAdapter = null;
        }
        if (null != mlist) {
            mlist.clear();
            mlist = null;
        }
        super.onDestroy();
        // Requests a garbage collection after super.onDestroy; the runtime may ignore the request.
        System.gc();
    }
}
