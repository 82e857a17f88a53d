package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for AMap's input tip: a place whose name matches what was typed.
 */
public class Tip {
    private final String poiId;
    private final String name;
    private final LatLonPoint point;

    Tip(String poiId, String name, LatLonPoint point) {
        this.poiId = poiId;
        this.name = name;
        this.point = point;
    }

    public String getPoiID() {
        return poiId;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getName() {
        return name;
    }
}
