package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AMap's driving route result: one path.
 */
public class DriveRouteResult {
    private final List<DrivePath> paths;

    DriveRouteResult(DrivePath path) {
        paths = Collections.singletonList(path);
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}
