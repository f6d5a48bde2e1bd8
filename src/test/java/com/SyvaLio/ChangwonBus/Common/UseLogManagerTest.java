/*
 * Unit tests of UseLogManager's four stored lists: recent stations, recent routes, bookmarked
 * stations and bookmarked routes, on the Robolectric application. Small helpers build Stations and
 * Routes that hold only the keys the tests compare. ids flattens a list into one string for
 * single-line assertions.
 */
package com.SyvaLio.ChangwonBus.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.SyvaLio.ChangwonBus.Route.Route;
import com.SyvaLio.ChangwonBus.Station.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UseLogManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static Station station(String id, String name) {
        Station station = new Station();
        station.setProperty("station_id", id);
        station.setProperty("station_name", name);
        return station;
    }

    static Route route(String id) {
        Route route = new Route();
        route.setProperty("route_id", id);
        return route;
    }

    /**
     * Joins one property of each item with single spaces: ids 2 then 1 give "2 1", and an empty
     * list gives "".
     */
    static String ids(ArrayList<? extends Obj> list, String key) {
        StringBuilder ids = new StringBuilder();
        for (Obj o : list) ids.append(ids.length() > 0 ? " " : "").append(o.getProperty(key));
        return ids.toString();
    }

    @Test
    public void listsKeepNewestFirstWithoutDuplicatesAndApartFromEachOther() {
        UseLogManager.addRecentSearchedStation(app, station("1", "A"));
        UseLogManager.addRecentSearchedStation(app, station("2", "B"));
        // Adding id 1 again under a new name neither duplicates nor renames it: the list stays "2
        // 1", and index 1 keeps the name A.
        UseLogManager.addRecentSearchedStation(app, station("1", "A renamed"));
        assertEquals("2 1", ids(UseLogManager.getRecentSearchedStationList(app), "station_id"));
        assertEquals("A", UseLogManager.getRecentSearchedStationList(app).get(1).getProperty("station_name"));
        // Recent searches don't appear among the bookmarks.
        assertTrue(UseLogManager.getBookmarkStationList(app).isEmpty());
        assertFalse(UseLogManager.isBookmarkStation(app, station("1", "A")));

        UseLogManager.addBookmarkRoute(app, route("10"));
        UseLogManager.addBookmarkRoute(app, route("20"));
        // The repeated route 10 is ignored, leaving "20 10" with the newest first.
        UseLogManager.addBookmarkRoute(app, route("10"));
        UseLogManager.addRecentSearchedRoute(app, route("30"));
        assertEquals("20 10", ids(UseLogManager.getBookmarkRouteList(app), "route_id"));
        // Recent routes are kept apart from bookmarked routes.
        assertEquals("30", ids(UseLogManager.getRecentSearchedRouteList(app), "route_id"));
        assertTrue(UseLogManager.isBookmarkRoute(app, route("10")));
    }

    @Test
    public void deletingRemovesEveryMatchAndLeavesAnEmptyArray() {
        // The list is written as given, duplicate id 1 included, so the delete below has two
        // matches to remove.
        UseLogManager.updateBookmarkStationList(app, new ArrayList<>(Arrays.asList(
                station("1", "A"), station("2", "B"), station("1", "A again"))));
        // Matching is by station_id only; the empty name makes no difference.
        UseLogManager.deleteBookmarkStation(app, station("1", ""));
        assertEquals("2", ids(UseLogManager.getBookmarkStationList(app), "station_id"));
        UseLogManager.deleteBookmarkStation(app, station("2", ""));
        // An emptied list is stored as the JSON text "[]" rather than removed from the
        // preferences.
        assertEquals("[]", app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("bookmarkStationList", null));

        UseLogManager.updateBookmarkRouteList(app, new ArrayList<>(Arrays.asList(route("10"), route("10"), route("20"))));
        // Both copies of route 10 go, leaving only 20.
        UseLogManager.deleteBookmarkRoute(app, route("10"));
        assertEquals("20", ids(UseLogManager.getBookmarkRouteList(app), "route_id"));
    }
}
