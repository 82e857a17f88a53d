package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Stand-in for AMap's marker: keeps its position, icon frames and title on the map that made it.
 */
public class Marker {
    private static int count;
    private final String id = "Marker" + ++count;
    private final List<Marker> map;
    private final BiFunction<Integer, Integer, LatLng> projection;
    private LatLng position;
    private List<BitmapDescriptor> icons;
    private String title;

    public Marker(List<Marker> map, MarkerOptions options, BiFunction<Integer, Integer, LatLng> projection) {
        this.map = map;
        this.projection = projection;
        position = options.position;
        icons = options.icon == null ? new ArrayList<BitmapDescriptor>() : Collections.singletonList(options.icon);
    }

    public void setIcon(BitmapDescriptor icon) {
        icons = Collections.singletonList(icon);
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<>(icons);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        map.remove(this);
    }

    /**
     * Moves the marker to the map point under these pixels of the map view.
     */
    public void setPositionByPixels(int x, int y) {
        position = projection.apply(x, y);
    }
}
