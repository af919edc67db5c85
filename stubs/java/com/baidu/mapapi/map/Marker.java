// Stand-in for the Baidu Map SDK, which no registry serves: a plain map renderer stand-in (no tiles are drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker at a point. */
public class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;

    Marker(LatLng position, BitmapDescriptor icon, String title) {
        this.position = position;
        this.icon = icon;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
