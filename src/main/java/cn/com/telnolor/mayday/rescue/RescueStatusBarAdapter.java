/*
 * Fills a RecyclerView with one row per RescueStatusBar, showing its index, distance, walking time
 * and a head image. ViewHolder caches the row's views, and onBindViewHolder refills them whenever
 * a row is reused. The list given to the constructor is the only backing store: addData and
 * removeData edit it and then notify the view. Volunteer photos come from the app-wide Volley
 * ImageLoader.
 */
package cn.com.telnolor.mayday.rescue;

import Model.RescueStatusBar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.util.AppController;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class RescueStatusBarAdapter extends
        RecyclerView.Adapter<RescueStatusBarAdapter.ViewHolder> {
    /**
     * Shared by reference with the constructor's caller and with getRescueStatusBars; edits made
     * directly on it skip the notify calls, so the RecyclerView won't learn of them.
     */
    private List<RescueStatusBar> mRescueStatusBars;

    public RescueStatusBarAdapter(List<RescueStatusBar> mRescueStatusBars) {
        this.mRescueStatusBars = mRescueStatusBars;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headView;
        public TextView indexView;
        public TextView distanceView;
        public TextView timeView;
        /**
         * Last photo request made for this row, kept so a later bind can cancel it.
         */
        public ImageLoader.ImageContainer headRequest;

        public ViewHolder(View itemView) {
            super(itemView);
            headView = (ImageView) itemView.findViewById(R.id.bar_item_head_view);
            indexView = (TextView) itemView.findViewById(R.id.bar_item_index_view);
            distanceView = (TextView) itemView.findViewById(R.id.bar_item_distance_view);
            timeView = (TextView) itemView.findViewById(R.id.bar_item_time_view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false: the parent supplies the row's layout params, but RecyclerView
        // adds the view itself.
        View contactView = inflater.inflate(R.layout.rescue_status_bar_item,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        RescueStatusBar rescueStatusBar = mRescueStatusBars.get(position);
        ImageView headView = viewHolder.headView;
        TextView indexView = viewHolder.indexView;
        TextView distanceView = viewHolder.distanceView;
        TextView timeView = viewHolder.timeView;
        // The index is turned into a String first, because TextView.setText(int) would read the
        // number as a string resource id.
        indexView.setText(String.valueOf(rescueStatusBar.getIndex()));
        distanceView.setText(rescueStatusBar.getDistance());
        timeView.setText(rescueStatusBar.getWalkingTime());
        // A photo still loading for the item this row showed before must not land on it.
        if (viewHolder.headRequest != null) {
            viewHolder.headRequest.cancelRequest();
        }
        if (rescueStatusBar.getType().equals("aed")) {
            headView.setImageResource(R.mipmap.head_aed);
        } else if (rescueStatusBar.getType().equals("volunteer")) {
            ImageLoader mImageLoader = AppController.getInstance()
                    .getImageLoader();
            // A null picture URL is replaced with an empty string so get never receives null;
            // volunteer_head_default shows both while loading and on error.
            viewHolder.headRequest = mImageLoader.get(rescueStatusBar.getPictureUrl() == null ? ""
                            : rescueStatusBar.getPictureUrl(),
                    ImageLoader.getImageListener(headView, R.mipmap.volunteer_head_default,
                            R.mipmap.volunteer_head_default));
        }
    }

    @Override
    public int getItemCount() {
        return mRescueStatusBars.size();
    }

    public void addData(int position, RescueStatusBar newData) {
        mRescueStatusBars.add(position, newData);
        notifyItemInserted(position);
    }

    /**
     * Removes the first element equal to removeData, if any, then rebinds every row, since the
     * removed position is not known.
     */
    public void removeData(RescueStatusBar removeData) {
        mRescueStatusBars.remove(removeData);
        notifyDataSetChanged();
    }

    public List<RescueStatusBar> getRescueStatusBars() {
        return mRescueStatusBars;
    }
}
