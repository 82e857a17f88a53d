package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AMap's walking route result: one path.
 */
public class WalkRouteResult {
    private final List<WalkPath> paths;

    WalkRouteResult(WalkPath path) {
        paths = Collections.singletonList(path);
    }

    public List<WalkPath> getPaths() {
        return paths;
    }
}
