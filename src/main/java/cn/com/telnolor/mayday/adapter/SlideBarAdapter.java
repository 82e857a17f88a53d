/*
 * Serves a fixed list of prebuilt views as ViewPager pages. instantiateItem adds the view for a
 * position to the container and returns that same view as the page key, isViewFromObject matches
 * keys by identity, and destroyItem removes the view again.
 */
package cn.com.telnolor.mayday.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 界面轮播的数据适配器
 * */
public class SlideBarAdapter extends PagerAdapter{

    private List<View> mBarItemList;
    
    public SlideBarAdapter(List<View> mBarItemList) {
        this.mBarItemList = mBarItemList;
    }

    @Override
    public int getCount() {
        return mBarItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mBarItemList.get(position));
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mBarItemList.get(position), 0);
        return mBarItemList.get(position);
    }

}
