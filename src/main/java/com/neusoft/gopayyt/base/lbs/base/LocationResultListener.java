package com.neusoft.gopayyt.base.lbs.base;

import com.neusoft.gopayyt.base.lbs.data.LocationData;

/**
 * 定位结果回调
 */
public interface LocationResultListener {

	/**
	 * 定位成功
	 *
	 * @param locationData 定位所得的省市区、街道、地址、区划编码与经纬度
	 */
	void onLocationSuccess(LocationData locationData);

	/**
	 * 定位失败
	 */
	void onLocationFailed();
}
