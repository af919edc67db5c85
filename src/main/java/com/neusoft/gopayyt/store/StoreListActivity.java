/*
 * Shows a pull-to-refresh list of stores near the user's default address, with links to order
 * management, drug search, the full store list and the drug cart. Each onResume asks
 * DefaultPointAgent for the default point. On success, its latitude and longitude go into the
 * shared filter and page one of stores is requested. The request callback fills the list that
 * backs the adapter, then ends the refresh animation and hides the loading dialog. The cart badge
 * is refreshed on resume only for a logged-in user. Otherwise it is hidden.
 */
package com.neusoft.gopayyt.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.DefaultPointAgent;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.function.drugcart.DrugcartCountAgent;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;
import com.neusoft.gopayyt.function.storelist.data.StoreFilterData;
import com.neusoft.gopayyt.home.OrderManagementActivity;
import com.neusoft.gopayyt.store.drugcart.DrugCartActivity;
import com.neusoft.gopayyt.store.drugsearch.DrugSearchActivity;
import com.neusoft.gopayyt.store.storedetail.adapter.StoreDetailListLiteAdapter;
import com.neusoft.gopayyt.store.storelist.StoreDetailListActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class StoreListActivity extends SiActivity{
    private FloatingActionButton fabCart;
    private TextView fabCartCount;
    private TextView moreLink;
    private RelativeLayout orderLayout;
    private RelativeLayout emptyView;
    private RelativeLayout searchLayout;
    private PullToRefreshListView storeListView;
    private ListView realListView;
    /**
     * This is the same list instance the adapter holds; only its contents are changed, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<StoreEntity> list;
    /**
     * The filter sent with every store request; it carries the coordinates of the last address
     * received.
     */
    private StoreFilterData storeFilterData = new StoreFilterData();
    private DrugLoadingDialog loadingDialog;
    private StoreDetailListLiteAdapter storeListAdapter;

    private DefaultPointAgent defaultPointAgent;
    private DrugcartCountAgent drugcartCountAgent;

    /**
     * The page number last reported by the server; it is read only when appending results.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        // The order matters: initData builds the list that initEvent hands to the adapter, and
        // both use views found in initView.
        initView();
        initData();
        initEvent();
    }

    /**
     * 画面初期化
     */
    @Override
    protected void initView() {
        storeListView = (PullToRefreshListView) findViewById(R.id.storeListView);
        // Only a pull from the top is enabled, so a pull always reloads page one.
        storeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        storeListView.setScrollingWhileRefreshingEnabled(true);
        realListView = storeListView.getRefreshableView();
        orderLayout = (RelativeLayout) findViewById(R.id.orderLayout);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        moreLink = (TextView) findViewById(R.id.moreLink);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        fabCart = (FloatingActionButton) findViewById(R.id.fabCart);
        fabCartCount = (TextView) findViewById(R.id.fabCartCount);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StoreListActivity.this.onBackPressed();
                    }
                }, getResources().getString(R.string.storelist_title));
        // A successful address lookup triggers a store fetch. A failed one shows the empty view,
        // which the user can tap to retry.
        defaultPointAgent = new DefaultPointAgent(this) {
            @Override
            protected void onGetDataSuccess(AddressEntity addressEntity) {
                putAddressData(addressEntity);
            }

            @Override
            protected void onGetDataFailure() {
                StoreListActivity.this.realListView.setEmptyView(emptyView);
            }
        };
        drugcartCountAgent = new DrugcartCountAgent(this) {
            @Override
            protected void onGetDataSuccess(int count) {
                // The badge is shown only for a positive count. Zero hides it.
                if (count > 0) {
                    if (fabCartCount != null) {
                        fabCartCount.setVisibility(View.VISIBLE);
                        fabCartCount.setText(String.valueOf(count));
                    }
                } else {
                    if (fabCartCount != null) {
                        fabCartCount.setVisibility(View.GONE);
                    }
                }
            }

        };
        list = new ArrayList<StoreEntity>();

    }

    @Override
    protected void initEvent() {
        // The empty view starts hidden. It becomes the list's empty view only after a failed
        // address lookup or an empty or failed store fetch.
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries the address lookup, which refetches stores if it
                // succeeds.
                defaultPointAgent.getData();
            }
        });
        storeListAdapter = new StoreDetailListLiteAdapter(this,list);
        storeListView.setAdapter(storeListAdapter);
        storeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds a date-and-time label for the refresh header showing when the last pull
                // happened.
                String label = DateUtils.formatDateTime(
                        StoreListActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                storeListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                getString(R.string.pulltorefresh_last_refresh)
                                        + label);
                getStorelist();
            }
        });

        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is started inside the LoginAgent handed to LoginManager.run, so
                // whether and when it opens depends on that call.
                LoginManager.run(StoreListActivity.this,new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(StoreListActivity.this,OrderManagementActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StoreListActivity.this,DrugSearchActivity.class);
                startActivity(intent);
            }
        });

        moreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StoreListActivity.this,StoreDetailListActivity.class);
                startActivity(intent);
            }
        });

        fabCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StoreListActivity.this, DrugCartActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The default point is re-read on every resume. When it succeeds, page one is fetched
        // again, so returning from another screen refreshes the list.
        defaultPointAgent.getData();
        if (LoginModel.hasLogin()) {
            drugcartCountAgent.getData();
        } else {
            if (fabCartCount != null) {
                fabCartCount.setVisibility(View.GONE);
            }
        }
    }




    // function define

    private void getStorelist() {
        getStorelist(false);
    }


    /**
     * When appending, the page requested is one past the last page received. For example,
     * currentPage 3 requests page 4. Otherwise page 1 is always requested and the list is
     * replaced.
     */
    private void getStorelist(final boolean isAddToLast){
        int currPage=1;
        if (isAddToLast) {
            currPage+=currentPage;
        }
        StoreDetailListActivity.FetchStoreList fetchService = new NRestAdapter<StoreDetailListActivity.FetchStoreList>(this,
                HttpHelper.loadStoreHttpUrl(this),
                StoreDetailListActivity.FetchStoreList.class).create();
        // If no service could be created, the refresh animation is still ended so the pull header
        // does not stay stuck, and no dialog is shown.
        if (fetchService == null) {
            storeListView.onRefreshComplete();
            return;
        }
        // The dialog is shown only if it is not already up, so overlapping fetches do not stack
        // dialogs.
        if(loadingDialog != null && !loadingDialog.isShow())
        {
            loadingDialog.showLoading(null);
        }

        // The name filter is cleared before every request, so results are filtered by the stored
        // coordinates and not by a name.
        storeFilterData.setName(null);
        fetchService.getList(CityUtils.getCityId(this), String.valueOf(currPage),storeFilterData,
                new NCallback<PaginationEntity<StoreEntity>>(this, new TypeReference<PaginationEntity<StoreEntity>>() {
                }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<StoreEntity> entity) {
                        // A refresh replaces the old rows. An append keeps them and adds the new
                        // page after them.
                        if (!isAddToLast) {
                            list.clear();
                        }
                        if (entity != null) {
                            // A null entity leaves currentPage and the list untouched, but the
                            // adapter is still notified and the UI is still reset below.
                            currentPage = entity.getPageNo();
                            list.addAll(entity.getList());
                        }
                        storeListAdapter.notifyDataSetChanged();
                        // The empty view is attached only when no stores are loaded. Once
                        // attached, the ListView shows it whenever the adapter is empty.
                        if(list.isEmpty()){
                            realListView.setEmptyView(emptyView);
                        }
                        storeListView.onRefreshComplete();
                        if(loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable e) {
                        // Error codes from -9 to 9 that come with a message are shown as a toast.
                        // For example, code 5 with a message is toasted, while code 404 or an
                        // empty message instead falls back to the empty view when no stores are
                        // loaded.
                        if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(errorMsg)) {
                            Toast.makeText(StoreListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        } else {
                            if(list.isEmpty()) {
                                realListView.setEmptyView(emptyView);
                            }
                        }
                        LogUtil.e(StoreListActivity.class, errorMsg);

                        // Both the success and failure paths end the refresh and hide the dialog,
                        // so neither is left running after a request.
                        storeListView.onRefreshComplete();
                        if(loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    private void putAddressData(AddressEntity addressEntity) {
        // A null address is ignored: no fetch runs and the list keeps its current rows.
        if (addressEntity != null) {
            storeFilterData.setLat(addressEntity.getLat());
            storeFilterData.setLng(addressEntity.getLng());
            getStorelist();
        }
    }

}
