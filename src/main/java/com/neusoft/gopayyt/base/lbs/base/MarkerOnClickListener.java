package com.neusoft.gopayyt.base.lbs.base;

/**
 * 地图标注点击回调
 *
 * @param <K> 地图 SDK 的标注类型
 */
public interface MarkerOnClickListener<K> {

	/**
	 * Receives the SDK marker K, the same type BaseMarker.getMarker returns.
	 */
	void OnMarkerClick(K marker);
}
