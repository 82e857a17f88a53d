package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for AMap's line: its points, on the map that drew it until removed.
 */
public class Polyline {
    private final List<Polyline> map;
    private final List<LatLng> points;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.points = options.points;
    }

    public void remove() {
        map.remove(this);
    }
}
