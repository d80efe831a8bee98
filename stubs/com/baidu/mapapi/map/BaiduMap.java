// Stand-in for the Baidu map SDK's map controller: renders nothing; it keeps what the app sets
// (type, camera, location dot, overlays, info window, listeners) and asks its view to redraw.
// getOverlays() is the stand-in's own accessor, for tests.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View view;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    private final int[] padding = new int[4];
    private Point compassPosition;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(View view) {
        this.view = view;
    }

    private void changed() {
        view.postInvalidate();
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    /**
     * Applies the update at once with no animation, unlike the SDK, which animates the camera.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            status = update.applyTo(status);
            changed();
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /**
     * Padding is only stored: this stub neither draws nor shifts the map by it, as the SDK does.
     */
    public void setViewPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
        changed();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.create();
        overlays.add(o);
        changed();
        return o;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<Overlay>();
        for (OverlayOptions opt : options) {
            added.add(addOverlay(opt));
        }
        return added;
    }

    /** The overlays on the map, oldest first (stand-in accessor). */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        changed();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setCompassPosition(Point point) {
        compassPosition = point;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The click listeners are kept but never called, since this stub takes no taps on a map, while
     * the SDK calls them on taps.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        changed();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        changed();
    }

}
