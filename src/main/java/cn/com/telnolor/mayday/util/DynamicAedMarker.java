/*
 * Appends the single red AED-radius icon to a caller's frame list; each call adds another copy to
 * the raw list.
 */
package cn.com.telnolor.mayday.util;

import cn.com.telnolor.mayday.R;

import com.amap.api.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;

public class DynamicAedMarker {
    
    //aed全图显示时,4公里圆圈的动画效果.
    public static void dynamicAedMarker(ArrayList gifList){
        gifList.add(BitmapDescriptorFactory.fromResource(R.mipmap.icon_aed_around_red));
    }
}
