/*
 * Store home screen. It reads "storeid" from its intent and pages that store's drugs into a
 * pull-to-refresh list, while also managing the store's favorite state. onCreate must run
 * initView, initData and initEvent in that order: views are found first, then storeId is read
 * (with a finish if it is missing), then listeners are set and the first page and favorite check
 * are requested. The drug list and adapter are shared between initData and the getDrugList
 * callbacks. currentPage and isFavor are the only paging and favorite state, and updateFavor turns
 * isFavor into the button's look.
 */
package com.neusoft.gopayyt.store.storedetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.coupon.GetCouponsActivity;
import com.neusoft.gopayyt.favorite.net.FavoriteNetOperate;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.function.favorite.data.FavorData;
import com.neusoft.gopayyt.function.favorite.util.FavorUtil;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.store.drugcart.DrugCartActivity;
import com.neusoft.gopayyt.store.drugsearch.DrugSearchActivity;
import com.neusoft.gopayyt.store.storedetail.adapter.StoreDrugListAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 药店首页：头部为药店信息（StoreHeaderViewLayout），下面两列显示本店在售药品，下拉刷新、上拉翻页；
 * 底部可收藏本店、领取本店优惠券、进入购物车，标题栏搜索本店药品。药店由 "storeid" 确定。
 */
public class StoreMainPageActivity extends SiActivity {

    private PullToRefreshListView storeDrugListView;
    private TextView textViewFavor;
    private TextView textViewCoupon;
    private RelativeLayout layoutCart;

    private DrugLoadingDialog loadingDialog;
    private StoreDrugListAdapter adapter;
    private List<VProductListFilterEntity> drugList;

    private String storeId;
    /**
     * Page number of the last non-empty page received; 0 before any load, and pull-up asks for
     * currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Local mirror of the store's favorite state, written by checkFavor and operateFavor and read
     * by the favor button and updateFavor.
     */
    private boolean isFavor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_main_page);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        storeDrugListView = (PullToRefreshListView) findViewById(R.id.storeDrugListView);
        textViewFavor = (TextView) findViewById(R.id.textViewFavor);
        textViewCoupon = (TextView) findViewById(R.id.textViewCoupon);
        layoutCart = (RelativeLayout) findViewById(R.id.layoutCart);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getInStoreSearchActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在本店内搜索药品
                Intent intent = new Intent(StoreMainPageActivity.this, DrugSearchActivity.class);
                intent.putExtra("search_store", storeId);
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            storeId = intent.getStringExtra("storeid");
        }
        // Without a store id the screen toasts and finishes; the early return leaves drugList and
        // adapter null, which is why initEvent checks storeId again.
        if (StrUtil.isEmpty(storeId)) {
            Toast.makeText(this, R.string.scr2_store_main_nodata, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        drugList = new ArrayList<VProductListFilterEntity>();
        adapter = new StoreDrugListAdapter(this, drugList, true);
        // BOTH enables pull-down refresh and pull-up paging, and scrolling is blocked while a load
        // is in flight.
        storeDrugListView.setMode(PullToRefreshBase.Mode.BOTH);
        storeDrugListView.setScrollingWhileRefreshingEnabled(false);
        storeDrugListView.setAdapter(adapter);
        // Shows the not-favorited state until checkFavor answers.
        updateFavor();
    }

    @Override
    protected void initEvent() {
        if (StrUtil.isEmpty(storeId)) {
            return;
        }
        storeDrugListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                getDrugList(1, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after page 2 loaded, currentPage is 2 and this asks for page 3; if page
                // 3 is empty, currentPage stays 2, so the next pull asks for 3 again.
                getDrugList(currentPage + 1, false);
            }
        });

        textViewFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(StoreMainPageActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        // The request depends on the current state: a favorited store sends
                        // "delete", otherwise "add".
                        operateFavor(isFavor ? "delete" : "add");
                    }
                });
            }
        });

        textViewCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.run(StoreMainPageActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent(StoreMainPageActivity.this, GetCouponsActivity.class);
                        intent.putExtra("storeid", storeId);
                        startActivity(intent);
                    }
                });
            }
        });

        layoutCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreMainPageActivity.this, DrugCartActivity.class);
                startActivity(intent);
            }
        });

        // The loading dialog is shown only for this first load; hideLoading in both callbacks
        // closes it.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        getDrugList(1, true);
        // The favorite check runs only for logged-in users; otherwise isFavor stays false from
        // initData.
        if (LoginModel.hasLogin()) {
            checkFavor();
        }
    }

    /**
     * 取本店药品的一页；第 1 页替换列表，后面的页接在后面
     */
    private void getDrugList(final int pageNo, final boolean refresh) {
        StoreOperation operation = new NRestAdapter<StoreOperation>(this, HttpHelper.loadStoreHttpUrl(this),
                StoreOperation.class).create();
        // A new adapter is built per call; if creation fails, the spinner and dialog are still
        // ended so the list is not left stuck refreshing.
        if (operation == null) {
            storeDrugListView.onRefreshComplete();
            hideLoading();
            return;
        }
        operation.getList(storeId, String.valueOf(pageNo),
                new NCallback<PaginationEntity<VProductListFilterEntity>>(this,
                        new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PaginationEntity<VProductListFilterEntity> result) {
                        hideLoading();
                        // A refresh clears the list before adding, so page 1 replaces the
                        // contents; the clear happens even when the body is null, which leaves the
                        // list empty.
                        if (refresh) {
                            drugList.clear();
                        }
                        if (result != null && result.getList() != null) {
                            // currentPage advances only on a non-empty page; an empty appended
                            // page shows the "no more" toast, while an empty first page shows
                            // nothing.
                            if (!result.getList().isEmpty()) {
                                currentPage = result.getPageNo();
                            } else if (!refresh) {
                                Toast.makeText(StoreMainPageActivity.this, R.string.scr2_store_main_no_more,
                                        Toast.LENGTH_SHORT).show();
                            }
                            drugList.addAll(result.getList());
                        }
                        // 同时刷新头部的药店信息
                        adapter.notifyDataSetChanged();
                        // Ends the pull indicator after every successful answer, whether or not
                        // items arrived.
                        storeDrugListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode,
                                          String errorMessage, Throwable throwable) {
                        hideLoading();
                        storeDrugListView.onRefreshComplete();
                        // Only error codes from -9 to 9 with a non-empty message are toasted; for
                        // example, code 12 is only logged.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMessage)) {
                            Toast.makeText(StoreMainPageActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        LogUtil.e(StoreMainPageActivity.class, errorMessage);
                    }
                });
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }

    /**
     * Shared by checkFavor and operateFavor: the logged-in member's id, this store as the
     * merchant, and the current city id.
     */
    private FavorData buildFavorData() {
        FavorData data = new FavorData();
        data.setMemberid(LoginModel.getUserId());
        data.setMerchantid(storeId);
        data.setRegionid(CityUtils.getCityId(this));
        return data;
    }

    /**
     * 本店是否已收藏：服务端答 "OK" 为已收藏
     */
    private void checkFavor() {
        FavoriteNetOperate operate = new NRestAdapter<FavoriteNetOperate>(this, HttpHelper.loadStoreHttpUrl(this),
                FavoriteNetOperate.class).setCookie(new PersistentCookieStore(this)).create();
        if (operate == null) {
            return;
        }
        operate.favorCheck("shop", buildFavorData(), new NCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // Any answer other than "OK", including null, counts as not favorited.
                isFavor = "OK".equals(result);
                updateFavor();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                  Throwable throwable) {
                LogUtil.e(StoreMainPageActivity.class, errorMessage);
                // A failed check resets to not favorited, so the button never shows a stale
                // favorited state.
                isFavor = false;
                updateFavor();
            }
        });
    }

    private void operateFavor(final String operate) {
        FavorUtil.operaterFavor(this, operate, "shop", buildFavorData(), new FavorUtil.FavorCallBack() {
            @Override
            public void callBack(String type) {
                // The new state comes from the operation that was sent, not from the type
                // argument: "delete" gives false and anything else gives true.
                isFavor = !"delete".equals(operate);
                updateFavor();
                Toast.makeText(StoreMainPageActivity.this, isFavor ? R.string.scr2_favor_added
                        : R.string.scr2_favor_deleted, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateFavor() {
        // Both the selected look and the label follow isFavor, so every state change must go
        // through this method.
        textViewFavor.setSelected(isFavor);
        textViewFavor.setText(isFavor ? R.string.scr2_favor_done : R.string.scr2_favor);
    }
}
