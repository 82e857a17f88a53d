package com.amap.api.services.route;

/**
 * Stand-in for AMap's bus route result; the code asks for none.
 */
public class BusRouteResult {
}
