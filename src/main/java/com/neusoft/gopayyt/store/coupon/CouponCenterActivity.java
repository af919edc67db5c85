/*
 * Shows the user's coupons in three tabs keyed by the status codes "1", "2" and "3". It fetches
 * each tab's list and the per-status counts from the server. onCreate runs initView, initData and
 * initEvent in that order: views are found first, then the intent may preselect a tab and the tab
 * listener is built, and only then is the listener attached and the first requests sent. Each tab
 * change fetches the list for the status held in couponStatus, and pull-to-refresh reloads both
 * that list and the counts on the tab labels. Callbacks refill the shared couponlist in place.
 */
package com.neusoft.gopayyt.store.coupon;

import android.content.Intent;
import android.os.Bundle;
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
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.coupon.CouponCenterListAdapter;
import com.neusoft.gopayyt.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopayyt.function.coupon.data.StatusRecordNum;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class CouponCenterActivity extends SiActivity{
    /**
     * Status codes sent as the path segment of getCenterList; the initStatus intent extra carries
     * the same numbers as ints.
     */
    public final static String COUPON_STATUS_AVAILABLE = "1";
    public final static String COUPON_STATUS_USED = "2";
    public final static String COUPON_STATUS_EXPIRED = "3";

    private RadioGroup radioGroupCouponList;
    private RelativeLayout emptyView;
    private PullToRefreshListView couponlistListView;
    private ListView realListView;

    /**
     * Currently selected tab: it starts at available, is replaced by getIntentData or the tab
     * listener, and is read by refresh and by the stale-response check.
     */
    private String couponStatus = COUPON_STATUS_AVAILABLE;
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Backing list handed to the adapter in initEvent; it is cleared and refilled in place so the
     * adapter keeps seeing the same instance.
     */
    private List<CouponCodeEntity> couponlist;
    private CouponCenterListAdapter mCouponListAdapter;

    /**
     * Progress dialog shown while a list request is in flight and hidden by either list callback.
     */
    private DrugLoadingDialog loadingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);
    
        initView();
        
        // initData needs the views from initView because getIntentData checks radio buttons on the
        // group.
        initData();
        
        // initEvent comes last so the tab listener is attached only after any preselection, which
        // keeps that preselection from firing a request of its own.
        initEvent();
    }

    @Override
    protected void initView() {
        radioGroupCouponList = (RadioGroup) findViewById(R.id.radioGroupCouponList);
        emptyView = (RelativeLayout)findViewById(R.id.emptyView);
        
        couponlistListView = (PullToRefreshListView)findViewById(R.id.couponlistListView);
        // Only a pull down from the top triggers a refresh.
        couponlistListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        couponlistListView.setScrollingWhileRefreshingEnabled(true);
        // The inner ListView is kept because the empty view is attached to it, not to the
        // pull-to-refresh wrapper.
        realListView = couponlistListView.getRefreshableView();
        
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        //初始化 ActionBar
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        },getResources().getString(R.string.activity_coupon_center_title));

        // Maps the checked radio id to a status code, with an unknown id falling back to
        // available; every change issues a new list request for that status.
        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.radioButtonAvailable:
                    couponStatus = COUPON_STATUS_AVAILABLE;
                    break;
                case R.id.radioButtonUsed:
                    couponStatus = COUPON_STATUS_USED;
                    break;
                case R.id.radioButtonExpired:
                    couponStatus = COUPON_STATUS_EXPIRED;
                    break;
                default:
                    couponStatus = COUPON_STATUS_AVAILABLE;
                    break;
                }
                
                getCouponlist(couponStatus);
            }
        };
        
        couponlist = new ArrayList<CouponCodeEntity>();
        
        // The labels show zero counts until getStatusCount answers.
        formatStatusNum(0,0,0);
    }

    @Override
    protected void initEvent() {
        radioGroupCouponList.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Stays hidden until a response leaves the list empty and setEmptyView hands its
        // visibility to the ListView.
        emptyView.setVisibility(View.GONE);
        
        mCouponListAdapter = new CouponCenterListAdapter(this, couponlist, true);
        couponlistListView.setAdapter(mCouponListAdapter);
        
        couponlistListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新状态数量
                getStatusCount();
                
                //刷新当前 tab
                getCouponlist(couponStatus);
            }
        });
        
        // Initial load: the counts, and the list for the tab chosen by the intent or the default.
        getStatusCount();
        
        getCouponlist(couponStatus);
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        
        // -1 means the extra is absent; any other value becomes couponStatus as its decimal
        // string, e.g. 2 gives "2" and checks the used tab.
        int initStatus = intent.getIntExtra("initStatus", -1);
        if(-1 != initStatus){
            couponStatus = String.valueOf(initStatus);
            switch (initStatus) {
                case 1:
                    RadioButton radioButtonAvailable = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonAvailable);
                    radioButtonAvailable.setChecked(true);
                    break;
                case 2:
                    RadioButton radioButtonUsed = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonUsed);
                    radioButtonUsed.setChecked(true);
                    break;
                case 3:
                    RadioButton radioButtonExpired = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonExpired);
                    radioButtonExpired.setChecked(true);
                    break;
                default:
                    RadioButton radioButtonDefault = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonAvailable);
                    radioButtonDefault.setChecked(true);
                    break;
            }
        }
        
    }
    
    /**
     * Parameter order is available, expired, used, and getStatusCount passes unUsed, expired, used
     * to match. Each count is formatted into its label's string resource, e.g. 4 available puts
     * "4" into the available label.
     */
    private void formatStatusNum(int availableNum, int expiredNum, int usedNum) {
        // Returns quietly if called before initView has found the group.
        if (null == radioGroupCouponList) {
            return;
        }
        
        RadioButton radioButtonAvailable = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonAvailable);
        radioButtonAvailable.setText(String.format(getResources().getString(R.string.activity_coupon_center_available), Integer.toString(availableNum)));
        
        RadioButton radioButtonExpired = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonExpired);
        radioButtonExpired.setText(String.format(getResources().getString(R.string.activity_coupon_center_expired), Integer.toString(expiredNum)));
        
        RadioButton radioButtonUsed = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonUsed);
        radioButtonUsed.setText(String.format(getResources().getString(R.string.activity_coupon_center_used), Integer.toString(usedNum)));
    }
    
    private void getCouponlist(final String couponStatus) {
        /**
         * 初始化 NRestAdapter
         */
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // A new adapter is built for every request, with the cookie store attached so the call
        // carries the stored cookies.
        NRestAdapter nRestAdapter = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                CouponNetOperate.class).setCookie(cookieStore);
        CouponNetOperate mCouponNetOperate = (CouponNetOperate) nRestAdapter.create();
        // When no service can be created, the pull-to-refresh spinner is still stopped so the list
        // does not stay stuck refreshing.
        if (null == mCouponNetOperate) {
            couponlistListView.onRefreshComplete();
            return;
        }
        
        // Skips showing the dialog again when an earlier request already has it up.
        if(null != loadingDialog && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        
        // The parameter couponStatus shadows the field, so the callback captures the status this
        // request was made for and can compare it with the field later.
        mCouponNetOperate.getCenterList(couponStatus, new NCallback<List<CouponCodeEntity>>(CouponCenterActivity.this, 
                new TypeReference<List<CouponCodeEntity>>() {}){
            
            @Override
            public void onSuccess(int statusCode, List<Header> heads, List<CouponCodeEntity> data) {
                // A response for a tab that is no longer selected is ignored.
                if (!couponStatus.equals(CouponCenterActivity.this.couponStatus)) {
                    return;
                }

                // Clearing first means a null or empty response empties the list instead of
                // keeping the previous tab's items.
                couponlist.clear();
                if (null != data) {
                    couponlist.addAll(data);
                }
                
                mCouponListAdapter.notifyDataSetChanged();

                // Once set, the ListView itself shows the empty view whenever the adapter is
                // empty, so setting it once is enough.
                if(couponlist.isEmpty()){
                    realListView.setEmptyView(emptyView);
                }
                
                couponlistListView.onRefreshComplete();
                
                if(null != loadingDialog && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> heads, int errCode, String message, Throwable e) {
                // Only codes from -9 to 9 are shown to the user. For example, errCode 3 with a
                // message shows a toast, while errCode 10 or -10 is only logged.
                if (errCode > -10 && errCode < 10) {
                    if (StrUtil.isNotEmpty(message)) {
                        Toast.makeText(CouponCenterActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                
                LogUtil.e(CouponCenterActivity.class, message);
                
                // Existing items are kept on failure; the empty view is wired up only if nothing
                // has been loaded.
                if(couponlist.isEmpty()){
                    realListView.setEmptyView(emptyView);
                }
                
                couponlistListView.onRefreshComplete();
                
                if(null != loadingDialog && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
         });
    }

    /**
     * Fetches the per-status counts; unlike getCouponlist, it touches neither the loading dialog
     * nor the refresh spinner.
     */
    private void getStatusCount() {
        /**
         * 初始化 NRestAdapter
         */
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter nRestAdapter = new NRestAdapter<>(this,
                HttpHelper.loadBaseHttpUrl(this),
                CouponNetOperate.class).setCookie(cookieStore);
        CouponNetOperate mCouponNetOperate = (CouponNetOperate) nRestAdapter.create();
        if (null == mCouponNetOperate) {
            return;
        }
        
        mCouponNetOperate.getStatusCount(new NCallback<StatusRecordNum>(CouponCenterActivity.this, 
                new TypeReference<StatusRecordNum>() {}){
            
            @Override
            public void onSuccess(int statusCode, List<Header> heads, StatusRecordNum data) {
                // A null body leaves the labels as they were.
                if (null != data) {
                    formatStatusNum(data.getUnUsed(), data.getExpired(), data.getUsed());
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> heads, int errCode, String message, Throwable e) {
                if (errCode > -10 && errCode < 10) {
                    if (StrUtil.isNotEmpty(message)) {
                        Toast.makeText(CouponCenterActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                
                LogUtil.e(CouponCenterActivity.class, message);
            }
         });
    }
    
    public String getCouponStatus() {
        return couponStatus;
    }
}
