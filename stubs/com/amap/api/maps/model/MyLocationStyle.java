package com.amap.api.maps.model;

/**
 * Stand-in for AMap's my-location style; the stand-in map draws no location dot.
 */
public class MyLocationStyle {
    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
