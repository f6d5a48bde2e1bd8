/*
 * Binds Route objects to cell_search rows in a ListView: a bookmark marker, a coloured route_type
 * badge, the route number in bold, and its direction. The list is set from outside and shared with
 * the caller, so a row's delete button removes the item from the caller's list, saves that list as
 * the recent-search list and refreshes the view. A searching flag hides the delete buttons, so
 * search results cannot be removed.
 */
package com.SyvaLio.ChangwonBus.Route;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.R;

import java.util.ArrayList;

public class RouteAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Null until setList is called. Until then getCount reports zero, so getView is never asked
     * for rows.
     */
    private ArrayList<Route> list;
    private final Context context;
    private boolean isSearching;

    public RouteAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(ArrayList<Route> list) {
        this.list = list;
    }

    /**
     * Only read in getView, so rows already on screen change only when they are next bound.
     */
    public void setIsSearching(boolean isSearching) {
        this.isSearching = isSearching;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list != null ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup viewGroup) {
        ViewHolder viewholder;

        // Recycled rows reuse the ViewHolder kept in the view's tag instead of calling
        // findViewById again.
        if (view == null) {
            view = inflater.inflate(R.layout.cell_search, viewGroup, false);

            viewholder = new ViewHolder();
            viewholder.bookmarkImageView = view.findViewById(R.id.bookmarkImageView);
            viewholder.routeTypeTextView = view.findViewById(R.id.routeTypeTextView);
            viewholder.titleTextView = view.findViewById(R.id.titleTextView);
            viewholder.routeDirectionTextView = view.findViewById(R.id.subTitleTextView);
            viewholder.deleteButton = view.findViewById(R.id.deleteButton);

            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }

        Route route = list.get(position);

        if (UseLogManager.isBookmarkRoute(context, route)) {
            viewholder.bookmarkImageView.setVisibility(View.VISIBLE);
        } else {
            viewholder.bookmarkImageView.setVisibility(View.GONE);
        }

        viewholder.routeTypeTextView.setVisibility(View.VISIBLE);
        viewholder.routeTypeTextView.setText(route.getProperty("route_type"));
        // The background is reset on every bind, and mutate() gives this row its own drawable, so
        // tinting one badge does not recolour others that share the resource. A background that is
        // not a GradientDrawable is skipped silently.
        viewholder.routeTypeTextView.setBackgroundResource(R.drawable.round_corner);

        try {
            GradientDrawable bgShape = (GradientDrawable) viewholder.routeTypeTextView.getBackground().mutate();
            bgShape.setColor(route.getRouteColor());
        } catch (Exception ignored) {}

        viewholder.titleTextView.setText(route.getProperty("route_number"));
        viewholder.titleTextView.setTypeface(null, Typeface.BOLD);
        viewholder.routeDirectionTextView.setText(route.getProperty("route_direction"));

        // A new listener is set on every bind, so it captures this row's current position rather
        // than the position at which the view was first inflated.
        viewholder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                UseLogManager.updateRecentSearchedRouteList(context, list);
                notifyDataSetChanged();
            }
        });

        viewholder.deleteButton.setVisibility(isSearching ? View.GONE:View.VISIBLE);

        return view;
    }

    static class ViewHolder {
        ImageView bookmarkImageView;
        TextView routeTypeTextView;
        TextView titleTextView;
        TextView routeDirectionTextView;
        RelativeLayout deleteButton;
    }
}
