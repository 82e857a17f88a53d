/*
 * Fills a caller's frame list with six blue-dot images in the order 1, 2, 3, 4, 3, 2, so looping
 * through the list grows the dot, shrinks it, and wraps back to frame 1 without showing either end
 * frame twice in a row.
 */
package cn.com.telnolor.mayday.util;

import cn.com.telnolor.mayday.R;

import com.amap.api.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;

public class DynamicLocationMarker {
    
    //以用户自己为中心时，蓝色圆点的动画效果
    public static void dynamicLocationMarker(ArrayList gifList){
        gifList.add(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_point1));  
        gifList.add(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_point2));
        gifList.add(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_point3));
        gifList.add(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_point4));
        gifList.add(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_point3));
        gifList.add(BitmapDescriptorFactory.fromResource(R.mipmap.location_blue_point2));
    }
}
