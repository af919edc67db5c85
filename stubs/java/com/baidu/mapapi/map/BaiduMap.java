// Stand-in for the Baidu Map SDK, which no registry serves: a plain map renderer stand-in (no tiles are drawn).
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.view.Gravity;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: it keeps the centre, the zoom and the overlays, and tells the listener of
 * every change of centre or zoom. An info window given as a view is shown in the middle of the MapView.
 */
public class BaiduMap {
    private final MapView mapView;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private View infoWindowView;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (statusChangeListener != null) {
            MapStatus status = getMapStatus();
            statusChangeListener.onMapStatusChangeStart(status);
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * Applies the change at once, with no animation, unlike the SDK.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Only stored: nothing in this stub ever calls it, whereas the SDK calls it when a marker
        // is tapped.
        this.markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        if (infoWindow.view != null) {
            infoWindowView = infoWindow.view;
            if (infoWindowView.getParent() instanceof ViewGroup) {
                ((ViewGroup) infoWindowView.getParent()).removeView(infoWindowView);
            }
            // Ignores position and yOffset and centres the view in the MapView, unlike the SDK,
            // which places the window at its point; a window built from an icon shows nothing
            // here.
            mapView.addView(infoWindowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
            infoWindowView = null;
        }
    }
}
