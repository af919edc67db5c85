/*
 * Wraps the AMap location client behind BaseLocation: initLocation creates the client and its
 * listener, configLocation sets options, and startLocation and finishLocation start and stop
 * updates. A fix passes only with a city name and coordinates inside a fixed box. A passing fix
 * becomes a LocationData carrying a district id looked up through GB2260DBHelper and goes to
 * onLocationSuccess; any other fix triggers onLocationFailed.
 */
package com.neusoft.gopayyt.base.lbs.bd;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.neusoft.gopayyt.base.lbs.base.BaseLocation;
import com.neusoft.gopayyt.base.lbs.base.LocationResultListener;
import com.neusoft.gopayyt.base.lbs.data.LocationData;
import com.neusoft.gopayyt.base.region.GB2260DBHelper;
import com.neusoft.gopayyt.base.utils.LogUtil;

public class NBDLocation extends BaseLocation {

	/**
	 * Created only in initLocation, so that call must come before configLocation, startLocation or
	 * finishLocation, which would otherwise hit a null client.
	 */
	private AMapLocationClient mLocationClient;
	private AMapLocationListener mGDLocationListener;

	public NBDLocation(Context context, LocationResultListener mLocationListener) {
		super(context, mLocationListener);
	}

	public AMapLocationClient getmLocationClient() {
		return mLocationClient;
	}

	@Override
	public void initLocation() {
		mLocationClient = new AMapLocationClient(context);
		mGDLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null && amapLocation.getCity() != null
						&& checkLoc(amapLocation)) {
					// Kept when the lookup below throws, so a failed lookup still reports success,
					// just with this id.
					String id = "000000";
					try{
						GB2260DBHelper myDBHelper = new GB2260DBHelper(context);
						// The city is resolved by name first and its id narrows the district
						// search; a null result at either step throws, is caught below and leaves
						// the fallback id.
						id = myDBHelper.getDistrictByName(
								amapLocation.getDistrict(),
								myDBHelper.getCityByName(amapLocation.getCity())
										.getId()).getId();
						myDBHelper.close();
					}catch(Exception e){
						LogUtil.d("get id error", e.getMessage());
					}

					mLocationListener.onLocationSuccess(new LocationData(
							amapLocation.getProvince(), amapLocation.getCity(),
							amapLocation.getDistrict(), amapLocation.getStreet(),
							amapLocation.getStreetNum(),
							amapLocation.getAddress(), id,
							amapLocation.getLatitude(), amapLocation
									.getLongitude()));
					LogUtil.d("Location", "Success");
				} else {
					mLocationListener.onLocationFailed();
					LogUtil.d("Location", "Failed, Unknown Error.");
				}
				
			}
		};
		
		mLocationClient.setLocationListener(mGDLocationListener);

	}

	@Override
	public void configLocation(boolean IsHighAccuracy, int timeinterval, int distanceinterval) {
		AMapLocationClientOption option = new AMapLocationClientOption();

		if(IsHighAccuracy)
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		else
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		
		option.setGpsFirst(IsHighAccuracy);
		option.setInterval(1000);
		// Must stay on: the listener rejects fixes without a city and copies province, street and
		// address into LocationData.
		option.setNeedAddress(true);
		mLocationClient.setLocationOption(option);

	}

	@Override
	public void startLocation() {
		mLocationClient.startLocation();
	}

	@Override
	public void finishLocation() {
		mLocationClient.stopLocation();
	}

	// 坐标须落在国内经纬度范围内
	private boolean checkLoc(AMapLocation amapLocation) {
		// Bounds are inclusive; a fix at latitude 2.0 fails the first test and is reported through
		// onLocationFailed.
		return amapLocation.getLatitude() >= 3.51
				&& amapLocation.getLatitude() <= 53.33
				&& amapLocation.getLongitude() >= 73.33
				&& amapLocation.getLongitude() <= 135.05;
	}

}
