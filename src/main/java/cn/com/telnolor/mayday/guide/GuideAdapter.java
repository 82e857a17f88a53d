/*
 * List adapter that draws a flat LinkedList of TreeElement nodes as an indented outline. Each
 * row's text shrinks and its left padding grows with the node's level, and level-1 rows are red.
 * Rows that carry an extra message get a right-arrow icon. The list is kept by reference, not
 * copied, so changes the caller makes show after notifyDataSetChanged.
 */
package cn.com.telnolor.mayday.guide;

import Model.TreeElement;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telnolor.mayday.R;

import java.util.LinkedList;

public class GuideAdapter extends BaseAdapter{


    private LinkedList<TreeElement> mData;
    private Context mContext;


    public GuideAdapter(LinkedList<TreeElement> data, Context context){
        mData = data;
        mContext = context;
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.guide_listview_item, parent, false);
        view.setPadding(5, 5, 5, 5);
        TreeElement guide = mData.get(position);
        TextView guideTitle = (TextView) view.findViewById(R.id.guide_title);
        ImageView buttonView = (ImageView) view.findViewById(R.id.itemImageView);
        guideTitle.setText(guide.getContentText());
        // Size drops by 2 and padding grows by 60 per level: level 1 gives size 20 and padding 20,
        // level 2 gives 18 and 80, and level 3 gives 16 and 140.
        guideTitle.setTextSize(20 - (guide.getLevel() - 1) * 2);
        guideTitle.setPadding((guide.getLevel() - 1) * 60 + 20, 0, 0, 0);
        if(guide.getLevel() == 1){
            guideTitle.setTextColor(Color.RED);
        }
        // When there is no extra message the icon from the layout is left as is; every row is
        // freshly inflated, so no arrow carries over from another node.
        if(guide.getExtraMessage()!=null){
            buttonView.setImageResource(R.mipmap.arrow_right_grey);
        }
        return view;
    }
}
