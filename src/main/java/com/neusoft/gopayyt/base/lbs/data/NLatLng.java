/*
 * A latitude and longitude pair that can travel in a Bundle as a Parcelable and can be turned into
 * a Baidu map LatLng.
 */
package com.neusoft.gopayyt.base.lbs.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图坐标（纬度、经度），可放入 Bundle 传递
 */
public class NLatLng implements Parcelable {

	/**
	 * 纬度
	 */
	private double latitude;

	/**
	 * 经度
	 */
	private double longitude;

	public NLatLng() {
	}

	public NLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 转成百度地图的坐标
	 */
	public LatLng getBDLatLng() {
		// Builds a new LatLng from the same two values on every call, without any coordinate
		// conversion.
		return new LatLng(latitude, longitude);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Latitude is written before longitude, and createFromParcel reads the values in the same
		// order; reordering either side swaps the coordinates.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Creator<NLatLng> CREATOR = new Creator<NLatLng>() {
		@Override
		public NLatLng createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readDouble becomes the
			// latitude, which matches the order used by writeToParcel.
			return new NLatLng(source.readDouble(), source.readDouble());
		}

		@Override
		public NLatLng[] newArray(int size) {
			return new NLatLng[size];
		}
	};
}
