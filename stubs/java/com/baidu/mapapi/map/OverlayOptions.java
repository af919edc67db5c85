// Stand-in for the Baidu Map SDK, which no registry serves: a plain map renderer stand-in (no tiles are drawn).
package com.baidu.mapapi.map;

/** The description of an overlay to add to the map. */
public abstract class OverlayOptions {
    abstract Overlay newOverlay(BaiduMap map);
}
