package com.neusoft.gopayyt.baiduface.manager;

import android.content.Context;

/**
 * 人脸采集（活体检测）入口：先 init，再 faceRun，结果交给 BdFaceAgent。
 * 人脸采集设备（人脸 SDK）在本构建中没有可用的提供方，因此 faceRun 以 ERROR_NO_DEVICE 回调失败；
 * 未 init 时以 ERROR_NOT_INIT 回调失败。
 */
public class BdFaceManager {

	/** 未初始化 */
	public static final String ERROR_NOT_INIT = "-1";

	/** 没有可用的人脸采集设备 */
	public static final String ERROR_NO_DEVICE = "-2";

	private static Context appContext;

	/**
	 * 初始化人脸采集
	 */
	public static void init(Context context) {
		if (context != null) {
			// Holding the application context keeps this static field from holding an Activity.
			appContext = context.getApplicationContext();
		}
	}

	/**
	 * 开始一次人脸采集
	 */
	public static void faceRun(Context context, BdFaceAgent agent) {
		if (agent == null) {
			return;
		}
		if (appContext == null) {
			agent.onFail(ERROR_NOT_INIT);
			return;
		}
		// Reached only after init. Every call ends in onFail; onSuccess and onCancel are never
		// called.
		agent.onFail(ERROR_NO_DEVICE);
	}
}
