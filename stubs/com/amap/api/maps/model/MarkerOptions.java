package com.amap.api.maps.model;

/**
 * Stand-in for AMap's marker options.
 */
public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Ignored here; AMap's options would make the marker draggable.
     */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
