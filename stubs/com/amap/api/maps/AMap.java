package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map: keeps the markers, lines and camera (target and zoom) that the code
 * sets, and drives the location source as the real map does. Nothing is drawn.
 */
public class AMap {
    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private final LocationSource.OnLocationChangedListener myLocation = new LocationSource.OnLocationChangedListener() {
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /**
     * A new source replaces the old one: while my location is on, the old source is deactivated
     * and the new one activated.
     */
    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(myLocation);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null && enabled) {
            locationSource.activate(myLocation);
        } else if (locationSource != null) {
            locationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.bounds != null) {
            fit(update.bounds.southwest, update.bounds.northeast, update.padding);
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options, this::fromScreenLocation);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Centres the camera on the box and takes the largest zoom at which it fits inside the view,
     * less the padding; a view not yet laid out, or a single point, keeps the zoom.
     */
    private void fit(LatLng southwest, LatLng northeast, int padding) {
        target = new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
        double cos = Math.cos(Math.toRadians(target.latitude));
        double height = (northeast.latitude - southwest.latitude) * 111320;
        double width = (northeast.longitude - southwest.longitude) * 111320 * cos;
        int pixelsWide = mapView.getWidth() - 2 * padding;
        int pixelsHigh = mapView.getHeight() - 2 * padding;
        if (pixelsWide > 0 && pixelsHigh > 0 && (width > 0 || height > 0)) {
            double metresPerPixel = Math.max(width / pixelsWide, height / pixelsHigh);
            zoom = (float) Math.min(20, Math.log(156543.03 * cos / metresPerPixel) / Math.log(2));
        }
    }

    /**
     * The map point under the given pixels of the map view: the view's centre is the camera target,
     * and a pixel spans the ground that a 256-pixel Web Mercator tile gives at the current zoom.
     */
    private LatLng fromScreenLocation(int x, int y) {
        double metresPerPixel = 156543.03 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, zoom);
        double north = (mapView.getHeight() / 2.0 - y) * metresPerPixel;
        double east = (x - mapView.getWidth() / 2.0) * metresPerPixel;
        return new LatLng(target.latitude + north / 111320,
                target.longitude + east / (111320 * Math.cos(Math.toRadians(target.latitude))));
    }

    public static class UiSettings {
        public void setMyLocationButtonEnabled(boolean enabled) {
        }

        public void setZoomControlsEnabled(boolean enabled) {
        }
    }
}
