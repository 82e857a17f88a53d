package com.amap.api.location;

/**
 * Stand-in for AMap's location options; the stand-in client always reports the device position.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }
}
