/*
 * Resolves a single address and reports it through onGetDataSuccess or onGetDataFailure, which a
 * subclass implements. With no network it reports success with a null address. For a logged-in
 * user with a stored selection, it refreshes that address from the server. Otherwise it locates
 * the device, searches points of interest near it, and turns the nearest hit into an address. All
 * results arrive later from network, location or search callbacks. The field locationAddr carries
 * the located address text from the location callback to the search callback.
 */
package com.neusoft.gopayyt.function.address;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayyt.address.AddressManagementActivity;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.base.lbs.base.BaseLocation;
import com.neusoft.gopayyt.base.lbs.base.LocationResultListener;
import com.neusoft.gopayyt.base.lbs.bd.NBDLocation;
import com.neusoft.gopayyt.base.lbs.data.LocationData;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.net.NRestAdapter;
import com.neusoft.gopayyt.base.utils.LogUtil;
import com.neusoft.gopayyt.base.utils.NetworkUtil;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.address.data.AddressEntity;

import java.util.List;

import retrofit.client.Header;

public abstract class DefaultPointAgent {
	
	private Context context;
	
	private String locationAddr;
	
	private BaseLocation location;
	
	private PoiSearch mPoiSearch;
	
	private PoiSearch.Query query;
	
	public DefaultPointAgent(Context context){
		this.context = context;
	}
	
	/**
	 * Entry point; each branch ends in exactly one asynchronous path, except the offline branch,
	 * which reports at once.
	 */
	public void getData(){
		if(NetworkUtil.isOpenNetwork(context)){
			if(LoginModel.hasLogin()){
				if(AddressUtils.hasSelectedAddress(context)){
					getSelectedAddress();
				}else{
					//自动获取定位的位置
					fakeAddressFromLocation();
				}
			}else{
				fakeAddressFromLocation();
			}
		}else{
			// A null item means no network, so subclasses must accept null in onGetDataSuccess.
			onGetDataSuccess(null);
		}
	}
	
	private void getDefaultAddress() {
		final PersistentCookieStore cookieStore = new PersistentCookieStore(
				context);
		AddressManagementActivity.AddressOperation service = new NRestAdapter<AddressManagementActivity.AddressOperation>(
				context, HttpHelper.loadBaseHttpUrl(context), AddressManagementActivity.AddressOperation.class)
				.setCookie(cookieStore).create();
		if (service == null) {
			return;
		}
		// Asks the server for the user's addresses, filtered by the current city id.
		service.getListFilterCity(CityUtils.getCityId(context),
				new NCallback<List<AddressEntity>>(context, new TypeReference<List<AddressEntity>>(){}) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers, List<AddressEntity> filterList) {
						// An empty or missing list falls back to locating the device instead.
						if(filterList == null || filterList.isEmpty()){
							fakeAddressFromLocation();
							return;
						}
						AddressEntity def = null;
						// Each entry flagged as default is reported as it is found; only when none
						// is flagged is the first entry used.
						for(AddressEntity item : filterList){
							if(item.isDef()){
								def = item;
								onGetDataSuccess(item);
							}
						}
						if(def == null ){
							AddressEntity item = filterList.get(0);
							onGetDataSuccess(item);
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String message, Throwable ex) {
						// Only error codes from -9 to 9 with a message are shown to the user;
						// every failure is logged.
						if (errorCode > -10 && errorCode < 10) {
							if (StrUtil.isNotEmpty(message)) {
								Toast.makeText(DefaultPointAgent.this.context, message, Toast.LENGTH_LONG)
										.show();
							}
						}
						LogUtil.e(DefaultPointAgent.class, message);
					}
				});
	}
	
	/**
	 * The locally stored selection is the fallback in every case: no service, a null reply or a
	 * failed request all report it unchanged.
	 */
	private void getSelectedAddress() {
		final AddressEntity address = AddressUtils.getAddress(context);
		String aid = address.getAid();
		final PersistentCookieStore cookieStore = new PersistentCookieStore(
				context);
		AddressManagementActivity.AddressOperation service = new NRestAdapter<AddressManagementActivity.AddressOperation>(
				context, HttpHelper.loadBaseHttpUrl(context), AddressManagementActivity.AddressOperation.class)
				.setCookie(cookieStore).create();
		if (service == null) {
			onGetDataSuccess(address);
			return;
		}
		service.getAddress(aid, new NCallback<AddressEntity>(context, AddressEntity.class) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers, AddressEntity entity) {
						if(entity != null){
							onGetDataSuccess(entity);
						}else{
							onGetDataSuccess(address);
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String message, Throwable ex) {
						onGetDataSuccess(address);
					}
				});
	}
	
	private void fakeAddressFromLocation(){
		// Clears address text left from any earlier run before a new fix arrives.
		locationAddr = "";
		location = new NBDLocation(context, new LocationResultListener() {

			@Override
			public void onLocationSuccess(LocationData data) {
				locationAddr = data.getAddress();
				LatLonPoint point = new LatLonPoint(data.getLatitude(), data.getLongtitude());
				// The search runs before the locator is shut down, and the address text is stored
				// first because the search listener reads it.
				doSearchQuery(point);
				location.finishLocation();
			}

			@Override
			public void onLocationFailed() {
				location.finishLocation();
				onGetDataFailure();
			}
		});
		// The locator needs init, then config, then start, in this order.
		location.initLocation();
		location.configLocation(false, -1, -1);
		location.startLocation();
	}
	
	/**
	 * 开始进行poi搜索
	 */
	private void doSearchQuery(LatLonPoint point) {
		// Ten results per page, first page, sorted by distance, so the first result is the nearest
		// point of interest within the bound below.
		query = new PoiSearch.Query("",
				"120201|120302|141400|141200|170100|060101|050101|110101|150500",
				CityUtils.getCityName(context));// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		query.setDistanceSort(true);
		// With a null point no search starts and no callback follows.
		if (point != null) {
			try {
				mPoiSearch = new PoiSearch(context, query);
			} catch (AMapException e) {
				e.printStackTrace();
				return;
			}
			mPoiSearch.setOnPoiSearchListener(poiListener);
			mPoiSearch.setBound(new PoiSearch.SearchBound(point, 1000, true));// 设置搜索区域为以point点为圆心，其周围1000米范围
			mPoiSearch.searchPOIAsyn();// 异步搜索
		}
	}
	
	private PoiSearch.OnPoiSearchListener poiListener = new PoiSearch.OnPoiSearchListener() {
		
		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// Only a success code with at least one result builds an address; any other outcome
			// reports failure.
			if (rCode == AMapException.CODE_AMAP_SUCCESS) {
				if(result.getPois() != null && result.getPois().size() > 0){
					PoiItem resultItem = result.getPois().get(0);
					AddressEntity entity = new AddressEntity();
					// No aid and not default, which marks the address as derived from location
					// rather than saved by the user.
					entity.setAid(null);
					entity.setDef(false);
					entity.setAddress(resultItem.getSnippet());
					entity.setLbsAddr(locationAddr);
					entity.setLat(String.valueOf(resultItem.getLatLonPoint().getLatitude()));
					entity.setLng(String.valueOf(resultItem.getLatLonPoint().getLongitude()));
					onGetDataSuccess(entity);
				}else {
					onGetDataFailure();
				}
			} else {
				onGetDataFailure();
			}
		}

		// Left empty because only the list search, searchPOIAsyn, is started.
		@Override
		public void onPoiItemSearched(PoiItem item, int rCode) {

		}
	};
	
	protected abstract void onGetDataSuccess(AddressEntity item);
	
	protected abstract void onGetDataFailure();
}
