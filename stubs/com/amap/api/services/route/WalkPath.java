package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AMap's walking path: one straight step.
 */
public class WalkPath {
    private final List<WalkStep> steps;

    WalkPath(WalkStep step) {
        steps = Collections.singletonList(step);
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
