/*
 * Feeds a list of Station objects into a ListView, inflating cell_search rows and reusing them
 * through a ViewHolder kept in each row's tag. Each row shows a bookmark icon when UseLogManager
 * reports the station as bookmarked, plus the display name and the next station name. A searching
 * flag, set by the caller before notifying, decides whether rows show a delete button. That button
 * removes the item and saves the shortened list as the recent searches.
 */
package com.SyvaLio.ChangwonBus.Station;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.R;

import java.util.ArrayList;

public class StationAdapter extends BaseAdapter
{
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Starts empty so getCount works before setList. setList keeps the caller's list object
     * itself, so removals here also change the caller's list.
     */
    private ArrayList<Station> list = new ArrayList<>();
    private boolean isSearching;

    public StationAdapter(Context context)
    {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(ArrayList<Station> list)
    {
        this.list = (list == null) ? new ArrayList<>() : list;
    }

    public void setIsSearching(boolean isSearching)
    {
        this.isSearching = isSearching;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Station getItem(int position)
    {
        return  list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the position, so ids shift when an earlier row is deleted.
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;

        // Only a fresh row is inflated and has its views looked up; a recycled row gets its cached
        // holder back from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.cell_search, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.bookmarkImageView = convertView.findViewById(R.id.bookmarkImageView);
            viewHolder.titleTextView = convertView.findViewById(R.id.titleTextView);
            viewHolder.subTitleTextView = convertView.findViewById(R.id.subTitleTextView);
            viewHolder.deleteButton = convertView.findViewById(R.id.deleteButton);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Station station = getItem(position);

        viewHolder.bookmarkImageView.setVisibility(UseLogManager.isBookmarkStation(context, station)? View.VISIBLE : View.GONE);

        viewHolder.titleTextView.setText(station.getStationName());
        viewHolder.subTitleTextView.setText(station.getProperty("next_station_name"));

        if (isSearching)
        {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            // Deletes the clicked row, saves the remaining rows as the recent searches, and
            // redraws. The listener is set again on each bind, so it always captures the current
            // position.
            viewHolder.deleteButton.setOnClickListener(v -> {
                list.remove(position);
                UseLogManager.updateRecentSearchedStationList(context, list);
                notifyDataSetChanged();
            });
        }

        return convertView;
    }

    private static class ViewHolder
    {
        ImageView bookmarkImageView;
        TextView titleTextView;
        TextView subTitleTextView;
        RelativeLayout deleteButton;
    }
}
