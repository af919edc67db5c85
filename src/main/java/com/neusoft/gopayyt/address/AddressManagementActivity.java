/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list and returns the chosen one
 * to the calling screen as a serializable AddressEntity. Intent extras decide two things: whether
 * the list is filtered by the current city (select mode), and whether a row for the current
 * position is shown. That row comes from a location fix followed by a nearby POI search, whose
 * first hit becomes an AddressEntity with a null aid. On entry the list is fetched with jump set,
 * so an empty result opens the add screen; returning from the add or edit screen with RESULT_OK
 * reloads the list. The loading dialog is shared: when select mode and the location row are both
 * on, the location flow shows and hides it and the list requests leave it alone.
 */
package com.neusoft.gopayyt.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.lbs.base.BaseLocation;
import com.neusoft.gopayyt.base.lbs.base.LocationResultListener;
import com.neusoft.gopayyt.base.lbs.bd.NBDLocation;
import com.neusoft.gopayyt.base.lbs.data.LocationData;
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
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.AddressListAdapter;
import com.neusoft.gopayyt.function.address.AddressUtils;
import com.neusoft.gopayyt.function.address.data.AddressEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class AddressManagementActivity extends SiActivity {

    /**
     * Request codes for the add and edit screens, switched on in onActivityResult.
     * ACTIVITY_RESULT_ADD is also passed to setResult on back and when the intent is missing; its
     * value 0 equals Activity.RESULT_CANCELED.
     */
    public final static int ACTIVITY_RESULT_ADD = 0;
    public final static int ACTIVITY_RESULT_MOD = 1;

    private PullToRefreshListView addressListView;
    private ListView realListView;
    /**
     * Handed to the adapter in initEvent; each fetch clears and refills this same instance and
     * then calls notifyDataSetChanged.
     */
    private List<AddressEntity> addressList;
    private AddressListAdapter addressListAdapter;
    /**
     * Only read and written through the public getter and setter below; nothing else in this class
     * uses it.
     */
    private String defaultAddressAid = "";
    /**
     * The default true is replaced by the "isSelectMode" extra in getIntentData before initEvent
     * builds the adapter; true selects the city-filtered fetch.
     */
    private boolean isSelectMode = true;
    private boolean showLoc = false;
    /**
     * aid of the address marked as current, from the "CurrentAid" extra. Null means the location
     * row is drawn highlighted, and choosing the location row resets it to null.
     */
    private String currentAid = null;

    private DrugLoadingDialog loadingDialog;

    // 存储当前定位地址
    private String locationAddr;

    /**
     * Kept in a field so the location callbacks can call finishLocation on the same instance that
     * was started.
     */
    private BaseLocation location;

    private RelativeLayout layoutLocation;

    private TextView textViewLocAddress;

    private PoiSearch mPoiSearch;
    private PoiSearch.Query query;

    /**
     * Receives the asynchronous POI search started in doSearchQuery and fills or fails the
     * location row.
     */
    private PoiSearch.OnPoiSearchListener poiListener = new PoiSearch.OnPoiSearchListener() {
        //poi列表
        @Override
        public void onPoiSearched(PoiResult result, int rCode) {

            // Results are processed only when rCode is 1000; other codes leave the location row
            // unchanged.
            if (rCode == 1000) {
                if (result != null && result.getPois() != null
                        && result.getPois().size() > 0) {
                    // Only the first POI is used, and the search is distance-sorted. The entity
                    // gets a null aid and def false, the POI snippet as its address, and the POI
                    // coordinates as strings.
                    PoiItem mPoi = result.getPois().get(0);
                    AddressEntity addressEntity = new AddressEntity();
                    addressEntity.setAid(null);
                    addressEntity.setDef(false);
                    addressEntity.setAddress(mPoi.getSnippet());
                    addressEntity.setLbsAddr(locationAddr);
                    addressEntity.setLat(String.valueOf(mPoi.getLatLonPoint().getLatitude()));
                    addressEntity.setLng(String.valueOf(mPoi.getLatLonPoint().getLongitude()));
                    initLocationLayout(addressEntity);
                } else {
                    // 地址定位失败
                    initLocationLayoutFailed();
                }

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    };

    /**
     * Order matters: initView finds the views, initData reads the intent and creates addressList,
     * and initEvent then builds the adapter from both and starts the first fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        addressListView = (PullToRefreshListView) findViewById(R.id.addressListView);
        realListView = addressListView.getRefreshableView();
        // Only a pull down from the top triggers onRefresh, which reloads without the jump-to-add
        // behaviour.
        addressListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        addressListView.setScrollingWhileRefreshingEnabled(true);

        layoutLocation = (RelativeLayout) findViewById(R.id.layoutLocation);
        textViewLocAddress = (TextView) findViewById(R.id.textViewLocAddress);

        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {

        getIntentData();

        // Action bar with a back button and an add button. Back goes through onBackPressed so a
        // result code is set; add opens the add screen.
        SiActionBar.getTitleBackAddActionBar(getSupportActionBar(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jumpToAdd();
                    }
                },
                getResources().getString(R.string.address_title));
        addressList = new ArrayList<AddressEntity>();
    }

    @Override
    protected void initEvent() {
        addressListAdapter = new AddressListAdapter(this, addressList, isSelectMode, currentAid);
        addressListView.setAdapter(addressListAdapter);
        addressListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getAddressList();
            }
        });

        // The location row stays hidden unless showLoc is set; when it is, the location lookup
        // runs alongside the list fetch started below.
        if(showLoc){
            layoutLocation.setVisibility(View.VISIBLE);
            fakeAddressFromLocation();
        }

        // 进入页面的时候判断，如果地址列表为空，则直接跳转编辑地址
        getAddressList(true);
    }

    @Override
    public void onBackPressed() {
        // Sets result code 0 (RESULT_CANCELED) before finishing, so the caller receives no
        // AddressEntity.
        setResult(ACTIVITY_RESULT_ADD);
        super.onBackPressed();
    }

    /**
     *<pre>
     * 获取Intent传递的数据
     *
     *</pre>
     */
    private void getIntentData(){
        Intent intent = getIntent();
        if(intent == null){
            setResult(ACTIVITY_RESULT_ADD);
            finish();
        }
        // Extras read: "isSelectMode" (default true), "showLoc" (default false) and "CurrentAid"
        // (null when absent).
        isSelectMode = intent.getBooleanExtra("isSelectMode", true);
        showLoc = intent.getBooleanExtra("showLoc", false);
        currentAid = intent.getStringExtra("CurrentAid");
    }

    /**
     * <pre>
     * 根据是否选择模式，获取不同的地址列表
     *
     * </pre>
     */
    private void getAddressList() {
        getAddressList(false);
    }

    /**
     * jump is true only for the first load from initEvent; pull-to-refresh and returns from the
     * add or edit screen pass false.
     */
    private void getAddressList(boolean jump) {
        if (isSelectMode) {
            getAddressListFilterCity(jump);
        } else {
            getAddressListAll(jump);
        }
    }

    /**
     * <pre>Retrofit获取所有地址列表
     *
     */
    private void getAddressListAll(final boolean jump) {
        // A new cookie store and REST adapter are built on each call against the store base URL.
        // If create() yields null, the pull indicator is stopped and no request is made.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        NRestAdapter<AddressOperation> restAdapter = new NRestAdapter<AddressOperation>(this,
                HttpHelper.loadStoreHttpUrl(this), AddressOperation.class).setCookie(persistentCookieStore);
        AddressOperation addressOperation = restAdapter.create();

        if (addressOperation == null) {
            addressListView.onRefreshComplete();
            return;
        }

        // When select mode and the location row are both on, the dialog belongs to the location
        // flow, so list requests neither show nor hide it.
        if (!(isSelectMode && showLoc)) {
            if (loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
        }

        addressOperation.getList(new NCallback<List<AddressEntity>>(this,
                new TypeReference<List<AddressEntity>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<AddressEntity> result) {
                // The contents are replaced rather than appended, so repeated refreshes do not
                // duplicate rows.
                addressList.clear();
                addressList.addAll(result);
                addressListAdapter.notifyDataSetChanged();
                addressListView.onRefreshComplete();

                if (!(isSelectMode && showLoc)) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }

                // An empty list on the first load opens the add screen after a 300 ms delay,
                // posted through a Handler.
                if (jump && addressList.size() == 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            jumpToAdd();
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int failureCode,
                                  String description, Throwable error) {
                // Only failure codes from -9 to 9 show the server description as a toast, and only
                // when it is non-empty. Every failure is logged and stops the refresh indicator.
                if (failureCode > -10 && failureCode < 10) {
                    if (StrUtil.isNotEmpty(description)) {
                        Toast.makeText(AddressManagementActivity.this, description, Toast.LENGTH_LONG).show();
                    }
                }
                LogUtil.e(AddressManagementActivity.class, description);
                addressListView.onRefreshComplete();
                if (!(isSelectMode && showLoc)) {
                    if (loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                }
            }
        });
    }

    /**
     *
     *<pre>根据当前城市，获取地址列表
     *
     */
    private void getAddressListFilterCity(final boolean jump) {
        // Same flow as getAddressListAll, except the request path carries the city id from
        // CityUtils, so only addresses for the current city are requested.
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        NRestAdapter<AddressOperation> restAdapter = new NRestAdapter<AddressOperation>(this,
                HttpHelper.loadStoreHttpUrl(this), AddressOperation.class).setCookie(persistentCookieStore);
        AddressOperation addressOperation = restAdapter.create();

        if (addressOperation == null) {
            addressListView.onRefreshComplete();
            return;
        }

        if (!(isSelectMode && showLoc)) {
            if (loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }
        }

        addressOperation.getListFilterCity(CityUtils.getCityId(this),
                new NCallback<List<AddressEntity>>(this,
                        new TypeReference<List<AddressEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<AddressEntity> result) {
                        addressList.clear();
                        addressList.addAll(result);
                        addressListAdapter.notifyDataSetChanged();
                        addressListView.onRefreshComplete();

                        if (!(isSelectMode && showLoc)) {
                            if (loadingDialog != null && loadingDialog.isShow()) {
                                loadingDialog.hideLoading();
                            }
                        }

                        if (jump && addressList.size() == 0) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    jumpToAdd();
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int failureCode,
                                          String description, Throwable error) {
                        if (failureCode > -10 && failureCode < 10) {
                            if (StrUtil.isNotEmpty(description)) {
                                Toast.makeText(AddressManagementActivity.this, description, Toast.LENGTH_LONG).show();
                            }
                        }
                        LogUtil.e(AddressManagementActivity.class, description);
                        addressListView.onRefreshComplete();
                        if (!(isSelectMode && showLoc)) {
                            if (loadingDialog != null && loadingDialog.isShow()) {
                                loadingDialog.hideLoading();
                            }
                        }
                    }
                });
    }

    /**
     * Opens AddressAddModActivity in add mode with request code ACTIVITY_RESULT_ADD, so a
     * RESULT_OK return reloads the list.
     */
    private void jumpToAdd(){
        Intent intent = new Intent();
        intent.putExtra("OperaterType", OperaterType.add);
        intent.setClass(AddressManagementActivity.this, AddressAddModActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_ADD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes reload only on RESULT_OK; a cancelled add or edit screen leaves the
        // list as it is.
        switch (requestCode) {
            case ACTIVITY_RESULT_ADD:
                // 新增地址
                if (resultCode == RESULT_OK) {
                    getAddressList();
                }
                break;
            case ACTIVITY_RESULT_MOD:
                // 修改地址
                if (resultCode == RESULT_OK) {
                    getAddressList();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * <pre>
     * 选择地址
     *
     * @param entity
     * </pre>
     */
    public void selectAddress(final AddressEntity entity) {
        // Persists the chosen entity through AddressUtils and removes the location row highlight.
        // It then returns the entity under the "AddressEntity" key with RESULT_OK and finishes.
        AddressUtils.saveAddress(this, entity);
        // 确保定位信息清除
        clearLocationSelect();
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("AddressEntity", entity);
        intent.putExtras(data);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Retrofit endpoints on the store base URL; every call is a POST whose result is delivered
     * asynchronously to the NCallback.
     */
    public interface AddressOperation {
        /**
         * <pre>Retrofit 添加或者修改地址
         *
         * @param operaterType
         * @param entity
         * @param callback
         */
        @POST("/address/{operater}.do")
        void addToList(@Path("operater") AddressManagementActivity.OperaterType operaterType, @Body AddressEntity entity, NCallback<AddressEntity> callback);

        /**
         * <pre>Retrofit 删除或者修改地址
         *
         * @param operaterType
         * @param entity
         * @param callback
         */
        @POST("/address/{operater}.do")
        void delModList(@Path("operater") AddressManagementActivity.OperaterType operaterType, @Body AddressEntity entity, NCallback<String> callback);

        /**
         * <pre>Retrofit 设置默认地址
         *
         * @param aid
         * @param callback
         */
        @POST("/address/setdef/{aid}.do")
        void setDefault(@Path("aid") String aid, NCallback<String> callback);

        /**
         * <pre>Retrofit 获取地址详情
         *
         * @param aid
         * @param callback
         */
        @POST("/address/detail/{aid}.do")
        void getAddress(@Path("aid") String aid, NCallback<AddressEntity> callback);


        /**
         * <pre>获取当前用户所有地址
         *
         * @param callback
         */
        @POST("/address/list.do")
        void getList(NCallback<List<AddressEntity>> callback);

        /**
         * <pre>
         * 根据当前城市获取所有地址
         *
         * </pre>
         */
        @POST("/address/list/{cityid}.do")
        void getListFilterCity(@Path("cityid") String cityid, NCallback<List<AddressEntity>> callback);

    }

    /**
     * <pre>地址操作　新增、修改、删除
     *
     */
    public enum OperaterType {
        /**
         * Enum names are substituted into the {operater} path segment, giving paths such as
         * /address/add.do, /address/delete.do or /address/update.do.
         */
        add, delete, update;
    }

    public String getDefaultAddressAid() {
        return defaultAddressAid;
    }

    public void setDefaultAddressAid(String defaultAddressAid) {
        this.defaultAddressAid = defaultAddressAid;
    }

    // -------------- 定位相关 ----------------- //

    /**
     *<pre>
     * 获取当前定位地址
     *
     *</pre>
     */
    private void fakeAddressFromLocation() {
        // Shows the dialog that the location and POI callbacks later hide.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        locationAddr = "";
        // The listener stops location updates after the first success or failure, so each call
        // uses a single fix.
        location = new NBDLocation(this, new LocationResultListener() {
            @Override
            public void onLocationSuccess(LocationData locationData) {
                locationAddr = locationData.getAddress();
                // The fix's coordinates become the centre of the POI search. The dialog is hidden
                // right after the search starts, before its result arrives; poiListener hides it
                // again only if it is still shown.
                LatLonPoint latLonPoint = new LatLonPoint(locationData.getLatitude(), locationData.getLongtitude());
                doSearchQuery(latLonPoint);
                location.finishLocation();

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onLocationFailed() {
                Toast.makeText(AddressManagementActivity.this, getResources().getString(R.string.address_location_fail), Toast.LENGTH_LONG).show();
                location.finishLocation();

                initLocationLayoutFailed();

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
        location.initLocation();
        location.configLocation(false, -1, -1);
        location.startLocation();
    }

    private void doSearchQuery(LatLonPoint latLonPoint) {

        // With an empty keyword, the search is narrowed only by the type filter, the city name and
        // the bound set below.
        String serachString = "";
        String typeName = "120201|120302|141400|141200|170100|060101|050101|110101|150500";
        String cityName = CityUtils.getCityName(this);
        query = new PoiSearch.Query(serachString, typeName, cityName);
        // Only the first page of at most 10 POIs is requested, sorted nearest first.
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        query.setDistanceSort(true);
        // A null point skips the search and leaves the location row as it was.
        if (latLonPoint != null) {
            try {
                // If the PoiSearch cannot be created, the exception is printed and the row is left
                // unchanged.
                mPoiSearch = new PoiSearch(AddressManagementActivity.this, query);
            } catch (com.amap.api.services.core.AMapException e) {
                e.printStackTrace();
                return;
            }
            mPoiSearch.setOnPoiSearchListener(poiListener);
            // Limits results to a 1000-metre radius around the fix.
            mPoiSearch.setBound(
                    new PoiSearch.SearchBound(latLonPoint, 1000, true));
            mPoiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
    *<pre>
    * 定位成功，初始化定位布局
    *
    *</pre>
    * @param entity
    */
    private void initLocationLayout(final AddressEntity entity) {
        textViewLocAddress.setText(entity.getAddress());
        // Highlighted when no saved address is current, meaning the location is the active choice;
        // otherwise the row uses the normal selector background.
        if(currentAid == null){
            layoutLocation.setBackgroundResource(R.drawable.ico_insu_selected_bg);
        }else {
            layoutLocation.setBackgroundResource(R.drawable.selector_location_item_bg);
        }
        // Choosing the location clears the cached address, moves the highlight from the list to
        // this row, and returns the POI entity with RESULT_OK; finish runs 50 ms later.
        layoutLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置地址清空
                AddressUtils.clearAddressCache(AddressManagementActivity.this);
                layoutLocation.setBackgroundResource(R.drawable.ico_insu_selected_bg);
                // 清空之前选中地址
                currentAid = null;
                addressListAdapter.setCurrentAid(currentAid);
                addressListAdapter.notifyDataSetChanged();
                // 设置定位地址选中
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putSerializable("AddressEntity", entity);
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
                // 延迟一下
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 50);
            }
        });
    }

    /**
    *<pre>
    * 定位失败初始化
    *
    *</pre>
    */
    private void initLocationLayoutFailed() {
        // In the failure state, the row shows the failure text and tapping it only repeats the
        // toast, so nothing can be returned from it.
        textViewLocAddress.setText(getResources().getString(R.string.address_location_fail));
        layoutLocation.setBackgroundResource(R.drawable.selector_location_item_bg);
        layoutLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(AddressManagementActivity.this, getResources().getString(R.string.address_location_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Null-checked because layoutLocation is assigned only in initView; selectAddress calls this
     * before returning a list address.
     */
    public void clearLocationSelect() {
        // 取消定位布局高亮
        if (layoutLocation != null) {
            layoutLocation.setBackgroundResource(R.drawable.selector_location_item_bg);
        }
    }
}
