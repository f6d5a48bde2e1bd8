/*
 * Drives the bookmark tab (index 0) over stations and routes stored through UseLogManager. The
 * cases cover switching between the two lists and keeping that choice across restarts, and opening
 * arrivals or stops from a row. They also cover reordering by drag only in edit mode, deleting,
 * and how an emptied memo is replaced by a default. Rows are read through the adapter, and route
 * types through the badge's background colour.
 */
package com.SyvaLio.ChangwonBus.Bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SyvaLio.ChangwonBus.AppTestCase;
import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Route.Route;
import com.SyvaLio.ChangwonBus.Station.Station;
import com.SyvaLio.ChangwonBus.Stop.StopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class BookmarkTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app again with two bookmarked stations and two bookmarked routes. */
    private MainActivity bookmarkedApp() {
        // The DB must be applied first, since the stations and routes below are looked up in it.
        startApp();
        // Stations are added as 10108 then 10105; the tab lists them newest first, so 10105 is row
        // 0.
        for (String number : new String[]{"10108", "10105"}) {
            Station station = DBManager.getStationList(number).get(0);
            station.setProperty("memo", "memo " + number);
            UseLogManager.addBookmarkStation(app, station);
        }
        // Routes are added as 379007100 then 379001010, so the one titled 101 is expected as row
        // 0.
        for (String id : new String[]{"379007100", "379001010"}) {
            Route route = DBManager.getRoute(id);
            route.setProperty("memo", "memo " + id);
            UseLogManager.addBookmarkRoute(app, route);
        }
        // A new MainActivity is built so that its tab is created after the bookmarks were stored.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theStationAndRouteButtonsSwitchTheListsAndTheChoiceIsKept() {
        View tab = tab(bookmarkedApp(), 0);
        ListView stations = tab.findViewById(R.id.listView1);
        ListView routes = tab.findViewById(R.id.listView2);
        // The station list is the one shown by default.
        assertEquals(View.VISIBLE, stations.getVisibility());
        assertEquals(View.GONE, routes.getVisibility());
        assertEquals("창원역 (10105)", text(row(stations, 0), R.id.titleTextView));
        assertEquals("memo 10105", text(row(stations, 0), R.id.memoTextView));

        click(tab.findViewById(R.id.routeButton));
        assertEquals(View.GONE, stations.getVisibility());
        assertEquals(View.VISIBLE, routes.getVisibility());
        assertEquals("101", text(row(routes, 0), R.id.titleTextView));
        View first = row(routes, 0);
        // Row 1's badge is orange and row 0's (101) is blue, so each badge takes its colour from
        // its own route's type.
        assertEquals(Color.parseColor("#ff9957"), badgeColor(row(routes, 1)));
        assertEquals(Color.parseColor("#4272c6"), badgeColor(first));

        // A fresh MainActivity still shows the route list, so the chosen list is stored rather
        // than held only by the fragment.
        View restarted = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.listView2).getVisibility());
        click(restarted.findViewById(R.id.stationButton));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.listView1).getVisibility());
    }

    @Test
    public void aBookmarkedStationOpensItsArrivalsAndARouteItsStops() {
        MainActivity activity = bookmarkedApp();
        View tab = tab(activity, 0);
        // Row 1 is station 10108, the one bookmarked first.
        tapRow(tab.findViewById(R.id.listView1), 1);
        Intent intent = nextStarted(activity);
        assertEquals(ArrivalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("379000108", ((Station) intent.getSerializableExtra("station")).getProperty("station_id"));

        click(tab.findViewById(R.id.routeButton));
        // Row 1 of the routes is 379007100, the route bookmarked first.
        tapRow(tab.findViewById(R.id.listView2), 1);
        intent = nextStarted(activity);
        assertEquals(StopActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("379007100", ((Route) intent.getSerializableExtra("route")).getProperty("route_id"));
    }

    @Test
    public void editModeReordersDeletesAndEditsMemos() {
        View tab = tab(bookmarkedApp(), 0);
        ListView stations = tab.findViewById(R.id.listView1);
        TextView editButton = tab.findViewById(R.id.editButton);

        // Outside edit mode a drag must not reorder, so 10105 stays first in storage.
        drag(stations, 0, 1);
        assertEquals("379000105", UseLogManager.getBookmarkStationList(app).get(0).getProperty("station_id"));

        click(editButton);
        assertEquals("완료", editButton.getText().toString());
        assertEquals(View.VISIBLE, row(stations, 0).findViewById(R.id.buttonLayout).getVisibility());
        // In edit mode the same drag swaps the rows, both in storage and on screen.
        drag(stations, 0, 1);
        ArrayList<Station> stored = UseLogManager.getBookmarkStationList(app);
        assertEquals("379000108", stored.get(0).getProperty("station_id"));
        assertEquals("창원시청 (10108)", text(row(stations, 0), R.id.titleTextView));

        click(row(stations, 1).findViewById(R.id.memoButton));
        ((EditText) latestDialog().findViewById(R.id.memoEditText)).setText("");
        click(latestDialog().findViewById(R.id.okButton));
        assertEquals("창원역 (10105)", UseLogManager.getBookmarkStationList(app).get(1).getProperty("memo"));

        // Row 0 is now 10108, so deleting it leaves only 10105, on screen and in storage.
        click(row(stations, 0).findViewById(R.id.deleteButton));
        assertEquals(1, stations.getCount());
        assertEquals("379000105", UseLogManager.getBookmarkStationList(app).get(0).getProperty("station_id"));

        click(tab.findViewById(R.id.routeButton));
        ListView routes = tab.findViewById(R.id.listView2);
        click(row(routes, 0).findViewById(R.id.memoButton));
        ((EditText) latestDialog().findViewById(R.id.memoEditText)).setText("");
        click(latestDialog().findViewById(R.id.okButton));
        // For a route the default memo is its type followed by its number, for example "간선 101".
        assertEquals("간선 101", UseLogManager.getBookmarkRouteList(app).get(0).getProperty("memo"));
        click(editButton);
        assertEquals("편집", editButton.getText().toString());
        // Leaving edit mode hides each row's button layout again.
        assertEquals(View.GONE, row(routes, 0).findViewById(R.id.buttonLayout).getVisibility());
    }

    @Test
    public void aRouteWhoseTypeIsNotTwoLettersShowsAGreyDash() {
        MainActivity activity = startApp();
        Route route = new Route();
        route.setProperty("route_id", "379009990");
        route.setProperty("route_type", "-");
        route.setProperty("route_number", "999");
        // Stored after startApp without a restart; the tab is created afterwards, when it is first
        // selected.
        UseLogManager.addBookmarkRoute(app, route);
        View tab = tab(activity, 0);
        click(tab.findViewById(R.id.routeButton));
        View row = row(tab.findViewById(R.id.listView2), 0);
        assertEquals("-", text(row, R.id.routeTypeTextView));
        // A type of "-" is shown as it stands, on a grey badge.
        assertEquals(Color.parseColor("#D5D5D5"), badgeColor(row));
    }

    /** Presses a row and releases it over another, as the user drags. */
    static void drag(ListView listView, int from, int to) {
        // The layout pass gives the rows real positions. getChildAt(from) then matches position
        // from only while the list shows its first row at the top.
        layOut(listView);
        long now = SystemClock.uptimeMillis();
        View source = listView.getChildAt(from);
        View target = listView.getChildAt(to);
        // Down, move and up share one down time, so the list takes them as one gesture. Each lands
        // 5 px below the row's top at x = 10, at 0, 300 and 400 ms.
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, source.getTop() + 5, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, 10, target.getTop() + 5, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 10, target.getTop() + 5, 0));
    }
}
