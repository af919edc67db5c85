/*
 * Loads the coupons of one store from the server and lets the user claim an unclaimed coupon by
 * tapping it. The store id comes from the Intent extra "storeid". onCreate binds views, reads the
 * id, wraps couponsList in the adapter and then fetches. Both requests build a fresh rest adapter
 * with a persistent cookie store on the store URL. Results change couponsList in place and then
 * notify the adapter. A confirmed claim marks the tapped coupon as status 2, while a failed claim
 * reloads the whole list so the statuses follow the server.
 */
package com.neusoft.gopayyt.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.neusoft.gopayyt.function.coupon.CouponGetListAdapter;
import com.neusoft.gopayyt.function.coupon.data.CouponEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * @ClassName: GetCouponsActivity 
 * @Description: 领取优惠券界面
 */
public class GetCouponsActivity extends SiActivity {

    private PullToRefreshListView couponsListView;
    private ListView realListView;
    private TextView textViewCouponslistEmpty;
    
    /** 商家优惠券列表数据 */
    private List<CouponEntity> couponsList;
    
    /** 商家优惠券列表适配器 */
    private CouponGetListAdapter mCouponsAdapter;
    
    /** 全局加载框 */
    private DrugLoadingDialog loadingDialog;
    
    /** 商家id */
    private String storeId;
    
    /**
     * 列表项点击事件监听
     */
    AdapterView.OnItemClickListener itemClickLisener = new AdapterView.OnItemClickListener() {
        // Converts the wrapper's position to the adapter index; for example, position 1 gives item
        // 0.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CouponEntity coupon = (CouponEntity)mCouponsAdapter.getItem(position - 1);// 去掉头部后，实际条目位置
            // Only an unclaimed coupon, status 1, starts a claim request; status 2 and any other
            // value are ignored.
            switch (coupon.getStatus()) {    // 当前状态：1，未领取；2，已领取（未使用）
                case 1 :
                    getCoupon(coupon.getId());
                    break;
                case 2 :
                default :
                    break;    
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_getcoupons);

        // The fetch must come after initEvent, because its callback uses mCouponsAdapter and
        // realListView.
        initView();
        initData();
        initEvent();
        
        fetchCouponsByStoreId();
    }

    @Override
    protected void initView() {
        couponsListView = (PullToRefreshListView) findViewById(R.id.couponsListView);
        couponsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        couponsListView.setScrollingWhileRefreshingEnabled(true);
        // Inner list, used for the empty view and the image-loader scroll listener.
        realListView = couponsListView.getRefreshableView();
        
        textViewCouponslistEmpty = (TextView) findViewById(R.id.textViewCouponslistEmpty);
        // Created once; it is shown only while a claim request runs.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        getIntentData();
        
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // The action-bar back button reports RESULT_CANCELED, like the error exits in
                // getIntentData.
                setResult(RESULT_CANCELED);
                finish();
            }}, getResources().getString(R.string.activity_coupon_getcoupons_title));
        
        // Shared with the adapter and only changed in place, never replaced.
        couponsList  = new ArrayList<CouponEntity>();
    }
    
    @Override
    protected void initEvent() {
        // Hidden until a fetch returns no coupons.
        textViewCouponslistEmpty.setVisibility(View.GONE);
        
        mCouponsAdapter = new CouponGetListAdapter(this, couponsList);
        couponsListView.setAdapter(mCouponsAdapter);
        
        // Pull-up never fires because the mode is PULL_FROM_START; only pull-down reloads the
        // coupons.
        couponsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current time as an abbreviated date and time, shown after the "last refresh"
                // text.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                couponsListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh)
                        + label);
                fetchCouponsByStoreId();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
        });
        
        // Pauses image loading while the list scrolls and while it flings.
        realListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));
        couponsListView.setOnItemClickListener(itemClickLisener);
    }

    /**
     * 获取intent传递数据
     */
    private void getIntentData(){
        Intent intent = getIntent();
        // A missing Intent or an empty store id ends the activity with RESULT_CANCELED, since no
        // request can be made without the id.
        if (null == intent) {// 未获取到传递数据
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        storeId = intent.getStringExtra("storeid");// 商家id
        if (StrUtil.isEmpty(storeId)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
    
    /**
     * 根据商家id获取商家优惠券
     */
    private void fetchCouponsByStoreId() {
        // A new cookie store and rest adapter are built on every call; if the service can't be
        // created, the refresh indicator is closed so it doesn't keep spinning.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter<CouponNetOperate> restAdapter = new NRestAdapter<CouponNetOperate>(this,
                HttpHelper.loadStoreHttpUrl(this), CouponNetOperate.class);
        CouponNetOperate netService = restAdapter.setCookie(cookieStore).create();
        if (null == netService) {    // 未能创建网络服务
            couponsListView.onRefreshComplete();
            return;
        }
        // Captures the generic type List<CouponEntity> so the callback can parse the JSON body
        // into it.
        TypeReference<List<CouponEntity>> tips = new TypeReference<List<CouponEntity>>() {};// 获取对应的json结果
        netService.getMerchantCoupon(storeId, new NCallback<List<CouponEntity>>(this, tips) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                    List<CouponEntity> coupons) {
                // A null result keeps the old list, while a non-null one replaces it, so an empty
                // reply clears the list.
                if (null != coupons) {
                    couponsList.clear();
                    couponsList.addAll(coupons);
                }
                mCouponsAdapter.notifyDataSetChanged();
                if (couponsList.isEmpty()) {
                    realListView.setEmptyView(textViewCouponslistEmpty);
                }
                couponsListView.onRefreshComplete();
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers,
                    int errorCode, String msg, Throwable error) {
                // Only error codes from -9 to 9 with a non-empty message are shown to the user;
                // for example, code 12 is only logged.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(GetCouponsActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(GetCouponsActivity.class, msg);
                couponsListView.onRefreshComplete();
            }
        });
    }
    
    /**
     * 用户领取优惠券接口
     * @param couponid 优惠券id
     */
    private void getCoupon(final Long couponid) {
        // Same service setup as fetchCouponsByStoreId; on failure it returns before the loading
        // dialog is shown.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        NRestAdapter<CouponNetOperate> restAdapter = new NRestAdapter<CouponNetOperate>(this,
                HttpHelper.loadStoreHttpUrl(this), CouponNetOperate.class);
        CouponNetOperate netService = restAdapter.setCookie(cookieStore).create();
        if (null == netService) {    // 未能创建网络服务
            couponsListView.onRefreshComplete();
            return;
        }
        // Showing the dialog only when it is hidden keeps rapid taps from showing it twice.
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        
        // The server answers with a Boolean telling whether the claim succeeded.
        TypeReference<Boolean> tips = new TypeReference<Boolean>() {};// 获取对应的json结果
        netService.bindCoupon(couponid, new NCallback<Boolean>(this, tips) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                    Boolean isSuccess) {
                // On true, the loop scans the couponsList.size() entries by adapter index, finds
                // the coupon whose id equals couponid (equals is used because both are Long
                // objects), and stops at the first match.
                if (null != isSuccess && isSuccess) {
                    int size = couponsList.size();
                    for (int i = 0; i < size; i ++) {
                        CouponEntity coupon = (CouponEntity)mCouponsAdapter.getItem(i);
                        if (couponid.equals(coupon.getId())) {    // 找到，并修改
                            // Status 2 makes later taps on this item ignored by itemClickLisener.
                            coupon.setStatus(2);// 已领取
                            couponsList.set(i, coupon);
                            break;
                        }
                    }
                }
                // The list is redrawn, the refresh is ended and the dialog is hidden whether or
                // not the server confirmed the claim.
                mCouponsAdapter.notifyDataSetChanged();
                couponsListView.onRefreshComplete();
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The success toast is shown only when the server confirms the claim.
                if (null != isSuccess && isSuccess) {
                    Toast.makeText(GetCouponsActivity.this, R.string.activity_coupon_getcoupons_success, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers,
                    int errorCode, String msg, Throwable error) {
                // Same error-code range rule as the fetch.
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(msg)) {
                    Toast.makeText(GetCouponsActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                couponsListView.onRefreshComplete();
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                LogUtil.e(GetCouponsActivity.class, msg);
                // Reloads the list after a failed claim so the shown statuses match the server
                // again.
                fetchCouponsByStoreId();
            }
        });
    }
}
