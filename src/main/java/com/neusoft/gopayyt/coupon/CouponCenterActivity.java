/*
 * Lists the coupons of one status (available, used or expired), chosen by a radio-button tab, and
 * shows a count for each status in the tab labels. onCreate runs initView, initData and initEvent
 * in that order. initEvent attaches the tab listener, the adapter and the pull-to-refresh
 * listener, then fetches the counts and the list for the current status. Each tab change or pull
 * refresh sends a new request through a REST client built with the persisted cookies. List
 * responses replace the contents of couponlist, which the adapter shares, and are dropped if the
 * tab has changed since the request.
 */
package com.neusoft.gopayyt.coupon;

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

/**
 * 优惠券列表
 */
public class CouponCenterActivity extends SiActivity {

    //优惠券状态
    public static final String COUPON_STATUS_AVAILABLE = "1";           //可用
    /**
     * Status values are sent as the path segment of the list request; getIntentData also builds
     * them from the integer extra with String.valueOf, so 2 becomes "2".
     */
    public static final String COUPON_STATUS_USED = "2";                //已使用
    public static final String COUPON_STATUS_EXPIRED = "3";             //已过期
    //提示
    private DrugLoadingDialog loadingDialog = null;
    /**
     * Pull-to-refresh wrapper; realListView is its inner ListView and is where the empty view is
     * attached.
     */
    private PullToRefreshListView couponlistListView;
    //优惠券列表相关
    private RadioGroup radioGroupCouponList;
    private CouponCenterListAdapter mCouponListAdapter;
    /**
     * This same instance is passed to the adapter in initEvent, so it is cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<CouponCodeEntity> couponlist;
    //无数据提示
    private RelativeLayout emptyView;
    private ListView realListView;
    /**
     * Built in initData but attached only in initEvent, so the setChecked calls made from
     * getIntentData do not start a request.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Status of the selected tab; used as the request argument and to discard list responses for a
     * tab that is no longer selected.
     */
    private String couponStatus = COUPON_STATUS_AVAILABLE;        //优惠券状态，根据状态查询优惠券

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);
        // initView must run first because getIntentData and formatStatusNum read
        // radioGroupCouponList.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        radioGroupCouponList = (RadioGroup) findViewById(R.id.radioGroupCouponList);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        couponlistListView = (PullToRefreshListView) findViewById(R.id.couponlistListView);
        //刷新相关
        couponlistListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        couponlistListView.setScrollingWhileRefreshingEnabled(true);
        realListView = couponlistListView.getRefreshableView();
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_coupon_center_title));
        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonExpired: //过期
                        couponStatus = COUPON_STATUS_EXPIRED;
                        break;
                    case R.id.radioButtonUsed: //已使用
                        couponStatus = COUPON_STATUS_USED;
                        break;
                    case R.id.radioButtonAvailable: //可用
                        couponStatus = COUPON_STATUS_AVAILABLE;
                        break;
                    default:
                        // Any other id, including -1 when the group's check is cleared, falls back
                        // to available.
                        couponStatus = COUPON_STATUS_AVAILABLE;
                        break;
                }
                //切换标签重新加载优惠券
                getCouponlist(couponStatus);
            }
        };

        // Must exist before initEvent hands it to the adapter.
        couponlist = new ArrayList<>();
        // The labels show zero counts until getStatusCount returns.
        formatStatusNum(0, 0, 0);


    }

    @Override
    protected void initEvent() {
        radioGroupCouponList.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Hidden at first; it becomes the list's empty view only after a response leaves the list
        // empty.
        emptyView.setVisibility(View.GONE);
        mCouponListAdapter = new CouponCenterListAdapter(this, couponlist, true);
        couponlistListView.setAdapter(mCouponListAdapter);
        // A pull refresh reloads both the counts and the list for the tab selected at that moment.
        couponlistListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getStatusCount();
                getCouponlist(couponStatus);
            }
        });
        getStatusCount();
        getCouponlist(couponStatus);
    }

    /**
     * 获得tiaozhuanzhuangtai
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        // -1 means the extra is absent, so the default available status is kept; an extra of 3,
        // for example, sets couponStatus to "3" and checks the expired button.
        int intExtra = intent.getIntExtra("initStatus", -1);
        if(intExtra != -1){
            couponStatus = String.valueOf(intExtra);
            switch (intExtra) {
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
     * 各状态的优惠券个数
     *
     * @param unUsedNum
     * @param expiredNum
     * @param usedNum
     */
    private void formatStatusNum(int unUsedNum, int expiredNum, int usedNum) {
        // Each label's format resource is filled with its count as a string; unUsedNum 4 puts "4"
        // into the available label.
        if (radioGroupCouponList != null) {
            RadioButton radioButtonAvailable = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonAvailable);
            radioButtonAvailable.setText(String.format(getResources().getString(R.string.activity_coupon_center_available), Integer.toString(unUsedNum)));
            RadioButton radioButtonExpired = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonExpired);
            radioButtonExpired.setText(String.format(getResources().getString(R.string.activity_coupon_center_expired), Integer.toString(expiredNum)));
            RadioButton radioButtonUsed = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonUsed);
            radioButtonUsed.setText(String.format(getResources().getString(R.string.activity_coupon_center_used), Integer.toString(usedNum)));
        }
    }

    /**
     * 获得优惠券列表
     *
     * @param status
     */
    private void getCouponlist(final String status) {
        // 获得本地Cookie 配置网络请求
        PersistentCookieStore cookie = new PersistentCookieStore(CouponCenterActivity.this);
        // A new client is built on every call, using the stored cookies and the store base URL; if
        // create() returns null, the refresh indicator is stopped so the pull gesture does not
        // stay spinning, and no request is sent.
        CouponNetOperate operate = new NRestAdapter<CouponNetOperate>(this, HttpHelper.loadStoreHttpUrl(this), CouponNetOperate.class).setCookie(cookie).create();
        if (operate == null) {
            couponlistListView.onRefreshComplete();
            return;
        }
        // The dialog is shown only when it is not already visible, so a second request made while
        // one is pending reuses the visible dialog.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);//提示消息
        }
        operate.getCenterList(status, new NCallback<List<CouponCodeEntity>>(this, new TypeReference<List<CouponCodeEntity>>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<CouponCodeEntity> result) {
                // A response for a tab that is no longer selected is ignored.
                if (!status.equals(couponStatus)) {
                    return;
                }
                // A null result is treated as an empty list.
                couponlist.clear();
                if (result != null) {
                    couponlist.addAll(result);
                }
                mCouponListAdapter.notifyDataSetChanged();
                // Once set, the ListView shows emptyView by itself whenever the adapter has no
                // items.
                if (couponlist.isEmpty()) {//列表为空时显示
                    realListView.setEmptyView(emptyView);
                }
                couponlistListView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorType, String errorMessage, Throwable cause) {
                // Only error types from -9 to 9 that carry a non-empty message get a toast; every
                // failure is logged.
                if (errorType > -10 && errorType < 10) {
                    if (StrUtil.isNotEmpty(errorMessage)) {
                        Toast.makeText(CouponCenterActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(CouponCenterActivity.class, errorMessage);
                // On failure the list already shown stays in place; the empty view is attached
                // only if nothing has been loaded.
                if (couponlist.isEmpty()) {
                    realListView.setEmptyView(emptyView);
                }
                couponlistListView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 获得各状态优惠券数量
     */
    private void getStatusCount() {
        // 获得本地Cookie 配置网络请求
        PersistentCookieStore cookie = new PersistentCookieStore(CouponCenterActivity.this);
        CouponNetOperate operate = new NRestAdapter<CouponNetOperate>(this, HttpHelper.loadStoreHttpUrl(this), CouponNetOperate.class).setCookie(cookie).create();
        // Without a client the labels keep their current counts; stopping the refresh indicator is
        // left to the list request.
        if (operate == null) {
            return;
        }

        operate.getStatusCount(new NCallback<StatusRecordNum>(this, new TypeReference<StatusRecordNum>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, StatusRecordNum result) {
                // A null result leaves the labels unchanged.
                if (result != null) {
                    formatStatusNum(result.getUnUsed(), result.getExpired(), result.getUsed());
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorType, String errorMessage, Throwable cause) {
                if (errorType > -10 && errorType < 10) {
                    if (StrUtil.isNotEmpty(errorMessage)) {
                        Toast.makeText(CouponCenterActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(CouponCenterActivity.class, errorMessage);
            }
        });
    }

    /**
     * Returns the status string of the selected tab: one of the constants above, or the value
     * taken from the intent extra.
     */
    public String getCouponStatus(){
        return couponStatus;
    }

}
