/*
 * Shows a tree as an indented flat list. Each visible row gets left padding from its level and an
 * icon chosen by whether it has children and whether it is open. The caller hands in both lists,
 * and the getters hand back those same lists rather than copies. Code that opens and closes
 * branches can therefore edit them in place and then redraw through this adapter, which itself
 * never changes either list.
 */
package cn.com.telnolor.mayday.adapter;

import Model.TreeElement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telnolor.mayday.R;

import java.util.ArrayList;

/**
 * 急救指南的树形列表: shows elements, the rows now open; elementsData keeps every row, so that a
 * collapsed branch can be opened again.
 */
public class TreeViewAdapter extends BaseAdapter {
    private ArrayList<TreeElement> elements;
    private ArrayList<TreeElement> elementsData;
    private LayoutInflater inflater;

    public TreeViewAdapter(ArrayList<TreeElement> elements, ArrayList<TreeElement> elementsData, LayoutInflater inflater) {
        this.elements = elements;
        this.elementsData = elementsData;
        this.inflater = inflater;
    }

    /**
     * Returns the list the adapter draws from, so any edit to it changes what getCount and getView
     * see.
     */
    public ArrayList<TreeElement> getElements() {
        return elements;
    }

    public ArrayList<TreeElement> getElementsData() {
        return elementsData;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.guide_listview_item, parent, false);
        TreeElement element = elements.get(position);
        TextView title = (TextView) view.findViewById(R.id.guide_title);
        ImageView mark = (ImageView) view.findViewById(R.id.itemImageView);
        title.setText(element.getContentText());
        // Indent is 40 pixels per level plus a base of 20, so a level 0 row starts at 20 and a
        // level 2 row at 100.
        title.setPadding(element.getLevel() * 40 + 20, 0, 0, 0);
        // A branch shows whether it is open; a page shows the arrow that opens it.
        if (element.isHasChildren()) {
            mark.setImageResource(element.isExpanded() ? R.mipmap.hide_aed_list : R.mipmap.open_aed_list);
        } else {
            mark.setImageResource(R.mipmap.arrow_right_grey);
        }
        return view;
    }
}
