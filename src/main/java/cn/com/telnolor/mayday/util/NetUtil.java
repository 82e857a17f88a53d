/*
 * Returns true when either the GPS or the network location provider is enabled, and false only
 * when both are off; it checks location settings, not whether a data connection is up.
 */
package cn.com.telnolor.mayday.util;

import android.content.Context;
import android.location.LocationManager;

public class NetUtil {

    /**
     * 判断Gps是否可用或网络是否连接
     */
    public static boolean isLocationOpen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        //GPS定位是否可用或网络是否可用.
        boolean isGpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsProvider || isNetWorkProvider;

    }
}
