package com.neusoft.gopayyt.base.lbs.base;

/**
 * 地图标注气泡点击回调
 *
 * @param <W> 地图 SDK 的气泡类型
 */
public interface InfoWindowOnClickListener<W> {

	/**
	 * Receives the map SDK's own info window of type W, not InfoWindowView.
	 */
	void OnInfoWindowClick(W infoWindow);
}
