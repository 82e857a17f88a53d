/*
 * Feeds a list view from a linked list of beans, one row per position showing the bean's name, its
 * count text and its picture. The count, item lookups and drawing all read the same list the
 * caller passed in, so changes the caller makes to that list show at the next redraw. Pictures
 * come through the application's shared image loader, so rows with the same URL share one cached
 * bitmap.
 */
package cn.com.telnolor.mayday.adapter;

import Model.HeartAssociationBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.util.AppController;

import com.android.volley.toolbox.ImageLoader;

import java.util.LinkedList;

/**
 * 培训资源列表的数据适配器: name, volunteer count and picture of each resource.
 */
public class HeartAssociationListAdapter extends BaseAdapter {

    private LinkedList<HeartAssociationBean> mData;
    private Context mContext;

    public HeartAssociationListAdapter(LinkedList<HeartAssociationBean> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a bean only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row with the parent's layout parameters, without adding it to
        // the parent, and leaves convertView unused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.heart_association_item, parent, false);
        HeartAssociationBean bean = mData.get(position);
        ((TextView) view.findViewById(R.id.heart_association_name)).setText(bean.getHeartAssociationName());
        ((TextView) view.findViewById(R.id.heart_association_count)).setText(bean.getVolunteerCount());
        // A null picture URL is handed to the loader as an empty string, and the row then shows
        // the default head.
        ImageView picture = (ImageView) view.findViewById(R.id.heart_association_picture);
        // The default head is shown while the picture loads and when it fails.
        AppController.getInstance().getImageLoader().get(bean.getHeartAssociationPictureUrl() == null ? ""
                        : bean.getHeartAssociationPictureUrl(),
                ImageLoader.getImageListener(picture, R.mipmap.volunteer_head_default, R.mipmap.volunteer_head_default));
        return view;
    }
}
