/*
 * Hosts the order pages in a ViewPager with a TabLayout above it and builds one custom tab view
 * per page, sized from the screen width. Outside code sends results through setData, which picks
 * the page from OrderType and hands over the data and a timeout flag. Each page is reached by its
 * fixed position (0 register, 1 clinic, 2 scan, 3 store) through the adapter's instantiateItem,
 * then cast to its fragment class. lazyLoad and setLogout reach all four pages in the same way.
 */
package com.neusoft.gopayyt.home.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopayyt.function.actionbar.SiToolBar;
import com.neusoft.gopayyt.home.adapter.HomeOrderPagerAdapter;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderClinicPaymentFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderRegisterFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderScanFragment;
import com.neusoft.gopayyt.home.fragments.orderfragments.OrderStoreFragment;

/**
 * @ Describle 挂号缴费首页
 */
public class OrderFragment extends SiHomeFragment {
    private View mView;

    private ViewPager mViewPager;
    private HomeOrderPagerAdapter homeOrderPagerAdapter;
    private TabLayout tabLayout;

    /**
     * Chooses the target page in setData. The enum order differs from the page order, because scan
     * is page 2 and store is page 3, so the mapping comes from the switch and not from ordinal().
     */
    public enum OrderType {
        register,
        clinic,
        store,
        scan
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_order,container,false);
        initView();
        initData();
        initEvent();
        isInit = true;
        super.isCanLoadData();
        return mView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) mView.findViewById(R.id.container);
        tabLayout = (TabLayout) mView.findViewById(R.id.tabs);

        Toolbar toolbar = (Toolbar)mView.findViewById(R.id.toolbar);
        SiToolBar.getTitleToolBar(toolbar,getResources().getString(R.string.activity_orderlist_title));

        // The adapter is given the activity's support fragment manager and the activity.
        homeOrderPagerAdapter = new HomeOrderPagerAdapter(getActivity().getSupportFragmentManager(),getActivity());
        mViewPager.setAdapter(homeOrderPagerAdapter);
        // Keeps one page on each side of the current one alive while it is off screen.
        mViewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(mViewPager);

        //得到屏幕宽度
        int width = caculateScreenWidth();

        // Example: at a width of 1080 px with 5 tabs, the bar scrolls and each tab is 1080 / 4.5 =
        // 240 px. At 600 px with 4 tabs, each tab is 600 / 3.5 ≈ 171 px. At or below 4 tabs (width
        // ≥ 720) or 3 tabs (narrower), the mode and width from the layout are left unchanged.
        for(int i = 0;i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflating with tabLayout as parent but without attaching gives the view layout
            // params, so getLayoutParams below is not null.
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_tab_layout,tabLayout,false);
            ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
            if(width >= 720){
                if(tabLayout.getTabCount() > 4){
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    params.width = (int) (width / 4.5);
                    relativeLayout.setLayoutParams(params);
                }
            }else{
                if(tabLayout.getTabCount() > 3){
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    params.width = (int) (width / 3.5);
                    relativeLayout.setLayoutParams(params);
                }
            }
            TextView tv = (TextView) relativeLayout.findViewById(R.id.tab_title);
            // A custom view replaces the tab's default content, so the page title is copied into
            // it here.
            tv.setText(tab.getText());
            // Only the first tab hides its divider, so dividers appear only between tabs.
            if(i == 0){
                View divider = relativeLayout.findViewById(R.id.tab_divider);
                divider.setVisibility(View.GONE);
            }
            tab.setCustomView(relativeLayout);
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Before the view exists the data is dropped. The casts depend on the adapter keeping this
     * page order; T is passed unchanged to the page's own setData.
     */
    public <T> void setData(T t,boolean isTimeout,OrderType orderType){
        if(mView != null){
            switch (orderType){
                case register:
                    OrderRegisterFragment orderRegisterFragment = (OrderRegisterFragment)mViewPager.getAdapter().instantiateItem(mViewPager,0);//挂号
                    orderRegisterFragment.setData(t,isTimeout);
                    break;
                case clinic:
                    OrderClinicPaymentFragment orderClinicPaymentFragment = (OrderClinicPaymentFragment)mViewPager.getAdapter().instantiateItem(mViewPager,1);//门诊
                    orderClinicPaymentFragment.setData(t,isTimeout);
                    break;
                case scan:
                    OrderScanFragment orderScanFragment = (OrderScanFragment)mViewPager.getAdapter().instantiateItem(mViewPager,2);//扫一扫订单
                    orderScanFragment.setData(t,isTimeout);
                    break;
                case store:
                    OrderStoreFragment orderStoreFragment = (OrderStoreFragment)mViewPager.getAdapter().instantiateItem(mViewPager,3);//商城
                    orderStoreFragment.setData(t,isTimeout);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each page is given its current visibility hint again, which runs its setUserVisibleHint
     * without changing the value; nothing happens before the pager exists.
     */
    @Override
    protected void lazyLoad() {
        if(mViewPager != null){
            OrderRegisterFragment orderRegisterFragment = (OrderRegisterFragment)mViewPager.getAdapter().instantiateItem(mViewPager,0);//挂号
            OrderClinicPaymentFragment orderClinicPaymentFragment = (OrderClinicPaymentFragment)mViewPager.getAdapter().instantiateItem(mViewPager,1);//门诊
            OrderScanFragment orderScanFragment = (OrderScanFragment)mViewPager.getAdapter().instantiateItem(mViewPager,2);//扫一扫订单
            OrderStoreFragment orderStoreFragment = (OrderStoreFragment) mViewPager.getAdapter().instantiateItem(mViewPager,3);
            
            orderRegisterFragment.setUserVisibleHint(orderRegisterFragment.getUserVisibleHint());
            orderClinicPaymentFragment.setUserVisibleHint(orderClinicPaymentFragment.getUserVisibleHint());
            orderScanFragment.setUserVisibleHint(orderScanFragment.getUserVisibleHint());
            orderStoreFragment.setUserVisibleHint(orderStoreFragment.getUserVisibleHint());
        }
    }

    /**
     * Returns the right edge of the window's visible display frame in pixels, which is used as the
     * screen width when tabs are sized.
     */
    private int caculateScreenWidth() {
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.right;
    }

    /**
     * Forwards logout to all four pages, and only after the view has been created.
     */
    public void setLogout() {
        if(mView != null){
            OrderRegisterFragment orderRegisterFragment = (OrderRegisterFragment)mViewPager.getAdapter().instantiateItem(mViewPager,0);//挂号
            orderRegisterFragment.setLogout();

            OrderClinicPaymentFragment orderClinicPaymentFragment = (OrderClinicPaymentFragment)mViewPager.getAdapter().instantiateItem(mViewPager,1);//门诊
            orderClinicPaymentFragment.setLogout();

            OrderScanFragment orderScanFragment = (OrderScanFragment)mViewPager.getAdapter().instantiateItem(mViewPager,2);//扫一扫订单
            orderScanFragment.setLogout();

            OrderStoreFragment orderStoreFragment = (OrderStoreFragment)mViewPager.getAdapter().instantiateItem(mViewPager,3);//商城
            orderStoreFragment.setLogout();
        }

    }
}
