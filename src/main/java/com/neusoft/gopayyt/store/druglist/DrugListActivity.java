/*
 * An Android screen that shows a paged, pull-to-refresh list of drugs for one category, optionally
 * limited to one store, ordered by a chosen sort and narrowed by an insurance flag and a location.
 * Intent extras and user choices all write into one shared ProductFilterExtend, which every
 * request posts as its body, while the sort type and page number go into the URL path. getDruglist
 * picks a logged-in endpoint with persistent cookies or a logged-out one, and both callbacks
 * either replace or extend the shared druglist that backs the adapter, then record the page number
 * the server returned. onResume asks DefaultPointAgent for an address, and a non-null result sets
 * the location and triggers the first load.
 */
package com.neusoft.gopayyt.store.druglist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.account.LoginAgent;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.DefaultPointAgent;
import com.neusoft.gopayyt.function.address.data.AddressEntity;
import com.neusoft.gopayyt.function.druglist.DrugListAdapter;
import com.neusoft.gopayyt.function.druglist.data.ProductFilterExtend;
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 药品列表Activity
 *
 */
@SuppressWarnings("deprecation")
public class DrugListActivity extends SiActivity {

    // 排序方式
    public enum SortType {
        /**
         * Each constant's name is sent as-is through toString() as the ordertype path segment, so
         * renaming a constant changes the request URL.
         */
        none, // 不排序
        pricedesc, // 价格降序
        priceasc, // 价格升序
        sales, // 销量降序
        score, // 评分降序
        scorecount// 评论数降序
    }


    // 控件
    private RadioGroup radioGroupDruglist;
    /**
     * Hidden in initEvent and attached as the list's empty view only after a load leaves druglist
     * empty.
     */
    private TextView textViewDruglistEmpty;
    private RadioButton radioButtonDruglistPrice;
    private RadioButton radioButtonDruglistFilter;
    private RelativeLayout layoutAddress;
    private TextView textViewAddress;
    /**
     * This button and the next two live in the popup layout, so they are looked up on popView
     * rather than on the activity.
     */
    private RadioButton radioButtonUnlimited;
    private RadioButton radioButtonInsurance;
    private Button buttonFilterOK;


    // PullToRefreshListView -> ListView
    private PullToRefreshListView druglistListView;
    /**
     * The inner ListView from getRefreshableView; the empty view and the scroll listener are set
     * on it, not on the pull-to-refresh wrapper.
     */
    private ListView realListView;

    // PopupWindow
    private LinearLayout popView;
    /**
     * Created lazily on the first filter tap and reused after that, so every use checks for null
     * first.
     */
    private PopupWindow popupWindowFilter;
    // 当前的排序方式，默认为不排序
    private SortType sorttype = SortType.none;

    // 当前已加载的页数，加载下一页时在此基础上加一
    private int currentPage = 1;
    // 价格排序按钮的升序、降序图标
    private Drawable imageDownChecked;
    private Drawable imageDownUnchecked;
    private Drawable imageUpChecked;
    private Drawable imageUpUnchecked;
    // 药品列表数据
    private List<VProductListFilterEntity> druglist;
    // 列表Adapter
    private DrugListAdapter mDrugListAdapter;
    /**
     * Built in initData; getData is called on every onResume.
     */
    private DefaultPointAgent defaultPointAgent;
    /**
     * Kept as a field so initData can build it and initEvent can attach it to radioGroupDruglist.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Taken from DrugSortDataName, or from the default title string when that extra is missing or
     * blank; used as the action bar title.
     */
    private String title;
    /**
     * String form of the DrugSortDataID extra.
     */
    private String typeid;
    /**
     * An empty string means no store restriction; a missing extra is turned into "" so the isEmpty
     * check cannot hit null.
     */
    private String mStoreId = "";

    /**
     * The address last applied by putAddressData; null until the agent or the address picker
     * supplies one. Its aid is passed to the picker as CurrentAid.
     */
    private AddressEntity addressEntity = null;

    // 过滤条件
    private ProductFilterExtend productFilterExtend;

    /**
     * The order matters: initData and initEvent use views that initView looks up, and initEvent
     * hands the druglist from initData to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_druglist);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        radioGroupDruglist = (RadioGroup) findViewById(R.id.radioGroupDruglist);
        textViewDruglistEmpty = (TextView) findViewById(R.id.textViewDruglistEmpty);
        radioButtonDruglistPrice = (RadioButton) findViewById(R.id.radioButtonDruglistPrice);
        radioButtonDruglistFilter = (RadioButton) findViewById(R.id.radioButtonDruglistFilter);
        layoutAddress = (RelativeLayout) findViewById(R.id.layoutAddress);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);

        druglistListView = (PullToRefreshListView) findViewById(R.id.druglistListView);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page.
        druglistListView.setMode(PullToRefreshBase.Mode.BOTH);
        druglistListView.setScrollingWhileRefreshingEnabled(true);
        realListView = druglistListView.getRefreshableView();

        // 初始化PopupWindow
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it becomes the popup's content view in
        // startPopupWindowFilter.
        popView = (LinearLayout) layoutInflater.inflate(
                R.layout.view_druglist_popup, null);

        radioButtonUnlimited = (RadioButton) popView.findViewById(R.id.radioButtonUnlimited);
        radioButtonInsurance = (RadioButton) popView.findViewById(R.id.radioButtonInsurance);
        buttonFilterOK = (Button) popView.findViewById(R.id.buttonFilterOK);

        imageUpChecked = getResources().getDrawable(R.drawable.arrow_tabblue_up);
        imageUpUnchecked = getResources().getDrawable(R.drawable.arrow_tabgray_up);
        imageDownChecked = getResources().getDrawable(R.drawable.arrow_tabblue_dn);
        imageDownUnchecked = getResources().getDrawable(R.drawable.arrow_tabgray_dn);

        // setCompoundDrawables draws with the drawable's own bounds, so each arrow gets its
        // minimum size here; without bounds the icons would have zero size.
        imageUpChecked.setBounds(0, 0, imageUpChecked.getMinimumWidth(),
                imageUpChecked.getMinimumHeight());
        imageUpUnchecked.setBounds(0, 0, imageUpUnchecked.getMinimumWidth(),
                imageUpUnchecked.getMinimumHeight());
        imageDownChecked.setBounds(0, 0, imageDownChecked.getMinimumWidth(),
                imageDownChecked.getMinimumHeight());
        imageDownUnchecked.setBounds(0, 0,
                imageDownUnchecked.getMinimumWidth(),
                imageDownUnchecked.getMinimumHeight());

    }

    @Override
    protected void initData() {
        // 数据
        productFilterExtend = new ProductFilterExtend(this);
        // Must run after productFilterExtend is created, because it writes the type id and the
        // store list into it, and before the action bar setup, which reads title.
        getIntentData();
        // 标题
        SiActionBar.getTitleAndBackActionBar(this.getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, title);

        // The sort tabs reload from page 1. The price arrow is reset to gray first, and ids other
        // than the two handled here only get that reset; price sorting is driven by the price
        // button's click listener.
        mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioButtonDruglistPrice.setCompoundDrawables(null, null,
                        imageDownUnchecked, null);
                switch (checkedId) {
                    case R.id.radioButtonDruglistMultiple:
                        sorttype = SortType.none;
                        // false means the list is replaced, not appended.
                        getDruglist(false, sorttype);
                        break;
                    case R.id.radioButtonDruglistQuantity:
                        sorttype = SortType.sales;
                        getDruglist(false, sorttype);
                        break;
                    default:
                        break;
                }
            }

        };

        // On success the address is shown, copied into the filter and the list reloaded. On
        // failure nothing changes, so no automatic load happens.
        defaultPointAgent = new DefaultPointAgent(this) {

            @Override
            protected void onGetDataSuccess(AddressEntity addressEntity) {
                DrugListActivity.this.putAddressData(addressEntity);
            }

            @Override
            protected void onGetDataFailure() {
            }
        };
        // The adapter keeps this same instance, so the list is only cleared and added to, never
        // reassigned.
        druglist = new ArrayList<VProductListFilterEntity>();

    }

    @Override
    protected void initEvent() {
        radioGroupDruglist.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // The button toggles between the two price orders. From pricedesc the next tap gives
        // priceasc; from any other state, including none or sales, it gives pricedesc. Taps from
        // none go desc, asc, desc.
        radioButtonDruglistPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果点击前是降序，则这次点击后就是升序
                if (sorttype.equals(SortType.pricedesc)) {
                    radioButtonDruglistPrice
                            .setCompoundDrawables(null, null, imageUpChecked,
                                    null);
                    sorttype = SortType.priceasc;
                } else {
                    radioButtonDruglistPrice
                            .setCompoundDrawables(null, null, imageDownChecked,
                                    null);
                    sorttype = SortType.pricedesc;
                }
                getDruglist(false, sorttype);
            }
        });
        // Only the arrow is grayed here; sorttype is left as it was, so a price order still
        // applies when the filter is confirmed.
        radioButtonDruglistFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonDruglistPrice.setCompoundDrawables(null, null,
                        imageDownUnchecked, null);
                startPopupWindowFilter();
            }
        });

        layoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address picker is started inside a LoginAgent passed to LoginManager.run.
                LoginManager.run(DrugListActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        // null when no address has been applied yet.
                        intent.putExtra("CurrentAid", (addressEntity != null) ? addressEntity.getAid() : null);
                        intent.putExtra("showLoc", true);
                        intent.setClass(DrugListActivity.this, AddressManagementActivity.class);
                        // Request code 0 matches the case handled in onActivityResult.
                        startActivityForResult(intent, 0);
                    }
                });
            }
        });

        // This radio button and the next one only change the filter; nothing loads until OK is
        // pressed. If the popup is closed another way, the change still applies to the next load.
        radioButtonUnlimited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productFilterExtend.setInsurance(false);
            }
        }
        );
        radioButtonInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productFilterExtend.setInsurance(true);
            }
        }
        );
        // Applies the chosen filter by reloading from page 1 with the current sort.
        buttonFilterOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
                    popupWindowFilter.dismiss();
                }
                getDruglist(false, sorttype);
            }
        });

        // Kept hidden at first so it does not show before any load; setEmptyView is called only
        // after an empty result.
        textViewDruglistEmpty.setVisibility(View.GONE);
        mDrugListAdapter = new DrugListAdapter(this, druglist, false);
        druglistListView.setAdapter(mDrugListAdapter);

        // Pull-down reloads page 1 and replaces the list; pull-up requests currentPage + 1 and
        // appends to it. Both stamp the current date and time on the last-updated label.
        druglistListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), (DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL));
                // Update the LastUpdatedLabel
                druglistListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label
                );
                getDruglist(false, sorttype);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), (DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL));
                druglistListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                getDruglist(true, sorttype);
            }
        });

        // ListView滑动时暂停图片加载
        realListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is the only load that starts without user action: a non-null address from the agent
        // calls putAddressData, which reloads the list. Returning to the screen can therefore
        // reload it again.
        defaultPointAgent.getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the address picker started from layoutAddress.
        switch (requestCode) {
            // 地址选择返回
            case 0:
                switch (resultCode) {
                    case RESULT_OK:
                        // The local variable shadows the field; putAddressData stores it into the
                        // field.
                        AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("AddressEntity");
                        putAddressData(addressEntity);
                        break;
                    default:
                        ;
                }
                break;
            default:
                ;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获得传入的值
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra yields -1. That shows the error toast and finishes the activity, though
        // the rest of this method still runs.
        int data = intent.getIntExtra("DrugSortDataID", -1);
        if (data != -1) {
            // The id is kept as a string and converted to a Long for the filter, for example 12
            // becomes "12" and then 12L.
            typeid = String.valueOf(data);
            productFilterExtend.setTypeid(Long.valueOf(typeid));
        } else {
            showErrorView();
            this.finish();
        }
        title = intent.getStringExtra("DrugSortDataName");
        if (title == null || title.trim().equalsIgnoreCase("")) {
            title = getResources().getString(R.string.actionbar_title_default);
        }
        mStoreId = intent.getStringExtra("storeId");
        if (mStoreId == null) {
            mStoreId = "";
        }
        // A non-empty store id limits results to a one-element store list; otherwise no store list
        // is set.
        if (!mStoreId.isEmpty()) {
            List<String> stores = new ArrayList<String>();
            stores.add(mStoreId);
            productFilterExtend.setStores(stores);
        }
    }

    /**
     * 请求错误显示
     */
    private void showErrorView() {
        // The toast uses the list-fetch error text and is shown for a missing category id.
        Toast.makeText(this,
                getResources().getString(R.string.activity_druglist_fetch_list_error),
                Toast.LENGTH_LONG).show();
    }


    /**
     * Holds the page number the server last returned, not a local count; pull-up asks for this
     * value + 1.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * 获取数据列表unify接口
     */
    public interface FetchDrugListUnify {
        /**
         * Both calls post the filter as the body to the same path pattern, for example
         * /merchandise/searchextend/pricedesc/2.do. The logged-in call ends in .do and the
         * logged-out call ends in .action.
         */
        @POST("/merchandise/searchextend/{ordertype}/{pageno}.do")
        void getListLogin(@Path("ordertype") String ordertype, @Path("pageno") String pageno, @Body ProductFilterExtend productFilterExtend, NCallback<PaginationEntity<VProductListFilterEntity>> callback);
        @POST("/merchandise/searchextend/{ordertype}/{pageno}.action")
        void getListLogout(@Path("ordertype") String ordertype, @Path("pageno") String pageno, @Body ProductFilterExtend productFilterExtend, NCallback<PaginationEntity<VProductListFilterEntity>> callback);
    }



    /**
     * PopupWindow 实现 条件的选择
     */
    @SuppressLint("InflateParams")
    private void startPopupWindowFilter() {

        // The window is built once and reused; later calls only sync the radio buttons and show
        // it.
        if (null == popupWindowFilter) {
            popupWindowFilter = new PopupWindow(this);
            popupWindowFilter.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindowFilter.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindowFilter.update();
            // Gives the window a transparent background.
            popupWindowFilter.setBackgroundDrawable(new ColorDrawable(0));
            popupWindowFilter.setOutsideTouchable(true);
            popupWindowFilter.setAnimationStyle(R.style.AnimationMorePop);

            // ACTION_OUTSIDE reaches this listener because outside touches were enabled above. The
            // event is consumed, and dismissal is posted 100 ms later rather than done inside the
            // touch handling.
            popupWindowFilter.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 点击PopupWindow外部时延迟关闭
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the OK button or getDruglist may have
                                // dismissed the window during the delay.
                                if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
                                    popupWindowFilter.dismiss();
                                }

                            }
                        }, 100);
                        return true;
                    }
                    // 其他触摸事件不拦截
                    return false;
                }
            });

            popupWindowFilter.setContentView(popView);
        }
        // The radio clicks write straight into the filter, so the buttons are set from it each
        // time the popup opens to match the current state.
        if (productFilterExtend.isInsurance()) {
            radioButtonUnlimited.setChecked(false);
            radioButtonInsurance.setChecked(true);
        } else {
            radioButtonUnlimited.setChecked(true);
            radioButtonInsurance.setChecked(false);
        }

        // Shown below the filter button with a 2-pixel vertical offset, and only if it is not
        // already showing.
        if (null != popupWindowFilter && !popupWindowFilter.isShowing()) {
            popupWindowFilter.showAsDropDown(radioButtonDruglistFilter, 0, 2);
        }

    }

    /**
     * A non-null address is labelled as a saved address when it has an aid, or as the current
     * location when aid is null. In both cases it sets the filter's lat and lng and reloads page
     * 1. A null address clears the label and the coordinates without reloading.
     */
    private void putAddressData(AddressEntity addressEntity) {
        if (addressEntity != null) {
            this.addressEntity = addressEntity;
            if (this.addressEntity.getAid() != null) {
                // Guards against the view not being looked up yet.
                if (textViewAddress != null) {
                    textViewAddress.setText(getResources().getString(R.string.activity_store_detaillist_addr) + addressEntity.getAddress());
                }
            } else {
                if (textViewAddress != null) {
                    textViewAddress.setText(getResources().getString(R.string.map_loc_title_cur) + "：" + addressEntity.getAddress());
                }
            }
            productFilterExtend.setLat(this.addressEntity.getLat());
            productFilterExtend.setLng(this.addressEntity.getLng());
            getDruglist(false, sorttype);
        } else {
            this.addressEntity = null;
            if (textViewAddress != null) {
                textViewAddress.setText("");
            }
            productFilterExtend.setLat(null);
            productFilterExtend.setLng(null);
        }
    }

    /**
     * Closes any open filter popup, then chooses the page. A fresh load asks for page 1; an append
     * asks for currentPage + 1, so after page 3 it requests 4. The parameter shadows the field,
     * and callers pass the field's value.
     */
    private void getDruglist(final boolean isAddToLast, SortType sorttype) {

        if (popupWindowFilter != null && popupWindowFilter.isShowing()) {
            popupWindowFilter.dismiss();
        }
        int pageno = 1;
        if (isAddToLast) {
            pageno = currentPage + 1;
        }

        // The login state picks the endpoint and whether cookies are sent.
        if (LoginModel.hasLogin()) {
            getDrugListLogin(isAddToLast, sorttype, pageno);
        } else {
            getDrugListLogout(isAddToLast, sorttype, pageno);
        }
    }


    private void getDrugListLogin(final boolean isAddToLast, SortType sorttype, int pageno) {
        // The logged-in request carries the stored cookies; the logged-out path builds its adapter
        // without them.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        FetchDrugListUnify fetchDrugListUnifyI = new NRestAdapter<FetchDrugListUnify>(this,
                HttpHelper.loadStoreHttpUrl(this), FetchDrugListUnify.class)
                .setCookie(cookieStore).create();
        // If no service is created, refresh is still completed so the pull indicator stops.
        if (fetchDrugListUnifyI != null) {
            fetchDrugListUnifyI.getListLogin(sorttype.toString(), String.valueOf(pageno), productFilterExtend,
                    new NCallback<PaginationEntity<VProductListFilterEntity>>(this, new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
                    }) {
                        @Override
                        public void onSuccess(int statusCode, List<Header> headers,
                                              PaginationEntity<VProductListFilterEntity> result) {
                            // A fresh load clears first, so the list shows only the new page; an
                            // append keeps earlier pages.
                            if (!isAddToLast) {
                                druglist.clear();
                            }
                            if (result != null) {
                                // The page is taken from the response, so the next pull-up
                                // continues from what the server reports.
                                setCurrentPage(result.getPageNo());
                                druglist.addAll(result.getList());
                            }
                            mDrugListAdapter.notifyDataSetChanged();
                            // Once set, the ListView shows this view whenever the adapter is
                            // empty.
                            if (druglist.isEmpty()) {
                                realListView
                                        .setEmptyView(textViewDruglistEmpty);
                            }
                            // Every path ends with onRefreshComplete; without it the
                            // pull-to-refresh indicator would keep spinning.
                            druglistListView.onRefreshComplete();
                        }

                        @Override
                        public void onFailure(int statusCode, List<Header> headers, int errorType,
                                              String errorString, Throwable throwable) {
                            // Only error types from -9 to 9 with a non-empty message are shown to
                            // the user; every failure is logged.
                            if (errorType > -10 && errorType < 10
                                    && StrUtil.isNotEmpty(errorString)) {
                                Toast.makeText(DrugListActivity.this,
                                        errorString, Toast.LENGTH_LONG).show();
                            }
                            LogUtil.e(DrugListActivity.class, errorString);
                            druglistListView.onRefreshComplete();
                        }
                    });
        } else {
            druglistListView.onRefreshComplete();
        }
    }

    /**
     * Same as getDrugListLogin but without a cookie store and using the .action endpoint; the
     * result handling is identical.
     */
    private void getDrugListLogout(final boolean isAddToLast, SortType sorttype, int pageno) {
        FetchDrugListUnify fetchDrugListUnifyI = new NRestAdapter<FetchDrugListUnify>(this,
                HttpHelper.loadStoreHttpUrl(this), FetchDrugListUnify.class).create();
        if (fetchDrugListUnifyI != null) {
            fetchDrugListUnifyI.getListLogout(sorttype.toString(), String.valueOf(pageno), productFilterExtend,
                    new NCallback<PaginationEntity<VProductListFilterEntity>>(this, new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
                    }) {
                        @Override
                        public void onSuccess(int statusCode, List<Header> headers,
                                              PaginationEntity<VProductListFilterEntity> result) {
                            // A fresh load replaces the list; an append keeps earlier pages.
                            if (!isAddToLast) {
                                druglist.clear();
                            }
                            if (result != null) {
                                // As in the logged-in path, the next pull-up continues from the
                                // page the server returned.
                                setCurrentPage(result.getPageNo());
                                druglist.addAll(result.getList());
                            }

                            mDrugListAdapter.notifyDataSetChanged();

                            if (druglist.isEmpty()) {
                                realListView
                                        .setEmptyView(textViewDruglistEmpty);
                            }
                            druglistListView.onRefreshComplete();
                        }

                        @Override
                        public void onFailure(int statusCode, List<Header> headers, int errorType,
                                              String errorString, Throwable throwable) {
                            // Error types from -9 to 9 with a message are shown as a toast; the
                            // rest are only logged.
                            if (errorType > -10 && errorType < 10
                                    && StrUtil.isNotEmpty(errorString)) {
                                Toast.makeText(DrugListActivity.this,
                                        errorString, Toast.LENGTH_LONG).show();
                            }
                            LogUtil.e(DrugListActivity.class, errorString);
                            druglistListView.onRefreshComplete();
                        }
                    });
        } else {
            // Completes refresh when no service could be created, so the indicator does not hang.
            druglistListView.onRefreshComplete();
        }
    }

}
