/*
 * Binds the stops of one route to list rows. Each row shows the stop's sequence number and name, a
 * highlight when it is the station the user came from, a bookmark icon, the bus at that stop and a
 * line colored by direction. The list is whatever the activity passes to setList, the same object
 * the activity keeps refilling, so the caller must call notifyDataSetChanged after each change.
 * Rows are recycled through a ViewHolder, so every visual state is set explicitly on each bind.
 */
package com.SyvaLio.ChangwonBus.Stop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Station.Station;

import java.util.ArrayList;

public class StopAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Null until setList is first called; getCount and getItem treat that as empty.
     */
    private ArrayList<Stop> list;
    /**
     * The station the user came from, or null for no highlight.
     */
    private Station beforeStation;

    public StopAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setList(ArrayList<Stop> list) {
        this.list = list;
    }

    public void setBeforeStation(Station beforeStation) {
        this.beforeStation = beforeStation;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when there is no view to reuse; its child views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_stop, parent, false);

            holder = new ViewHolder();

            holder.stationLayout = convertView.findViewById(R.id.stationLayout);
            holder.bookmarkImageView = convertView.findViewById(R.id.bookmarkImageView);
            holder.stationNameTextView = convertView.findViewById(R.id.stationNameTextView);
            holder.busLayout = convertView.findViewById(R.id.busLayout);
            holder.carNumberTextView = convertView.findViewById(R.id.carNumberTextView);
            holder.lineView = convertView.findViewById(R.id.lineView);
            holder.turnImageView = convertView.findViewById(R.id.turnImageView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Stop item = list.get(position);
        Station station = item.getStation();

        // Each property below is set in both branches because a recycled row still shows the last
        // stop bound to it.
        if (beforeStation != null && station.equal(beforeStation))
            holder.stationLayout.setBackgroundColor(Color.argb(80, 0, 170, 255));
        else
            holder.stationLayout.setBackgroundColor(Color.parseColor("#00ffffff"));

        // Bookmark state is looked up on every bind, so it reflects changes made elsewhere once
        // the list redraws.
        if (UseLogManager.isBookmarkStation(context, station)) {
            holder.bookmarkImageView.setVisibility(View.VISIBLE);
        } else {
            holder.bookmarkImageView.setVisibility(View.GONE);
        }

        String stopSeq = item.getProperty("stop_seq");
        String stationName = station.getStationName();
        holder.stationNameTextView.setText(stopSeq + ". " + stationName);

        // Putting the constant first makes equals null-safe: a stop without the flag simply hides
        // the bus.
        if ("1".equals(item.getProperty("is_exist_bus"))) {
            holder.busLayout.setVisibility(View.VISIBLE);
            holder.carNumberTextView.setText(item.getProperty("car_number"));
        } else {
            holder.busLayout.setVisibility(View.GONE);
        }

        String runDirection = item.getProperty("run_direction");
        // Directions 1 and 2 get their own line colors; anything else, including 0, gets white.
        if ("1".equals(runDirection)) {
            holder.lineView.setBackgroundColor(Color.parseColor("#ff6c6c"));
        } else if ("2".equals(runDirection)) {
            holder.lineView.setBackgroundColor(Color.parseColor("#6cc0ff"));
        } else {
            holder.lineView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Only direction 0 shows the turn icon; every other value hides it.
        if ("0".equals(runDirection)) {
            holder.turnImageView.setVisibility(View.VISIBLE);
        } else {
            holder.turnImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout stationLayout;
        ImageView bookmarkImageView;
        TextView stationNameTextView;
        LinearLayout busLayout;
        TextView carNumberTextView;
        View lineView;
        ImageView turnImageView;
    }
}
