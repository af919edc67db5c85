/*
 * Baidu-map version of BaseMarker that turns the inherited position, map and listeners into Baidu
 * overlay objects. initMaker builds the marker options, and addMaker must come after it because it
 * adds those stored options to the map and keeps the result in the inherited marker field. The
 * setInfoWindow overloads fill the inherited infoWindowView through the matching
 * setInfoWindowView, render it to a bitmap and wrap it in an InfoWindow at the marker position.
 * The last built window stays in the infoWindow field, which its click listener reads.
 */
package com.neusoft.gopayyt.base.lbs.bd;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.neusoft.gopayyt.base.lbs.base.BaseMarker;
import com.neusoft.gopayyt.base.lbs.base.InfoWindowOnClickListener;
import com.neusoft.gopayyt.base.lbs.base.MarkerOnClickListener;
import com.neusoft.gopayyt.base.lbs.data.NLatLng;

public class NBDMarker extends BaseMarker<BaiduMap, Marker> {

    /**
     * Null until initMaker runs; addMaker passes it to addOverlay.
     */
    private OverlayOptions overlayOptions;  //地图覆盖物

    private InfoWindow infoWindow;  //地图覆盖物气泡

    public NBDMarker(Context context, BaiduMap map, NLatLng latLng) {
        super(context, map, latLng);
    }

    public NBDMarker(Context context, BaiduMap map, NLatLng latLng, MarkerOnClickListener onClickListener) {
        super(context, map, latLng, onClickListener);
    }

    @Override
    protected void initMaker(int zIndex, int layoutFile) {
        // layoutFile goes to BitmapDescriptorFactory.fromResource, so it must be a resource id
        // usable as a bitmap; the marker cannot be dragged.
        overlayOptions = new MarkerOptions().position(latLng.getBDLatLng()).icon(
                BitmapDescriptorFactory.fromResource(layoutFile)).zIndex(zIndex).draggable(false);
    }

    @Override
    protected Marker addMaker(NLatLng latLng) {
        // The marker takes the position stored in overlayOptions from initMaker.
        marker = (Marker) map.addOverlay(overlayOptions);
        if (markerOnClickListener != null) {
            // The listener is set on the whole map, so it receives clicks on any marker of that
            // map and passes along the marker that was clicked.
            map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    markerOnClickListener.OnMarkerClick(marker);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
        return marker;
    }

    @Override
    protected void clearMaker(Marker marker) {
        marker.remove();
    }

    @Override
    protected void clearAllMaker() {
        // Clears every overlay on the map, including markers and windows that belong to other
        // objects.
        map.clear();
    }

    protected InfoWindow setInfoWindow(String title, final InfoWindowOnClickListener infoWindowOnClickListener) throws Exception {
        setInfoWindowView(infoWindowView, title);
        // fromView renders the view's current state into a bitmap, so later changes to
        // infoWindowView are not shown in this window.
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView.totalView), latLng.getBDLatLng(), -47, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                // Passes the infoWindow field as it is when the click happens.
                infoWindowOnClickListener.OnInfoWindowClick(infoWindow);
            }
        });
        return infoWindow;
    }

    protected InfoWindow setInfoWindow(String title, String content, final InfoWindowOnClickListener infoWindowOnClickListener) throws Exception {
        setInfoWindowView(infoWindowView, title, content);
        // Same as the title-only overload, but the view is filled with both title and content.
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView.totalView), latLng.getBDLatLng(), -47, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                infoWindowOnClickListener.OnInfoWindowClick(infoWindow);
            }
        });
        return infoWindow;
    }

    protected InfoWindow setInfoWindow(String title, String content, int type, final InfoWindowOnClickListener infoWindowOnClickListener) throws Exception {
        setInfoWindowView(infoWindowView, title, content, type);
        // Same again, with the type value also passed to setInfoWindowView.
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView.totalView), latLng.getBDLatLng(), -47, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                infoWindowOnClickListener.OnInfoWindowClick(infoWindow);
            }
        });
        // Building the InfoWindow does not show it; the caller must display it on the map.
        return infoWindow;
    }
}
