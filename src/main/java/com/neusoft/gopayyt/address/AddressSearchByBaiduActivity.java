/*
 * Lets the user pick an address from points of interest found near a map centre, using the Baidu
 * map and POI search. initView finds the views, initData builds the list adapter, map and POI
 * searcher from them, and initEvent uses those objects, so that order is needed. The first centre
 * is the coordinates passed in the "AddressEntity" extra, marked on the map, or else the device
 * location. Each search, and each finished map move, sends results to poiListener, which refills
 * the shared addressList. Tapping a row returns that Address to the caller and closes the screen.
 */
package com.neusoft.gopayyt.address;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.adapter.AddressAdapter;
import com.neusoft.gopayyt.address.data.Address;
import com.neusoft.gopayyt.base.SiBaseActivity;
import com.neusoft.gopayyt.base.lbs.base.BaseLocation;
import com.neusoft.gopayyt.base.lbs.base.LocationResultListener;
import com.neusoft.gopayyt.base.lbs.bd.NBDLocation;
import com.neusoft.gopayyt.base.lbs.data.LocationData;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.data.AddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索，使用百度地图api
 */
public class AddressSearchByBaiduActivity extends SiBaseActivity {

    /**
     * Its lifecycle is forwarded from onResume, onPause and onDestroy; it is null before initView
     * and after onDestroy.
     */
    private MapView mapView;

    private BaiduMap mBaiduMap;

    private ListView listView;

    private AddressAdapter addressAdapter;

    /**
     * The adapter is built on this same list instance, so poiListener clears and refills it in
     * place and then notifies the adapter; reassigning the field would detach it from the list
     * view.
     */
    private List<Address> addressList = new ArrayList<Address>();

    /**
     * initEvent and overlay read its coordinates without a null check, so the launching intent is
     * expected to carry this extra.
     */
    private AddressEntity addressEntity;

    private ImageView imageLocation;

    private PoiSearch mPoiSearch;

    /**
     * Replaced on each currentMapLocation call; the location callbacks call finishLocation through
     * this field.
     */
    private BaseLocation location;

    @Override
    protected int initLayout() {
        return R.layout.activity_address_search;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips the forward when resuming before initView has run.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // 退出地图
            mapView.onDestroy();
            // Nulling the field makes any later onResume or onPause skip the map calls.
            mapView = null;
        }
    }


    @Override
    protected void initView() {
        super.initView();
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, getResources().getString(R.string.address_select));
        mapView = (MapView) findViewById(R.id.bmapView);
        listView = (ListView) findViewById(R.id.poiListView);
        imageLocation = (ImageView) findViewById(R.id.imageLocation);
    }

    @Override
    protected void initData() {
        super.initData();
        addressEntity = (AddressEntity) getIntent().getSerializableExtra("AddressEntity");
        addressAdapter = new AddressAdapter(this, addressList);
        listView.setAdapter(addressAdapter);
        mBaiduMap = mapView.getMap();
        // Zoom level 16 is applied with an animation rather than instantly.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.animateMapStatus(mapStatusUpdate); // 缩放级别设置为16
        // 隐藏缩放控件及第4个子控件
        int count = mapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
            if (3 == i && child != null) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        // poiListener is a field initializer, so it already exists when it is registered here.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    @Override
    protected void initEvent() {
        // poi列表配置
        if (StrUtil.isNotEmpty(addressEntity.getLat()) && StrUtil.isNotEmpty(addressEntity.getLng())) {
            // Only emptiness is checked; a non-empty, non-numeric string makes Double.valueOf
            // throw NumberFormatException.
            LatLng latLng = new LatLng(Double.valueOf(addressEntity.getLat()), Double.valueOf(addressEntity.getLng()));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            overlay();
            // The first search is started explicitly here; later searches come from
            // onMapStatusChangeFinish or currentMapLocation.
            mPoiSearch.searchNearby(getPoiNearbySearchOption(latLng));
        } else {
            // 当前定位
            currentMapLocation();
        }
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus status) {
            }


            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            public void onMapStatusChange(MapStatus status) {
            }

            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            public void onMapStatusChangeFinish(MapStatus status) {
                // Without a target there is no centre to search around, so the list keeps its last
                // results.
                if (status.target == null) {
                    return;
                }
                // 搜索新中心点周边
                mPoiSearch.searchNearby(getPoiNearbySearchOption(status.target));
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes addressList directly, which works because the adapter shows
                // this same list in the same order.
                Address address = (Address) addressList.get(position);
                Intent intent = new Intent();
                intent.putExtra("address", address);
                // The result code is 200, not RESULT_OK, so the caller must check for 200 and read
                // the "address" extra.
                setResult(200, intent);
                finish();
            }
        });
        // 点击定位按钮, 回到当前位置
        imageLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMapLocation();
            }
        });
    }

    /**
     * POI搜索监听
     */
    private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Clearing first means a failed or empty search leaves an empty list instead of stale
            // results.
            addressList.clear();
            if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR
                    && poiResult.getTotalPoiNum() > 0) {
                List<PoiInfo> allPoi = poiResult.getAllPoi();
                for (int i = 0; i < allPoi.size(); i++) {
                    PoiInfo poiInfo = allPoi.get(i);
                    Address address = new Address(poiInfo.city, poiInfo.name, poiInfo.address,
                            String.valueOf(poiInfo.location.longitude), String.valueOf(poiInfo.location.latitude));
                    addressList.add(address);
                }
            }
            // Called even when the search failed, so the list view shows the cleared list.
            addressAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        }
    };

    /**
     * 定位当前位置并搜索周边
     */
    private void currentMapLocation() {
        // With no network nothing happens: the map keeps its centre and no search is started.
        if (!NetworkUtil.isOpenNetwork(this)) {
            return;
        }
        location = new NBDLocation(this, new LocationResultListener() {

            @Override
            public void onLocationSuccess(LocationData locationData) {
                LatLng latLng = new LatLng(locationData.getLatitude(), locationData.getLongtitude());
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                mPoiSearch.searchNearby(getPoiNearbySearchOption(latLng));
                // Location is stopped after the first fix, so each call gives one reading rather
                // than continuous tracking.
                location.finishLocation();
            }

            @Override
            public void onLocationFailed() {
                location.finishLocation();
            }
        });
        location.initLocation();
        location.configLocation(false, -1, -1);
        location.startLocation();
    }

    /**
     * 周边搜索配置
     * @param latLng 中心点
     * @return
     */
    private PoiNearbySearchOption getPoiNearbySearchOption(LatLng latLng) {
        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
        // Every search uses this fixed keyword, and distance sorting puts the nearest match at the
        // top of the list.
        poiNearbySearchOption.keyword("房屋");
        poiNearbySearchOption.location(latLng);
        poiNearbySearchOption.radius(1000);
        poiNearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        return poiNearbySearchOption;
    }

    /**
     * 在地址位置添加标记覆盖物
     */
    private void overlay() {
        // Skipped after onDestroy has nulled mapView.
        if (mapView == null || mBaiduMap == null) {
            return;
        }
        if (StrUtil.isNotEmpty(addressEntity.getLat()) && StrUtil.isNotEmpty(addressEntity.getLng())) {
            LatLng latLng = new LatLng(Double.valueOf(addressEntity.getLat()), Double.valueOf(addressEntity.getLng()));
            // clear removes every overlay first, so the screen holds only this one marker.
            mBaiduMap.clear();
            BitmapDescriptor tel_ico = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_self);
            MarkerOptions option = new MarkerOptions().icon(tel_ico)
                    .position(latLng).title("0");
            mBaiduMap.addOverlay(option);
        }
    }

    private void setSelfOverlay() {

    }
}
