/*
 * Binds each Arrival in the list it is given to a reused arrival cell. A cell shows a bookmark
 * mark, the route type on a route-coloured background, the number, destination, time left and stop
 * count, or else a no-information layout. The list is set by reference from the activity and may
 * be null, in which case the count is zero.
 */
package com.SyvaLio.ChangwonBus.Arrival;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.SyvaLio.ChangwonBus.Route.Route;

import java.util.ArrayList;

public class ArrivalAdapter extends BaseAdapter {
	static class ViewHolder {
		ImageView bookmarkImageView;
		TextView routeTypeTextView;
		TextView routeNumberTextView;
		TextView destinationTextView;
		TextView remainTimeTextView;
		TextView remainStationCountTextView;
		TextView currentLocationTextView;
		LinearLayout arrivalLayout;
		RelativeLayout noneLayout;
		TextView startTimeTextView;
	}

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Arrival> list;

	/**
	 * Keeps the caller's list itself, so later changes to it appear after notifyDataSetChanged.
	 */
	public void setList(ArrayList<Arrival> list) {
		this.list = list;
	}

	public ArrivalAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list!=null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A cell is inflated only when no recycled view is given. Its child views are stored in
		// the tag so that recycled cells skip findViewById.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.cell_arrival, parent, false);

			holder = new ViewHolder();
			holder.bookmarkImageView = convertView.findViewById(R.id.bookmarkImageView);
			holder.routeTypeTextView = convertView.findViewById(R.id.routeTypeTextView);
			holder.routeNumberTextView = convertView.findViewById(R.id.routeNumberTextView);
			holder.destinationTextView = convertView.findViewById(R.id.destinationTextView);
			holder.remainTimeTextView = convertView.findViewById(R.id.remainTimeTextView);
			holder.remainStationCountTextView = convertView.findViewById(R.id.remainStationCountTextView);
			holder.currentLocationTextView = convertView.findViewById(R.id.currentLocationTextView);
			holder.arrivalLayout = convertView.findViewById(R.id.arrivalLayout);
			holder.noneLayout = convertView.findViewById(R.id.noneLayout);
			holder.startTimeTextView = convertView.findViewById(R.id.startTimeTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// A position outside the current list returns the cell without binding anything new.
		if(list != null && position < list.size()) {
			Arrival arr = list.get(position);
			Route route = arr.getRoute();

			// The mark is shown when the row's route, rebuilt from the arrival's fields, is
			// bookmarked.
			if(UseLogManager.isBookmarkRoute(context, route))
				holder.bookmarkImageView.setVisibility(View.VISIBLE);
			else
				holder.bookmarkImageView.setVisibility(View.GONE);

			holder.routeTypeTextView.setText(route.getProperty("route_type"));

			holder.routeTypeTextView.setBackgroundResource(R.drawable.round_corner);
			// mutate gives this cell's background its own drawable state, so setting the route
			// colour does not change other cells that use the same drawable resource.
			GradientDrawable gd = (GradientDrawable) holder.routeTypeTextView.getBackground().mutate();
			gd.setColor(route.getRouteColor());

			holder.routeNumberTextView.setText(route.getProperty("route_number"));
			holder.destinationTextView.setText(arr.getProperty("destination"));

			String remainTime = arr.getProperty("remain_time");
			// "0분" is shown as "곧 도착" in red; any other text is shown in blue.
			if("0분".equals(remainTime)) remainTime = "곧 도착";
			holder.remainTimeTextView.setText(remainTime);
			if("곧 도착".equals(remainTime))
				holder.remainTimeTextView.setTextColor(Color.parseColor("#ff4848"));
			else
				holder.remainTimeTextView.setTextColor(Color.parseColor("#1266FF"));
			holder.remainStationCountTextView.setText(arr.getProperty("remain_station_count"));
			holder.currentLocationTextView.setText(arr.getProperty("current_location"));

			String isArrival = arr.getProperty("is_arrival");
			// Only "1" shows the arrival details; any other value hides them and shows the
			// no-information text.
			if("1".equals(isArrival)) {
				holder.arrivalLayout.setVisibility(View.VISIBLE);
				holder.noneLayout.setVisibility(View.GONE);
				holder.startTimeTextView.setText("");
			} else {
				holder.arrivalLayout.setVisibility(View.GONE);
				holder.noneLayout.setVisibility(View.VISIBLE);
				holder.startTimeTextView.setText("도착정보없음");
			}
		}

		return convertView;
	}
}
