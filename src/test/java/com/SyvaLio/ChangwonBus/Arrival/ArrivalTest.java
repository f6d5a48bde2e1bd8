/*
 * Drives the arrival screen through the app's own UI: each case opens it by searching a station
 * number in the second tab and tapping the result. The cases check the rows, colours and badges
 * shown, and how the order depends on the sort preference and on which of two arrival sources
 * answers. They also cover the bookmark toggle and the screens that buttons and rows start. Server
 * state is set through StubServers before the screen loads or refreshes.
 */
package com.SyvaLio.ChangwonBus.Arrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyvaLio.ChangwonBus.AppTestCase;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.Map.StationMapActivity;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Route.Route;
import com.SyvaLio.ChangwonBus.Station.Station;
import com.SyvaLio.ChangwonBus.Stop.StopActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServers;

public class ArrivalTest extends AppTestCase {
    /**
     * The same Application the app uses, so the tests read and write its "preferences"
     * SharedPreferences and its bookmark store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app, finds the station in the 정류소 tab and taps it. */
    public static ArrivalActivity openArrivals(String stationNumber) {
        MainActivity main = startApp();
        // Tab index 1 holds the station search with an editText and a result list.
        View tab = tab(main, 1);
        ((EditText) tab.findViewById(R.id.editText)).setText(stationNumber);
        // Taps the first result; follow then fails unless ArrivalActivity was the screen started,
        // and builds it from that intent.
        tapRow(tab.findViewById(R.id.listView), 0);
        return follow(main, ArrivalActivity.class);
    }

    /**
     * Expects the rows in the order the first source returns them, and checks the texts, colours
     * and icons of three kinds of row.
     */
    @Test
    public void arrivalsComeFromTheFirstSourceInTheServersOrder() {
        // The DB has to be applied before getRoute can look the route up; openArrivals then starts
        // the app a second time.
        startApp();
        UseLogManager.addBookmarkRoute(app, DBManager.getRoute("379007100"));
        ArrivalActivity activity = openArrivals("10105");
        assertEquals("창원역 (10105)", activity.getSupportActionBar().getTitle());
        ListView listView = loadedList(activity);

        // The fourth row, 155-1, has no arrival and is checked below as the no-data layout.
        assertEquals("155 710 101 155-1", numbers(listView));
        View soon = row(listView, 0);
        assertEquals("곧 도착", text(soon, R.id.remainTimeTextView));
        assertEquals(Color.parseColor("#ff4848"), ((TextView) soon.findViewById(R.id.remainTimeTextView)).getCurrentTextColor());
        assertEquals("0번째전", text(soon, R.id.remainStationCountTextView));
        assertEquals("창원역", text(soon, R.id.currentLocationTextView));
        assertEquals("정우상가", text(soon, R.id.destinationTextView));
        assertEquals("지선", text(soon, R.id.routeTypeTextView));
        // The bookmark icon shows only on the row of the route bookmarked above, the second one.
        assertEquals(View.GONE, soon.findViewById(R.id.bookmarkImageView).getVisibility());

        View next = row(listView, 1);
        assertEquals("2분", text(next, R.id.remainTimeTextView));
        assertEquals(Color.parseColor("#1266FF"), ((TextView) next.findViewById(R.id.remainTimeTextView)).getCurrentTextColor());
        assertEquals("마산역", text(next, R.id.currentLocationTextView));
        assertEquals(View.VISIBLE, next.findViewById(R.id.bookmarkImageView).getVisibility());

        // A route without an arrival hides arrivalLayout and shows noneLayout with the "도착정보없음"
        // text instead.
        View none = row(listView, 3);
        assertEquals(View.GONE, none.findViewById(R.id.arrivalLayout).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.noneLayout).getVisibility());
        assertEquals("도착정보없음", text(none, R.id.startTimeTextView));
        // The badge colour follows the route type: the 지선 row is green and the next row is orange.
        assertEquals(Color.parseColor("#6ba839"), badgeColor(soon));
        assertEquals(Color.parseColor("#ff9957"), badgeColor(next));
    }

    @Test
    public void withoutTheFirstSourceTheBisArrivalsAreSortedOnTheDevice() {
        startApp();
        // a DB older than the BIS: it lacks route 155-1
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        // Deleting this route leaves the DB with a route that the BIS reports but the DB doesn't
        // know; its row is expected to show "-" as the type.
        db.delete("route", "route_id = ?", new String[]{"379001551"});
        db.close();
        // Taking the first source's host down makes the screen use the BIS answer, which the test
        // name says is sorted on the device.
        StubServers.setDown("bus-api.example", true);
        ListView listView = loadedList(openArrivals("10105"));

        // The default sort gives the same order as the first test, while the destination shows
        // "-".
        assertEquals("155 710 101 155-1", numbers(listView));
        View soon = row(listView, 0);
        assertEquals("곧 도착", text(soon, R.id.remainTimeTextView));
        assertEquals("0번째전", text(soon, R.id.remainStationCountTextView));
        assertEquals("지선", text(soon, R.id.routeTypeTextView));
        assertEquals("-", text(soon, R.id.destinationTextView));
        assertEquals("-", text(row(listView, 3), R.id.routeTypeTextView));
        assertEquals(View.VISIBLE, row(listView, 3).findViewById(R.id.noneLayout).getVisibility());

        // commit writes synchronously, so "route" is stored before the screen opens again.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("arrivalSort", "route").commit();
        listView = loadedList(openArrivals("10105"));
        // Sorting by route number puts 155-1 between 155 and 710.
        assertEquals("101 155 155-1 710", numbers(listView));
    }

    @Test
    public void theSortDialogStoresTheChoiceAndReloadsInThatOrder() {
        ArrivalActivity activity = openArrivals("10105");
        ListView listView = loadedList(activity);

        click(activity.findViewById(R.id.sortButton));
        AlertDialog dialog = (AlertDialog) latestDialog();
        // Item 0, the default sort, starts checked.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Picking item 1 should store "route", as the preference check below shows.
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("설정되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("route", app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("arrivalSort", ""));
        // The reload is asynchronous, so the test waits for the new order instead of checking it
        // at once.
        waitFor(() -> "101 155 155-1 710".equals(numbers(listView)));
    }

    @Test
    public void theBookmarkButtonTogglesTheStationBookmark() {
        ArrivalActivity activity = openArrivals("10105");
        TextView bookmarkButton = activity.findViewById(R.id.bookmarkButton);
        assertEquals("관심등록", bookmarkButton.getText().toString());

        // Adding goes through a dialog that needs its OK button; the stored memo defaults to the
        // screen title.
        click(bookmarkButton);
        click(latestDialog().findViewById(R.id.okButton));
        assertEquals("관심해제", bookmarkButton.getText().toString());
        Station stored = UseLogManager.getBookmarkStationList(app).get(0);
        assertEquals("379000105", stored.getProperty("station_id"));
        assertEquals("창원역 (10105)", stored.getProperty("memo"));

        // Removing needs no dialog: one tap clears the bookmark.
        click(bookmarkButton);
        assertEquals("관심등록", bookmarkButton.getText().toString());
        assertTrue(UseLogManager.getBookmarkStationList(app).isEmpty());
    }

    @Test
    public void refreshAndSwipeReloadAndTheButtonsAndRowsOpenTheirScreens() {
        ArrivalActivity activity = openArrivals("10105");
        ListView listView = loadedList(activity);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);

        click(activity.findViewById(R.id.refreshButton));
        // The spinner is on at once, before the reload finishes; loadedList then waits for it to
        // stop.
        assertTrue(swipe.isRefreshing());
        loadedList(activity);
        swipeDown(swipe);
        loadedList(activity);

        click(activity.findViewById(R.id.homeButton));
        Intent home = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing MainActivity instead of stacking another one on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        click(activity.findViewById(R.id.mapButton));
        Intent map = nextStarted(activity);
        assertEquals(StationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("379000105", ((Station) map.getSerializableExtra("station")).getProperty("station_id"));

        // Row 2 in the default order is route 101; its StopActivity intent carries both the route
        // and this station.
        tapRow(listView, 2);
        Intent stops = nextStarted(activity);
        assertEquals(StopActivity.class.getName(), stops.getComponent().getClassName());
        assertEquals("101", ((Route) stops.getSerializableExtra("route")).getProperty("route_number"));
        assertEquals("379000105", ((Station) stops.getSerializableExtra("station")).getProperty("station_id"));

        // A menu item with the home id stands in for the toolbar's up arrow.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefreshWithNeitherSourceAnsweringEmptiesTheList() {
        ArrivalActivity activity = openArrivals("10105");
        ListView listView = loadedList(activity);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Only the first source's arrival endpoint fails, and the second host is down, so neither
        // source answers.
        StubServers.setFailing("bus-api.example/api/arrival_list_api.php", true);
        StubServers.setDown("bus.changwon.go.kr", true);

        click(activity.findViewById(R.id.refreshButton));
        // Waits on the spinner rather than on loadedList, because loadedList also needs a
        // non-empty list.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(0, listView.getCount());
    }

    /** Completes a pull on the list: the layout calls its refresh listener as a finished swipe does. */
    public static void swipeDown(SwipeRefreshLayout swipe) {
        try {
            // The layout offers no public way to fire its listener, so the private mListener field
            // is read by reflection; if the library renames it, this becomes an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The spinner is set first, the state a finished pull leaves before the listener runs.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Joins the route numbers of all rows with single spaces, for example "155 710 101 155-1".
     * Each row is built through the adapter, so rows outside the laid-out area count too.
     */
    static String numbers(ListView listView) {
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < listView.getCount(); i++)
            numbers.append(i > 0 ? " " : "").append(text(row(listView, i), R.id.routeNumberTextView));
        return numbers.toString();
    }
}
