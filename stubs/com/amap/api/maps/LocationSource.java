package com.amap.api.maps;

/**
 * Stand-in for AMap's location source: the map activates it when my location is switched on.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
    }
}
