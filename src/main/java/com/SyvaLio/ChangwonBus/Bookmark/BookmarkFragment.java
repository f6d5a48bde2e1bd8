/*
 * Shows the saved station and route bookmarks in two drag-sortable lists, only one of them visible
 * at a time. onCreateView finds the views, builds one adapter per list and wires the tab and edit
 * buttons. onResume then reads the last chosen tab from SharedPreferences and loads that list from
 * UseLogManager. The edit button turns on dragging in both lists and the per-cell buttons drawn by
 * the adapters; each drop reorders the list in place and writes it back through UseLogManager.
 * Tapping a row opens ArrivalActivity for a station or StopActivity for a route.
 */
package com.SyvaLio.ChangwonBus.Bookmark;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Route.Route;
import com.SyvaLio.ChangwonBus.Station.Station;
import com.SyvaLio.ChangwonBus.Stop.StopActivity;
import com.olekdia.dslv.DragSortListView;

import java.util.ArrayList;

// 창원버스 - 즐겨찾기 프래그먼트

public class BookmarkFragment extends Fragment {

    /**
     * The two tab buttons pick which list is shown; editButton toggles edit mode for both lists at
     * once.
     */
    private TextView editButton;
    private RelativeLayout stationButton, routeButton;

    private DragSortListView listView1, listView2;
    private BookmarkStationAdapter stationAdapter;
    private BookmarkRouteAdapter routeAdapter;
    /**
     * Filled by the load methods and handed to the adapters by reference, so fragment and adapter
     * edit one and the same list; null until the first load.
     */
    private ArrayList<Station> stationList;
    private ArrayList<Route> routeList;

    /**
     * Starts false, so the lists open with dragging off and cell buttons hidden; only
     * toggleEditMode flips it.
     */
    private boolean isEditing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);

        // Order matters: the setup methods and button listeners use the views found in initViews.
        initViews(view);
        setupStationListView();
        setupRouteListView();
        setupButtons();

        return view;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 화면 초기화

    private void initViews(View view) {
        listView1 = view.findViewById(R.id.listView1);
        listView2 = view.findViewById(R.id.listView2);
        stationButton = view.findViewById(R.id.stationButton);
        routeButton = view.findViewById(R.id.routeButton);
        editButton = view.findViewById(R.id.editButton);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 1번 리스트 초기화

    private void setupStationListView() {
        // Dragging stays off until edit mode turns it on.
        listView1.setDragEnabled(false);

        // 어댑터 설정
        stationAdapter = new BookmarkStationAdapter(requireActivity());
        listView1.setAdapter(stationAdapter);

        // 아이템 클릭
        listView1.setOnItemClickListener((adapterView, view1, position, l) -> {
            // position indexes stationList directly, which matches the rows because the adapter
            // was given this same list.
            Station station = stationList.get(position);

            Intent intent = new Intent(requireActivity(), ArrivalActivity.class);
            intent.putExtra("station", station);
            startActivity(intent);
        });

        // 드래그
        listView1.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to, View v) {
                // Removing then inserting moves one item: for [A, B, C] with from 0 and to 2,
                // removal gives [B, C] and insertion at 2 gives [B, C, A].
                Station station = stationList.remove(from);
                stationList.add(to, station);

                // The rows are redrawn and the new order saved right away, so it is kept after
                // leaving the screen.
                stationAdapter.setList(stationList);
                stationAdapter.notifyDataSetChanged();

                // 즐겨찾기에 적용
                UseLogManager.updateBookmarkStationList(requireContext(), stationList);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 2번 리스트 초기화

    private void setupRouteListView() {
        // As with the station list, dragging waits for edit mode.
        listView2.setDragEnabled(false);

        // 어댑터 설정
        routeAdapter = new BookmarkRouteAdapter(requireActivity());
        listView2.setAdapter(routeAdapter);

        // 아이템 클릭
        listView2.setOnItemClickListener((adapterView2, view12, position, l) -> {
            // Opens the stop list of the tapped route, passing the Route as an extra.
            Route route = routeList.get(position);

            Intent intent = new Intent(requireActivity(), StopActivity.class);
            intent.putExtra("route", route);
            startActivity(intent);
        });

        // 드래그
        listView2.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to, View v) {
                // Same remove-then-insert move as the station list, followed by a redraw and a
                // save.
                Route route = routeList.remove(from);
                routeList.add(to, route);

                routeAdapter.setList(routeList);
                routeAdapter.notifyDataSetChanged();

                // 즐겨찾기에 적용
                UseLogManager.updateBookmarkRouteList(requireContext(), routeList);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 버튼 설정

    private void setupButtons() {
        // Each tab button stores its choice before loading, so onResume reopens the same tab next
        // time.
        stationButton.setOnClickListener(view -> {
            saveBookmarkType("station");
            loadStationList();
        });

        routeButton.setOnClickListener(view -> {
            saveBookmarkType("route");
            loadRouteList();
        });

        editButton.setOnClickListener(view -> {
            toggleEditMode();
        });
    }

    private void toggleEditMode() {
        // One flag drives both lists, so switching tabs while editing keeps edit mode on.
        isEditing = !isEditing;

        editButton.setText(isEditing ? "완료" : "편집");
        editButton.setTextColor(Color.parseColor(isEditing ? "#ff4848" : "#777777"));

        listView1.setDragEnabled(isEditing);
        listView2.setDragEnabled(isEditing);

        // The adapters show the delete and memo buttons only while their flag is true;
        // notifyDataSetChanged makes the existing rows rebind to show or hide them.
        stationAdapter.setIsEditing(isEditing);
        routeAdapter.setIsEditing(isEditing);

        stationAdapter.notifyDataSetChanged();
        routeAdapter.notifyDataSetChanged();
    }

    private void saveBookmarkType(String type) {
        // 즐겨찾기 버튼의 타입을 저장하기
        SharedPreferences prefs = requireContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bookmarkType", type);
        editor.apply();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 즐겨찾기 리스트 로드

    // 화면 전환시 리스트 로드
    // 프래그먼트가 사용자에게 보일 때 호출됨
    @Override
    public void onResume() {
        // The list is reloaded on every resume, so bookmark changes made in other screens appear
        // when the user comes back.
        super.onResume();

        // 즐겨찾기 버튼의 타입에 따라 목록을 로드한다.
        SharedPreferences prefs = requireContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // With no saved choice the station tab is used.
        String bookmarkType = prefs.getString("bookmarkType", "station");

        // Any value other than "station" opens the route tab.
        if (bookmarkType.equals("station")) loadStationList();
        else loadRouteList();
    }

    /**
     * Shows the station list, hides the route list and moves the active border to the station
     * button.
     */
    private void loadStationList() {
        listView1.setVisibility(View.VISIBLE);
        listView2.setVisibility(View.GONE);
        stationButton.setBackgroundResource(R.drawable.blue_border_2_active);
        routeButton.setBackgroundResource(R.drawable.blue_border_2);

        // 정류장 즐겨찾기 리스트 로드
        stationList = UseLogManager.getBookmarkStationList(requireContext());
        // A fresh list replaces the old one on each load; the adapter gets the same reference, so
        // its deletes and memo edits act on stationList too.
        stationAdapter.setList(stationList);
        stationAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of loadStationList for the route tab.
     */
    private void loadRouteList() {
        listView1.setVisibility(View.GONE);
        listView2.setVisibility(View.VISIBLE);
        stationButton.setBackgroundResource(R.drawable.blue_border_2);
        routeButton.setBackgroundResource(R.drawable.blue_border_2_active);

        // 노선 즐겨찾기 리스트 로드
        routeList = UseLogManager.getBookmarkRouteList(requireContext());
        routeAdapter.setList(routeList);
        routeAdapter.notifyDataSetChanged();
    }

}
