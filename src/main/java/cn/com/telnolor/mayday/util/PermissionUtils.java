/*
 * Checks the two location permissions and asks for both together when either is missing, using the
 * shared request code, so the answer reaches the activity's permission callback. When both are
 * granted it does nothing.
 */
package cn.com.telnolor.mayday.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Asks for fine and coarse location at run time when either is not granted.
     */
    public static void verifyLocationPermissions(Activity activity) {
        for (String permission : PERMISSIONS_LOCATION) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Both are requested even if one is already granted, and the return keeps the loop
                // from making a second request.
                ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, Constants.REQUEST_LOCATION_PERMISSION);
                return;
            }
        }
    }
}
