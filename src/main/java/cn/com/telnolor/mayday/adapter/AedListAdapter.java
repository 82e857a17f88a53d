/*
 * Turns a linked list of Aed records into list rows: getView builds a row for a position and fills
 * its floor text, location text and icon from the record at that index. The list given to the
 * constructor is kept by reference and read on each getCount and getView call, so the row count
 * follows that list's current size.
 */
package cn.com.telnolor.mayday.adapter;

import Model.Aed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telnolor.mayday.R;

import java.util.LinkedList;

/**
 * 数据适配器
 * */
public class AedListAdapter extends BaseAdapter {

    private LinkedList<Aed> mData;
    private Context mContext;
    
    public AedListAdapter(LinkedList<Aed> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A new row is inflated on every call and convertView is not reused; passing parent with
        // attachToRoot false gives the row the list's layout params without adding it to the list
        // here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.aed_list_item, parent, false);
        
        TextView floor = (TextView) view.findViewById(R.id.aed_floor);
        TextView specificLocation = (TextView) view.findViewById(R.id.aed_specific_location);
        // The floor text gets 楼 appended, so floor 3 shows "3楼", while a null floor shows "无楼层信息".
        floor.setText(mData.get(position).getFloor() == null ? "无楼层信息" : mData.get(position).getFloor() + "楼");
        specificLocation.setText(mData.get(position).getSpecificLocation() == null ? "" : mData.get(position).getSpecificLocation());


        Aed aed = mData.get(position);
        
        ImageView icon = (ImageView)view.findViewById(R.id.aed_icon);
        TextView floorTV = (TextView)view.findViewById(R.id.aed_floor);
        TextView locationTV = (TextView)view.findViewById(R.id.aed_specific_location);
        ImageView sign = (ImageView)view.findViewById(R.id.aed_detail);
        
        if (isAedAvailable(aed)){
            //available
            icon.setImageResource(R.mipmap.icon_aed_around_blue);
        }
        
        // These set the same two views again, so their text replaces what the earlier lines set,
        // and the location here has no null-to-empty fallback.
        floorTV.setText(aed.getFloor()==null?"无楼层信息":aed.getFloor()+"楼");
        locationTV.setText(aed.getSpecificLocation());
        
        return view;  
    }

    /**
     * 判断AED是否可用
     */
    private boolean isAedAvailable(Aed item) {
        return true;
    }
}
