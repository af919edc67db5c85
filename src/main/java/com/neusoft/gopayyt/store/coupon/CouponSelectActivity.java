/*
 * Lets the user pick coupons from two lists handed in through the intent, those that can and
 * cannot be used, without any network access. Each tab copies its list into the single couponlist
 * shown by the adapter, and the confirm bar appears only on the usable tab. Confirming returns the
 * adapter's list under the "couponlistCan" extra with RESULT_OK. Going back, whether from the
 * action bar, the system key or bad intent data, returns RESULT_CANCELED. initView must run before
 * initData, since getIntentData writes the counts onto the radio buttons.
 */
package com.neusoft.gopayyt.store.coupon;

import android.app.Activity;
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
 * 优惠券选择页面
 *
 */
public class CouponSelectActivity extends SiActivity{

    /**
     * Tab values for couponType; only COUPON_TYPE_CAN allows confirming.
     */
    public static final int COUPON_TYPE_CAN = 0;
    public static final int COUPON_TYPE_CANNOT = 1;

    private RadioGroup radioGroupCouponList;
    private RelativeLayout emptyView;
    private PullToRefreshListView couponlistListView;
    private ListView realListView;
    private RelativeLayout bottomLayout;
    private Button buttonConfirm;
    
    private CouponSelectListAdapter mCouponListAdapter;

    private int couponType = COUPON_TYPE_CAN;
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    
    /**
     * Source lists taken from the intent, which this class only reads; couponlist holds a copy of
     * one of them for the adapter.
     */
    private List<CouponCodeEntity> couponlistCan;
    private List<CouponCodeEntity> couponlistCannot;
    private List<CouponCodeEntity> couponlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_coupon_select);
        
        initView();
        
        initData();
        
        initEvent();
    }

    @Override
    protected void initView() {
        radioGroupCouponList = (RadioGroup) findViewById(R.id.radioGroupCouponList);
        emptyView = (RelativeLayout)findViewById(R.id.emptyView);
        
        couponlistListView = (PullToRefreshListView)findViewById(R.id.couponlistListView);
        couponlistListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        couponlistListView.setScrollingWhileRefreshingEnabled(true);
        realListView = couponlistListView.getRefreshableView();
        
        bottomLayout = (RelativeLayout)findViewById(R.id.bottomLayout);
        buttonConfirm = (Button)findViewById(R.id.buttonConfirm);
    }

    @Override
    protected void initData() {
        getIntentData();
        //初始化 ActionBar
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        },getResources().getString(R.string.activity_coupon_select_title));

        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.radioButtonCan:
                    couponType = COUPON_TYPE_CAN;
                    break;
                case R.id.radioButtonCannot:
                    couponType = COUPON_TYPE_CANNOT;
                    break;
                default:
                    couponType = COUPON_TYPE_CAN;
                    break;
                }
                
                getCouponlist(couponType);
            }
        };
        
        // Must exist before initEvent builds the adapter on it, and is refilled in place
        // afterwards.
        couponlist = new ArrayList<CouponCodeEntity>();
    }

    @Override
    protected void initEvent() {
        radioGroupCouponList.setOnCheckedChangeListener(mOnCheckedChangeListener);

        emptyView.setVisibility(View.GONE);
        
        mCouponListAdapter = new CouponSelectListAdapter(this, couponlist, true);
        couponlistListView.setAdapter(mCouponListAdapter);
        
        couponlistListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The lists are fixed, so a pull only ends the refresh animation after 300 ms
                // without reloading anything.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (null != couponlistListView)
                        {
                            couponlistListView.onRefreshComplete();
                        }
                    }
                }, 300);
            }
        });
        
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only the usable tab confirms; on the other tab the bar is hidden and a click
                // does nothing.
                if (COUPON_TYPE_CAN == couponType) {
                    Intent intent = new Intent();
                    // The cast needs the adapter's list to be Serializable at runtime; the extra
                    // key matches the one read in getIntentData.
                    intent.putExtra("couponlistCan", (Serializable) mCouponListAdapter.getCouponList());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        
        getCouponlist(couponType);
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            Toast.makeText(CouponSelectActivity.this,
                    getResources().getString(R.string.activity_coupon_select_list_error),
                    Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        
        // Both extras are unchecked casts of serialized lists; a missing extra gives null.
        couponlistCan = (List<CouponCodeEntity>) intent.getSerializableExtra("couponlistCan");
        couponlistCannot = (List<CouponCodeEntity>) intent.getSerializableExtra("couponlistCannot");
        
        // If either list is missing, the page closes. initData and initEvent still run after this
        // return, so getCouponlist null-checks these lists.
        if (null == couponlistCan || null == couponlistCannot) {
            Toast.makeText(CouponSelectActivity.this,
                    getResources().getString(R.string.activity_coupon_select_list_error),
                    Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        
        // For example, 3 usable and 2 unusable coupons put "3" and "2" into the two tab labels.
        formatTypeNum(couponlistCan.size(), couponlistCannot.size());
    }

    private void formatTypeNum(int canNum, int cannotNum) {
        if (null == radioGroupCouponList) {
            return;
        }
        
        RadioButton radioButtonCan = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonCan);
        radioButtonCan.setText(String.format(getResources().getString(R.string.activity_coupon_select_can), Integer.toString(canNum)));
        
        RadioButton radioButtonCannot = (RadioButton) radioGroupCouponList.findViewById(R.id.radioButtonCannot);
        radioButtonCannot.setText(String.format(getResources().getString(R.string.activity_coupon_select_cannot), Integer.toString(cannotNum)));
    }
    
    /**
     * Rebuilds couponlist from the chosen source list; clearing first means an empty or null
     * source leaves nothing from the other tab.
     */
    private void getCouponlist(int type) {
        couponlist.clear();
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
        
        mCouponListAdapter.notifyDataSetChanged();

        // Attaching the empty view hands its visibility to the ListView, which shows it whenever
        // the adapter is empty.
        if(couponlist.isEmpty()){
            realListView.setEmptyView(emptyView);
        }
        
        // Stops any running refresh animation 100 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                if (null != couponlistListView)
                {
                    couponlistListView.onRefreshComplete();
                }
            }
        }, 100);
    }
    
    @Override
    public void onBackPressed() {
        // Set before super so every back path, including the intent checks, reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    public int getCouponType() {
        return couponType;
    }
}
