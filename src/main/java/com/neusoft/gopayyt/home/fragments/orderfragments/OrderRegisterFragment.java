/*
 * Shows the user's registration records as a paged list with pull-to-refresh and load-more, but
 * never fetches data itself: both swipe gestures call loadOrderRegList on the hosting
 * OrderManagementActivity, and pages come back in through setData(data, isLoadMore). Login state
 * decides which labels inside the empty view are shown and whether swiping is allowed, and
 * setData, setUserVisibleHint and setLogout each apply that state. The root view is cached, so the
 * views, adapter and listeners are built only once per fragment instance. setData,
 * setUserVisibleHint and setLogout all change the shared record list in place.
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
import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragment;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.home.adapter.HomeOrderRegisterListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂号
 */
public class OrderRegisterFragment extends SiFragment {
    private boolean isRequested = false;
    /**
     * 下拉刷新
     */
    private SwipeToLoadLayout swipeLoadView;

    private RecyclerView recyclerView;
    /**
     * 挂号的ListAdapter
     */
    private HomeOrderRegisterListAdapter orderRegisterListAdapter;
    /**
     * 挂号记录的数据集合
     */
    private List<HisRegisterEntity> mlist;
    private Context mActivity;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page number copied from the last page received. Load-more sends it to the host unchanged, so
     * the host gets the pageNo of the last result rather than pageNo+1. Refresh always asks for 1,
     * and this field only changes when data arrives.
     */
    private int currentPage=1;
    /**
     * Cached root view, reused by later onCreateView calls. setLogout also uses it to tell whether
     * the views exist yet, and onDestroy does not clear it.
     */
    private View mView;
    // 界面中空的View
    private RelativeLayout emptyView;
    // emptyView中显示的相关用户内容
    private TextView emptyLoginLabel;
    private TextView emptyLabel;
    private TextView emptyNetLabel;
    private Button emptyLoginButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Runs only on first creation. initView must come before initEvent, because initEvent
        // attaches listeners to swipeLoadView and emptyLoginButton, which initView looks up.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_home_order_reg, container, false);
            initView();
            initData();
            initEvent();
        }

        // 缓存的rootView需要判断是否已经被加过parent
        ViewGroup parent = (ViewGroup) mView.getParent();
        // A view that already has a parent cannot be added to another one, so the cached view is
        // detached from its old container before it is returned again.
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }
    @Override
    protected void initView() {
        swipeLoadView = (SwipeToLoadLayout) mView.findViewById(R.id.swipeLoadView);
        recyclerView = (RecyclerView) mView.findViewById(R.id.swipe_target);
        emptyView = (RelativeLayout)mView.findViewById(R.id.emptyView);
        emptyLoginLabel = (TextView) mView.findViewById(R.id.emptyLoginLabel);
        emptyLabel = (TextView) mView.findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) mView.findViewById(R.id.emptyNetLabel);
        emptyLoginButton = (Button) mView.findViewById(R.id.emptyLoginButton);

        // Taken from getActivity(), so the adapter and layout manager can only be built while the
        // fragment is attached.
        mActivity = getActivity();
        linearLayoutManager=new LinearLayoutManager(mActivity);
        // The adapter holds this same list object. All later updates change it in place and call
        // notifyDataSetChanged instead of replacing it, so the adapter keeps seeing the current
        // records.
        mlist = new ArrayList<>();
        orderRegisterListAdapter = new HomeOrderRegisterListAdapter(mActivity,mlist);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(orderRegisterListAdapter);
        recyclerView.setHasFixedSize(false);
        swipeLoadView.setLoadMoreEnabled(true);
        swipeLoadView.setRefreshEnabled(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        swipeLoadView.setOnRefreshListener(new OnRefreshListener() {
            // Asks the host for page 1 as a non-load-more request, so setData will clear the list.
            // The cast throws ClassCastException if the host is any other activity.
            @Override
            public void onRefresh() {
                ((OrderManagementActivity)getActivity()).loadOrderRegList(false,1);
            }
        });
        swipeLoadView.setOnLoadMoreListener(new OnLoadMoreListener() {
            // Reuses currentPage. The host's matching setData call appends to the list instead of
            // replacing it.
            @Override
            public void onLoadMore() {
                ((OrderManagementActivity)getActivity()).loadOrderRegList(true,currentPage);
            }
        });
        emptyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen through the LoginModel singleton. This button is shown
                // only when no user is logged in.
                LoginModel.Instance(getActivity()).startLoginActivity();
            }
        });
    }

    /**
     * The one-argument form does nothing; list updates come in through the two-argument overload
     * below.
     */
    @Override
    public <T> void setData(T data) {

    }

    /**
     * Three outcomes. If logged in with data, a refresh clears the list and then appends, while a
     * load-more only appends: with 10 items shown, a load-more page of 10 gives 20, and a refresh
     * page of 10 gives 10. If logged in with null data, the list is left as it is. If logged out,
     * the list is emptied and swiping is turned off.
     */
    public <T> void setData(T data,boolean isLoadMore) {
        isRequested = false;
        if (LoginModel.hasLogin()){//如果登录了
            if(emptyLoginButton != null){
                emptyLoginButton.setVisibility(View.GONE);
            }
            if(emptyLoginLabel != null){
                emptyLoginLabel.setVisibility(View.GONE);
            }
            if(emptyLabel != null){
                emptyLabel.setVisibility(View.VISIBLE);
            }
            if(emptyNetLabel != null){
                emptyNetLabel.setVisibility(View.GONE);
            }
            if(data != null){
                // The cast requires a PaginationEntity; any other type throws ClassCastException.
                PaginationEntity entity = (PaginationEntity)data;
                if(!isLoadMore){//如果是下拉刷新
                    mlist.clear();
                }
                if (entity != null) {
                    currentPage = entity.getPageNo();
                    mlist.addAll(entity.getList());
                }
                if(emptyView != null){
                    if (mlist.isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                }
                if(orderRegisterListAdapter != null){
                    orderRegisterListAdapter.notifyDataSetChanged();
                }
            }else{
                if(emptyLoginButton != null){
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if(emptyLoginLabel != null){
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if(emptyLabel != null){
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if(emptyNetLabel != null){
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if(emptyView != null){
                    if (mlist.isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            // Turns both gestures back on, since the logged-out branch here or elsewhere may have
            // turned them off.
            if (swipeLoadView != null) {
                swipeLoadView.setRefreshEnabled(true);
                swipeLoadView.setLoadMoreEnabled(true);
            }
        }else{//如果未登录
            if(emptyLoginButton != null){
                emptyLoginButton.setVisibility(View.VISIBLE);
            }
            if(emptyLoginLabel != null){
                emptyLoginLabel.setVisibility(View.VISIBLE);
            }
            if(emptyLabel != null){
                emptyLabel.setVisibility(View.GONE);
            }
            if(emptyNetLabel != null){
                emptyNetLabel.setVisibility(View.GONE);
            }
            // Logged-out users see no records, so the cached list is dropped and the adapter is
            // refreshed.
            mlist.clear();
            if(orderRegisterListAdapter != null){
                orderRegisterListAdapter.notifyDataSetChanged();
            }
            if(swipeLoadView != null){
                swipeLoadView.setRefreshEnabled(false);
                swipeLoadView.setLoadMoreEnabled(false);
            }
            if(emptyView != null){
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // Stops only the indicator for the gesture that caused this call: load-more or refresh.
        if(swipeLoadView != null){
            if(isLoadMore){
                swipeLoadView.setLoadingMore(false);
            }else{
                swipeLoadView.setRefreshing(false);
            }
        }
    }

    /**
     * 当fragment显示状态发生改变时调用
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager can call this before onCreateView has run. mlist is still null then, because
        // initView creates it, and it is null again after onDestroy.
        if(mlist == null){
            return;
        }
        // Each time the tab becomes visible, the empty view is synced to the current login state.
        // In the logged-in branch, turning swiping back on is left to setData.
        if(isVisibleToUser){//如果正在显示
            if (LoginModel.hasLogin()) {//如果登录了
                if(emptyLoginButton != null){
                    emptyLoginButton.setVisibility(View.GONE);
                }
                if(emptyLoginLabel != null){
                    emptyLoginLabel.setVisibility(View.GONE);
                }
                if(emptyLabel != null){
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                if(emptyNetLabel != null){
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if(emptyView != null){
                    if (mlist.isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }else{//如果没登录
                if(emptyLoginButton != null){
                    emptyLoginButton.setVisibility(View.VISIBLE);
                }
                if(emptyLoginLabel != null){
                    emptyLoginLabel.setVisibility(View.VISIBLE);
                }
                if(emptyLabel != null){
                    emptyLabel.setVisibility(View.GONE);
                }
                if(emptyNetLabel != null){
                    emptyNetLabel.setVisibility(View.GONE);
                }
                mlist.clear();
                if(orderRegisterListAdapter != null){
                    orderRegisterListAdapter.notifyDataSetChanged();
                }
                if(swipeLoadView != null){
                    swipeLoadView.setRefreshEnabled(false);
                    swipeLoadView.setLoadMoreEnabled(false);
                }
                if(emptyView != null){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            // Both indicators are stopped, because either one may still be running when the tab is
            // shown.
            if(swipeLoadView != null){
                swipeLoadView.setRefreshing(false);
                swipeLoadView.setLoadingMore(false);
            }
        }
    }

    /**
     * 退出登录
     */
    public void setLogout(){
        // Does nothing until the view has been built. After onDestroy, mView is still set but
        // mlist is null, so the inner check makes this a no-op.
        if( mView != null){
            if(mlist != null){
                if(emptyLoginButton != null){
                    emptyLoginButton.setVisibility(View.VISIBLE);
                }
                if(emptyLoginLabel != null){
                    emptyLoginLabel.setVisibility(View.VISIBLE);
                }
                if(emptyLabel != null){
                    emptyLabel.setVisibility(View.GONE);
                }
                if(emptyNetLabel != null){
                    emptyNetLabel.setVisibility(View.GONE);
                }
                if(emptyView != null){
                    emptyView.setVisibility(View.VISIBLE);
                }
                if(swipeLoadView != null){
                    swipeLoadView.setRefreshEnabled(false);
                    swipeLoadView.setLoadMoreEnabled(false);
                    // Only the refresh indicator is stopped here. Load-more is already disabled by
                    // the line above.
                    swipeLoadView.setRefreshing(false);
                }
                mlist.clear();
                if(orderRegisterListAdapter != null){
                    orderRegisterListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops references to views, the adapter and the list so they can be collected. After
        // this, mlist is null, so setUserVisibleHint and setLogout return early.
        if (swipeLoadView != null){
            swipeLoadView = null;
        }
        if(recyclerView != null){
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        if(emptyView != null){
            emptyView.removeAllViews();
            emptyView = null;
        }
        if(emptyLoginLabel != null){
            emptyLoginLabel = null;
        }
        if(emptyLabel != null){
            // Clears the compound drawables on emptyLabel before the reference to it is dropped.
            emptyLabel.setCompoundDrawables(null,null,null,null);
            emptyLabel = null;
        }
        if(emptyNetLabel != null){
            emptyNetLabel = null;
        }
        if(emptyLoginButton != null){
            emptyLoginButton = null;
        }
        if(linearLayoutManager != null){
            linearLayoutManager = null;
        }
        if(orderRegisterListAdapter != null){
            orderRegisterListAdapter = null;
        }
        if(mlist != null){
            mlist.clear();
            mlist = null;
        }
        super.onDestroy();
        // Asks the JVM to run garbage collection; the runtime may ignore the request.
        System.gc();
    }
}
