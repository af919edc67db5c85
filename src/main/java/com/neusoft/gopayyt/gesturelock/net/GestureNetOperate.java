package com.neusoft.gopayyt.gesturelock.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.account.data.LoginResponseData;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 手势密码网络请求
 */
public interface GestureNetOperate {

	/**
	 * 手势密码设置
	 *
	 * @param deviceId
	 *            设备号
	 * @param patternPwd
	 *            手势密码
	 */
	@POST("/login/v1.1/device/{deviceId}/{patternPwd}.do")
	public void setupGesture(@Path("deviceId") String deviceId, @Path("patternPwd") String patternPwd, NCallback<String> callback);

	/**
	 * 验证手势密码
	 *
	 * @param patternPwd
	 *            手势密码
	 * @param deviceId
	 *            设备号
	 */
	@POST("/login/v1.1/device/patternPwd/{patternPwd}/{deviceId}.do")
	public void verifyGesture(@Path("patternPwd") String patternPwd, @Path("deviceId") String deviceId, NCallback<String> callback);

	/**
	 * 手势密码登录
	 *
	 * @param username
	 *            用户名
	 * @param patternPwd
	 *            手势密码
	 * @param deviceId
	 *            设备号
	 */
	@POST("/login/v1.1/device/{username}/{patternPwd}/{deviceId}.action")
	public void gestureLogin(@Path("username") String username, @Path("patternPwd") String patternPwd, @Path("deviceId") String deviceId,
			NCallback<LoginResponseData> callback);

	/**
	 * 验证密码
	 *
	 * @param password
	 *            密码
	 */
	@POST("/login/v1.1/device/{password}.do")
	public void verifyPwd(@Path("password") String password, NCallback<String> callback);
}
