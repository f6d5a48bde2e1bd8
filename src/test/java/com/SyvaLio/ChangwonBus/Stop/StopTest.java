/*
 * Tests StopActivity, the list of a route's stops with its live buses, reached through openStops
 * from a station's arrivals. It checks the title and direction line and each row's bus, line
 * colour, highlight, bookmark and turn marks. It also covers the other stop source when the BIS
 * host is down, an empty list when neither source answers, the route bookmark toggle, the map and
 * timetable buttons, row taps, home and refresh. Tests wait for loadedList before reading rows;
 * text and color read a TextView's text and a ColorDrawable background colour.
 */
package com.SyvaLio.ChangwonBus.Stop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyvaLio.ChangwonBus.AppTestCase;
import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Arrival.ArrivalTest;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.UseLogManager;
import com.SyvaLio.ChangwonBus.Common.WebViewActivity;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.Map.StopMapActivity;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Station.Station;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

public class StopTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens a station's arrivals and taps the route in the given row. */
    public static StopActivity openStops(String stationNumber, int row) {
        // The station is opened by its number and the route is picked by its row in the loaded
        // arrivals list; the result is the StopActivity that the tap started.
        ArrivalActivity arrivals = ArrivalTest.openArrivals(stationNumber);
        tapRow(loadedList(arrivals), row);
        return follow(arrivals, StopActivity.class);
    }

    @Test
    public void theStopsShowTheLiveBusesAndTheStationTheScreenWasOpenedFrom() {
        startApp();
        // Bookmarking station 10108 first lets row 4 show the bookmark image.
        UseLogManager.addBookmarkStation(app, DBManager.getStationList("10108").get(0));
        StopActivity activity = openStops("10105", 2);
        // The title is the route type followed by the route number.
        assertEquals("간선 101", activity.getSupportActionBar().getTitle());
        ListView listView = loadedList(activity);

        assertEquals(12, listView.getCount());
        // The direction reads first stop ↔ turn stop, with the count of running buses in brackets.
        assertEquals("마산역 ↔ 창원대학교 (운행 중 2)", text(activity.findViewById(R.id.routeDirectionTextView)));
        View first = row(listView, 0);
        assertEquals("1. 마산역 (10101)", text(first.findViewById(R.id.stationNameTextView)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.busLayout).getVisibility());
        assertEquals("경남71자1234", text(first.findViewById(R.id.carNumberTextView)));
        // Row 0's line is #ff6c6c, while the turn row 7 is white and row 8 after it is #6cc0ff.
        assertEquals(Color.parseColor("#ff6c6c"), color(first.findViewById(R.id.lineView)));
        // Rows other than the one the screen was opened from have a fully transparent background.
        assertEquals(Color.TRANSPARENT, Color.alpha(color(first.findViewById(R.id.stationLayout))));
        assertEquals(View.GONE, row(listView, 1).findViewById(R.id.busLayout).getVisibility());

        // Row 2, station 10105 that the screen was opened from, gets the translucent blue
        // highlight with alpha 80.
        assertEquals(Color.argb(80, 0, 170, 255), color(row(listView, 2).findViewById(R.id.stationLayout)));
        assertEquals(View.VISIBLE, row(listView, 4).findViewById(R.id.bookmarkImageView).getVisibility());
        assertEquals(View.GONE, row(listView, 4).findViewById(R.id.turnImageView).getVisibility());
        assertEquals(View.VISIBLE, row(listView, 7).findViewById(R.id.turnImageView).getVisibility());
        assertEquals(Color.WHITE, color(row(listView, 7).findViewById(R.id.lineView)));
        assertEquals(Color.parseColor("#6cc0ff"), color(row(listView, 8).findViewById(R.id.lineView)));
    }

    @Test
    public void aLowFloorBusIsLabelledAndTheListScrollsSevenRowsAboveTheStation() {
        StopActivity activity = openStops("10102", 0);
        ListView listView = loadedList(activity);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After 100 ms the list has scrolled so position 4 is the first visible row; with a
        // seven-row offset, that puts the opening station at row 11.
        assertEquals(4, listView.getFirstVisiblePosition());

        activity = openStops("10101", 1);
        listView = loadedList(activity);
        assertEquals("좌석 710", activity.getSupportActionBar().getTitle());
        // A low-floor bus gets (저상버스) after its car number.
        assertEquals("경남71자7101 (저상버스)", text(row(listView, 0).findViewById(R.id.carNumberTextView)));
    }

    @Test
    public void whenTheBisFailsTheStopListGivesTheBuses() {
        // Taking the BIS host down before opening makes the list come from the other stop source.
        StubServers.setDown("bus.changwon.go.kr", true);
        StopActivity activity = openStops("10105", 2);
        ListView listView = loadedList(activity);
        assertEquals(12, listView.getCount());
        assertEquals("마산역 ↔ 창원대학교 (운행 중 2)", text(activity.findViewById(R.id.routeDirectionTextView)));
        // That source still gives twelve rows and two buses, one of them at row 3.
        assertEquals(View.VISIBLE, row(listView, 3).findViewById(R.id.busLayout).getVisibility());
        assertEquals("경남71자1235", text(row(listView, 3).findViewById(R.id.carNumberTextView)));
    }

    @Test
    public void aRefreshWithNeitherStopSourceAnsweringEmptiesTheList() {
        StopActivity activity = openStops("10105", 2);
        ListView listView = loadedList(activity);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // One source returns an error and the other cannot be reached, so the refresh has nothing
        // to show.
        StubServers.setFailing("api.example/ChangwonBus/api/pass_station_list.php", true);
        StubServers.setDown("api.example/ChangwonBus/api/stop_list_api.php", true);

        click(activity.findViewById(R.id.refreshButton));
        waitFor(() -> !swipe.isRefreshing());
        // The failed refresh empties the list rather than keeping the earlier twelve rows.
        assertEquals(0, listView.getCount());
    }

    @Test
    public void theBookmarkButtonTogglesTheRouteBookmark() {
        StopActivity activity = openStops("10105", 2);
        TextView bookmarkButton = activity.findViewById(R.id.bookmarkButton);
        click(bookmarkButton);
        // Adding a bookmark asks for confirmation, and the stored memo is the title shown in the
        // toolbar.
        click(latestDialog().findViewById(R.id.okButton));
        assertEquals("관심해제", text(bookmarkButton));
        assertEquals("간선 101", UseLogManager.getBookmarkRouteList(app).get(0).getProperty("memo"));

        click(bookmarkButton);
        // Removing needs no dialog: one click flips the label back and empties the stored list.
        assertEquals("관심등록", text(bookmarkButton));
        assertTrue(UseLogManager.getBookmarkRouteList(app).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMapOpensOnlyAfterAFinishedLoad() {
        StopActivity activity = openStops("10105", 2);
        click(activity.findViewById(R.id.mapButton));
        // Before the load finishes, the map button only shows a toast.
        assertEquals("정보를 가져올 수 없습니다.", ShadowToast.getTextOfLatestToast());

        loadedList(activity);
        click(activity.findViewById(R.id.mapButton));
        Intent intent = nextStarted(activity);
        assertEquals(StopMapActivity.class.getName(), intent.getComponent().getClassName());
        // After loading, the intent carries all twelve stops under stopList.
        assertEquals(12, ((ArrayList<Stop>) intent.getSerializableExtra("stopList")).size());
    }

    @Test
    public void theTimetableOpensItsWebPageAndTheRowsAndButtonsTheirScreens() {
        StopActivity activity = openStops("10105", 2);
        ListView listView = loadedList(activity);

        click(activity.findViewById(R.id.routeTimeButton));
        WebViewActivity web = follow(activity, WebViewActivity.class);
        assertEquals("간선 101", web.getSupportActionBar().getTitle());
        assertEquals("http://api.example/ChangwonBus/api/route_time.php?route_id=379001010",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The up button finishes the web screen.
        assertTrue(web.isFinishing());

        tapRow(listView, 3);
        Intent arrivals = nextStarted(activity);
        assertEquals(ArrivalActivity.class.getName(), arrivals.getComponent().getClassName());
        // Row 3 opens the arrivals of station 379000107.
        assertEquals("379000107", ((Station) arrivals.getSerializableExtra("station")).getProperty("station_id"));

        click(activity.findViewById(R.id.homeButton));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        click(activity.findViewById(R.id.refreshButton));
        // Refresh shows the spinner until the load completes, and a swipe down starts another
        // load.
        assertTrue(swipe.isRefreshing());
        loadedList(activity);
        ArrivalTest.swipeDown(swipe);
        loadedList(activity);

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    static String text(View view) {
        // Throws ClassCastException unless the view is a TextView.
        return ((TextView) view).getText().toString();
    }

    static int color(View view) {
        // Needs a ColorDrawable background; any other background throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
