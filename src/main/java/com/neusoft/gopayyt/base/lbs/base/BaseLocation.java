package com.neusoft.gopayyt.base.lbs.base;

import android.content.Context;

/**
 * 定位基类：具体的定位实现（如 NBDLocation）继承本类，
 * 按 initLocation → configLocation → startLocation 的顺序使用，结束时调用 finishLocation。
 * 定位结果通过 LocationResultListener 回调。
 */
public abstract class BaseLocation {

	protected Context context;

	protected LocationResultListener mLocationListener;

	/**
	 * Both values are stored without a null check. Subclasses reach them through the protected
	 * fields, and the context lives as long as this object.
	 */
	public BaseLocation(Context context, LocationResultListener mLocationListener) {
		this.context = context;
		this.mLocationListener = mLocationListener;
	}

	/**
	 * 初始化定位客户端
	 */
	public abstract void initLocation();

	/**
	 * 配置定位参数
	 *
	 * @param IsHighAccuracy   是否高精度定位
	 * @param timeinterval     定位间隔（毫秒）
	 * @param distanceinterval 定位距离间隔（米）
	 */
	public abstract void configLocation(boolean IsHighAccuracy, int timeinterval, int distanceinterval);

	/**
	 * 开始定位
	 */
	public abstract void startLocation();

	/**
	 * 结束定位
	 */
	public abstract void finishLocation();
}
