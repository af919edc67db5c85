// Stand-in for the Baidu Map SDK, which no registry serves: a plain map renderer stand-in (no tiles are drawn).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A bubble shown above a point: a view, or an icon with a click listener. */
public class InfoWindow {
    final View view;
    final BitmapDescriptor bitmapDescriptor;
    final LatLng position;
    final int yOffset;
    final OnInfoWindowClickListener listener;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.bitmapDescriptor = null;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = null;
    }

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.view = null;
        this.bitmapDescriptor = bitmapDescriptor;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }
}
