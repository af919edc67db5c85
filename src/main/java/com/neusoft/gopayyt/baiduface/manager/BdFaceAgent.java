package com.neusoft.gopayyt.baiduface.manager;

/**
 * 人脸采集的结果回调；使用处按需覆盖。
 */
public class BdFaceAgent {

	/**
	 * 采集成功
	 *
	 * @param result 采集到的人脸图片（Base64）
	 */
	public void onSuccess(String result) {
	}

	/**
	 * 采集失败
	 *
	 * @param code 失败代码，见 BdFaceManager.ERROR_*
	 */
	public void onFail(String code) {
	}

	/**
	 * 用户取消
	 */
	public void onCancel() {
	}
}
