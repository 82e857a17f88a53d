package com.amap.api.services.core;

/**
 * Stand-in for AMap's place found by a search.
 */
public class PoiItem {
    private final LatLonPoint point;

    public PoiItem(LatLonPoint point) {
        this.point = point;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
