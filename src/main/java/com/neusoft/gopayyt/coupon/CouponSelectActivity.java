/*
 * Shows two coupon lists passed in by the launching Intent, usable and unusable, one at a time in
 * a single pull-to-refresh list, and returns the usable one to the caller. onCreate runs initView,
 * initData and initEvent in that order. Views are bound first. The Intent lists are then read and
 * the two radio labels get their counts. Finally the adapter is built over the shared couponlist
 * and filled for the current type. Each radio change copies the chosen source list into
 * couponlist. Confirm sets RESULT_OK with the adapter's list only while the usable type is shown,
 * and back always sets RESULT_CANCELED.
 */
package com.neusoft.gopayyt.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.coupon.CouponSelectListAdapter;
import com.neusoft.gopayyt.function.coupon.data.CouponCodeEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * couponlistCan和 couponlistCannot直接从Intent中获取；
 * couponlist根据当前选中的优惠券类型从这两个集合中填充。
 * @ClassName: CouponSelectActivity 
 * @Description: 优惠券选择列表，弹出此Activity时必须传递两个优惠券列表，可使用，不可使用
 */
public class CouponSelectActivity extends SiActivity {
    
    /** 可用优惠券类型，优惠券列表标志<br> */
    public static final int COUPON_TYPE_CAN = 0;
    /** 不可用优惠券类型，优惠券列表标志 */
    public static final int COUPON_TYPE_CANNOT = 1;
    
    /**
     * Its checked button decides couponType through mOnCheckedChangeListener, which is attached in
     * initEvent.
     */
    private RadioGroup radioGroupCouponList;
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    
    /** 优惠券列表空白显示<br> */
    private RelativeLayout emptyView;
    /** 优惠券列表*/
    private PullToRefreshListView couponlistListView;
    /**
     * Inner ListView of the pull-to-refresh wrapper; the empty view is attached to this list
     * rather than to the wrapper.
     */
    private ListView realListView;
    /** 优惠券选择列表适配器<br> */
    private CouponSelectListAdapter mCouponListAdapter;
    
    /**
     * Holds the confirm button; getCouponlist shows it for the usable type and hides it for the
     * unusable type.
     */
    private RelativeLayout bottomLayout;
    private Button buttonConfirm;
    /**
     * Starts as COUPON_TYPE_CAN, so the first fill in initEvent shows the usable list.
     */
    private int couponType = COUPON_TYPE_CAN;
    
    /** 当前显示的优惠券列表（可使用，不可使用）
     * @see CouponCodeEntity 列表item的Entity
     * @see #getCouponlist */
    private List<CouponCodeEntity> couponlist;
    /** 可使用优惠券列表
     * @see CouponCodeEntity 列表item的Entity
     * @see #getIntentData */
    private List<CouponCodeEntity> couponlistCan;
    /** 不可使用优惠券列表
     * @see CouponCodeEntity 列表item的Entity
     * @see #getIntentData */
    private List<CouponCodeEntity> couponlistCannot;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_select);

        // The order matters: formatTypeNum needs radioGroupCouponList from initView, and initEvent
        // wraps couponlist, which initData creates, so getCouponlist's clear() would throw if
        // couponlist were still null.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        radioGroupCouponList = (RadioGroup) findViewById(R.id.radioGroupCouponList);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        
        couponlistListView = (PullToRefreshListView) findViewById(R.id.couponlistListView);
        // Only pull-down is enabled; a refresh here reloads nothing and just closes the indicator.
        couponlistListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        couponlistListView.setScrollingWhileRefreshingEnabled(true);
        realListView = couponlistListView.getRefreshableView();
        
        bottomLayout = (RelativeLayout)findViewById(R.id.bottomLayout);
        buttonConfirm = (Button)findViewById(R.id.buttonConfirm);
    }

    @Override
    protected void initData() {
        getIntentData();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }}, getResources().getString(R.string.activity_coupon_select_title));
        
        // Maps the checked button to a type, falls back to the usable type for any other id, and
        // refills the list on every change.
        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonCan :
                        couponType = COUPON_TYPE_CAN;
                        break;
                    case R.id.radioButtonCannot :
                        couponType = COUPON_TYPE_CANNOT;
                        break;
                    default :
                        couponType = COUPON_TYPE_CAN;
                        break;
                }
                getCouponlist(couponType);
            }
        };
        
        // The one list the adapter holds; getCouponlist clears and refills it in place, so the
        // adapter's reference stays valid.
        couponlist = new ArrayList<CouponCodeEntity>();
    }

    @Override
    protected void initEvent() {
        radioGroupCouponList.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Hidden at start; getCouponlist attaches it as the ListView's empty view once a selected
        // list turns out empty.
        emptyView.setVisibility(View.GONE);
        
        mCouponListAdapter = new CouponSelectListAdapter(this, couponlist, true);
        couponlistListView.setAdapter(mCouponListAdapter);
        // The data comes only from the Intent, so a pull just ends the refresh animation after 300
        // ms without fetching.
        couponlistListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                final Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (couponlistListView != null) {
                            couponlistListView.onRefreshComplete();
                        }
                    }
                }, 300);
            }
        });
        
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Confirm does nothing while the unusable list is shown; in that mode bottomLayout
                // is hidden as well.
                if (COUPON_TYPE_CAN == couponType) {
                    Intent intent = new Intent();
                    // The cast is needed to pick the Serializable putExtra overload, and the key
                    // matches the one read in getIntentData.
                    intent.putExtra("couponlistCan", (Serializable)mCouponListAdapter.getCouponList());
                    setResult(RESULT_OK, intent);
                    
                    finish();
                }
            }
        });
        // Initial fill, using the default usable type.
        getCouponlist(couponType);
    }

    @Override
    public void onBackPressed() {
        // Every exit through back, including the error paths in getIntentData, reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 获取intent传递数据
     */
    private void getIntentData(){
        Intent intent = getIntent();
        if (null == intent) {// 未获取到传递数据
            Toast.makeText(this, getResources().getString(R.string.activity_coupon_select_list_error), Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        
        // Unchecked casts; both extras must be present, or the activity leaves.
        couponlistCan = (List<CouponCodeEntity>)intent.getSerializableExtra("couponlistCan");// 必需
        couponlistCannot = (List<CouponCodeEntity>)intent.getSerializableExtra("couponlistCannot");// 必需
        if (null == couponlistCan || null == couponlistCannot) {
            Toast.makeText(this, getResources().getString(R.string.activity_coupon_select_list_error), Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        
        // For example, 3 usable and 0 unusable coupons put "3" and "0" into the two label format
        // strings.
        formatTypeNum(couponlistCan.size(), couponlistCannot.size());
    }
    
    private void formatTypeNum(int numCan, int numCannot) {
        // Null only if initView has not run yet; in that case the labels keep their layout text.
        if (null != radioGroupCouponList) {
            ((RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonCan)).setText(
                    String.format(getResources().getString(R.string.activity_coupon_select_can), Integer.toString(numCan)));
            ((RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonCannot)).setText(
                    String.format(getResources().getString(R.string.activity_coupon_select_cannot), Integer.toString(numCannot)));
        }
    }
    
    /**
     * 按优惠券类型设置列表数据（可使用或不可使用）。
     * @param type
     */
    private void getCouponlist(int type){
        // Starts from empty, so switching tabs never mixes items from both lists.
        couponlist.clear();
        // In the usable mode the confirm bar is shown; a null or empty source list leaves
        // couponlist empty.
        if (COUPON_TYPE_CAN == type) {
            if (null != bottomLayout) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if (null != couponlistCan && !couponlistCan.isEmpty()) {
                couponlist.addAll(couponlistCan);
            }
        } else {
            if (null != bottomLayout) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (null != couponlistCannot && !couponlistCannot.isEmpty()) {
                couponlist.addAll(couponlistCannot);
            }
        }
        // Must follow the change to couponlist so the ListView redraws from the updated contents.
        mCouponListAdapter.notifyDataSetChanged();
        // Once set, the ListView itself toggles the empty view by the adapter's count, so later
        // switches to a non-empty list still show the items.
        if (couponlist.isEmpty()) {
            realListView.setEmptyView(emptyView);
        }
        // Ends any running refresh animation after 100 ms, for example when the first fill happens
        // during a pull.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (couponlistListView != null) {
                    couponlistListView.onRefreshComplete();
                }
            }
        }, 100);
    }
    /**
     * 获取优惠券类型<br>
     * @return 可用或是不可用优惠券列表的标志<br>
     * @see #COUPON_TYPE_CAN :可用优惠券列表类型<br>
     * @see #COUPON_TYPE_CANNOT :不可用优惠券列表类型<br>
     * @see #couponType：当前显示优惠券列表类型<br>
     */
    public int getCouponType() {
        // Returns the type last chosen by the radio group or the default.
        return couponType;
    }
}
