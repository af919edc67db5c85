/*
 * Lets the user pick an address on an AMap map and return it to the caller. The camera starts at
 * the coordinates in the incoming AddressEntity, or at the device location when those are empty.
 * Each finished camera move starts an asynchronous POI search within 1000 metres of the new
 * centre. The results replace the shared addressList, which AddressAdapter shows in the ListView.
 * Tapping a row returns that Address with result code 200 and closes the screen. The MapView is
 * created with the saved state in onCreate and gets the resume, pause, save and destroy calls so
 * it follows the activity lifecycle.
 */
package com.neusoft.gopayyt.address;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ZoomControls;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.adapter.AddressAdapter;
import com.neusoft.gopayyt.address.data.Address;
import com.neusoft.gopayyt.base.lbs.base.BaseLocation;
import com.neusoft.gopayyt.base.lbs.base.LocationResultListener;
import com.neusoft.gopayyt.base.lbs.bd.NBDLocation;
import com.neusoft.gopayyt.base.lbs.data.LocationData;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.function.address.data.AddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图选取地址的类
 * */
public class AddressSearchByMapActivity extends SiActivity {
	// 拿过来的地址属性
	private AddressEntity addressEntity;
	private AddressAdapter addressAdapter;
	private ListView listView;
	/**
	 * Shared with addressAdapter and filled in place by poiListener, so the adapter keeps the same
	 * list reference and only needs notifyDataSetChanged.
	 */
	private List<Address> addressList = new ArrayList<Address>();
	private ImageView imageLocation;
	// 获取系统当前位置
	private BaseLocation location;
	private AMap mMap;
	private MapView mapView;
	// 搜索POI的类
	private PoiSearch.Query query;
	/**
	 * Replaced by a new instance on every doSearchQuery call.
	 */
	private PoiSearch mPoiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_search);

		initView();

		// mapView is only found in initView, and it must be created here before initData calls
		// getMap and initEvent moves the camera.
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
		}

		initData();

		initEvent();
	}

	@Override
	protected void initView() {
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, getResources().getString(R.string.address_select));
		mapView = (MapView) findViewById(R.id.bmapView);
		listView = (ListView) findViewById(R.id.poiListView);
		imageLocation = (ImageView) findViewById(R.id.imageLocation);
	}

	@Override
	protected void initData() {

		addressEntity = (AddressEntity) getIntent().getSerializableExtra(
				"AddressEntity");

		addressAdapter = new AddressAdapter(this, addressList);
		listView.setAdapter(addressAdapter);

		mMap = mapView.getMap();
		// Later camera moves read this zoom back from getCameraPosition, so the view stays at
		// level 16 unless the user zooms.
		mMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		// 隐藏放大缩小控件
		int count = mapView.getChildCount();
		// Hides any ZoomControls child and also the child at index 3, whatever its type.
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
			if (3 == i && child != null) {
				child.setVisibility(View.INVISIBLE);// 关键语句
			}
		}

	}

	@Override
	protected void initEvent() {
		// Both strings are parsed with Double.valueOf, so each must hold a number; a non-numeric
		// value throws NumberFormatException.
		if (StrUtil.isNotEmpty(addressEntity.getLat())
				&& StrUtil.isNotEmpty(addressEntity.getLng())) { // 如果父类拿过来的
																	// 地址实体的坐标不为空

			double lat = Double.valueOf(addressEntity.getLat());
			double lng = Double.valueOf(addressEntity.getLng());
			// Keeps the current zoom and sets bearing and tilt to 0, so only the centre changes.
			CameraUpdate camera = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(new LatLng(lat, lng),
							mMap.getCameraPosition().zoom, 0, 0));
			mMap.moveCamera(camera);
			// 在地图上显示该坐标
			overlay();
			// 通过坐标点搜索poi
			doSearchQuery(new LatLonPoint(Double.valueOf(addressEntity.getLat()),
					Double.valueOf(addressEntity.getLng())));

		} else {
			// With no coordinates passed in, the map starts at the device location instead.
			currentMapLocation();
		}
		
		// This listener is set after the first camera move, which is why that first search is
		// started explicitly above; from here on every pan or zoom starts a new search.
		mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				if (cameraPosition != null) {
					if (cameraPosition.target != null) {
						LatLonPoint p = new LatLonPoint(
								cameraPosition.target.latitude,
								cameraPosition.target.longitude);
						
						doSearchQuery(p);
					}
				}
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter shows addressList itself, so the row position indexes it directly.
				Address addr = addressList.get(position);
				Intent intent = new Intent();
				intent.putExtra("address", addr);
				// The caller reads the chosen Address from the "address" extra when the result
				// code is 200.
				AddressSearchByMapActivity.this.setResult(200, intent);
				AddressSearchByMapActivity.this.finish();
			}
		});
		
		imageLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentMapLocation();
			}
		});

	}

	/**
	 * 获取系统当前位置
	 * */
	private void currentMapLocation() {
		// Without an open network no location is requested and the map stays where it is.
		if (NetworkUtil.isOpenNetwork(this)) {
			// Each call makes a new locator and overwrites the field; both callbacks stop it after
			// the first answer.
			location = new NBDLocation(this, new LocationResultListener() {
				@Override
				public void onLocationSuccess(LocationData locationData) {
					// 在地图上显示该坐标
					CameraUpdate camera = CameraUpdateFactory
							.newCameraPosition(new CameraPosition(new LatLng(
									locationData.getLatitude(),
									locationData.getLongtitude()), mMap
									.getCameraPosition().zoom, 0, 0));
					mMap.moveCamera(camera);

					LatLonPoint p = new LatLonPoint(
							locationData.getLatitude(),
							locationData.getLongtitude());
					doSearchQuery(p);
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
	}

	/**
	 * 开始进行poi搜索
	 */
	private void doSearchQuery(LatLonPoint lp) {
		// The keyword is empty, so matching rests on the fixed category string and on the city
		// name from CityUtils.
		query = new PoiSearch.Query("",
				"120201|120302|141400|141200|170100|060101|050101|110101|150500",
				CityUtils.getCityName(this));
		// Only the first page of at most 10 POIs is fetched, sorted by distance, so the nearest
		// one comes first.
		query.setPageSize(10); // 设置每页最多返回多少条poiitem
		query.setPageNum(0); // 设置查第一页
		query.setDistanceSort(true);

		if (lp != null) {
			// If the search object cannot be built, the search is dropped and the list keeps its
			// previous contents.
			try {
				mPoiSearch = new PoiSearch(this, query);
			} catch (com.amap.api.services.core.AMapException e) {
				e.printStackTrace();
				return;
			}
			mPoiSearch.setOnPoiSearchListener(poiListener);
			mPoiSearch.setBound(new PoiSearch.SearchBound(lp, 1000, true));// 设置搜索区域为以lp点为圆心，其周围1000米范围
			mPoiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	/**
	 * POI查询的监听
	 */
	private PoiSearch.OnPoiSearchListener poiListener = new PoiSearch.OnPoiSearchListener() {
		@Override
		public void onPoiItemSearched(PoiItem item, int rcode) {
		}

		@Override
		public void onPoiSearched(PoiResult result, int rcode) {
			// Only code 1000 updates the list; any other code leaves the previous results on
			// screen. A successful search with no POIs clears the list and shows it empty.
			if (rcode == 1000) {
				addressList.clear();
				if (result != null && result.getPois() != null
						&& result.getPois().size() > 0) {
					List<PoiItem> items = result.getPois();
					for (PoiItem poiItem : items) {
						// Address takes city, title and snippet, then longitude before latitude,
						// both as strings.
						Address address = new Address(poiItem.getCityName(),
								poiItem.getTitle(), poiItem.getSnippet(),
								String.valueOf(poiItem.getLatLonPoint()
										.getLongitude()), String
										.valueOf(poiItem.getLatLonPoint()
												.getLatitude()));
						addressList.add(address);
					}
				}
				addressAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 在地图上显示该坐标
	 * */
	private void overlay() {
		if (this.mapView != null && this.mMap != null
				&& StrUtil.isNotEmpty(addressEntity.getLat())
				&& StrUtil.isNotEmpty(addressEntity.getLng())) {

			LatLng ll = new LatLng(Double.valueOf(addressEntity.getLat()),
					Double.valueOf(addressEntity.getLng()));
			// 清除覆盖物
			mMap.clear();

			// mMap.clear above removes earlier markers, so the map holds only this one, centred on
			// the point by the 0.5/0.5 anchor.
			MarkerOptions options = new MarkerOptions();
			options.anchor((float) 0.5, (float) 0.5);
			options.position(ll);
			options.title("0");
			options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.ico_map_self)));
			options.draggable(false);
			mMap.addMarker(options);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
			mapView.onDestroy();
			// Setting the field to null makes the null checks in onResume and onPause skip the
			// destroyed view.
			mapView = null;
		}
	}
}
