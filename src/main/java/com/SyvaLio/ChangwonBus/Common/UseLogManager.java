/*
 * Stores four lists in a private SharedPreferences file called "preferences": recently searched
 * stations, recently searched routes, bookmarked stations and bookmarked routes. Each list sits
 * under its own key as one JSON array string. The public methods pick a key and hand off to
 * private helpers that all work the same way: read and parse the whole list, change it in memory,
 * then write the whole array back. Additions skip items already present and insert new ones at the
 * front, so lists run newest first. Sameness is decided by the items' own equal method, not by
 * equals.
 */
package com.SyvaLio.ChangwonBus.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.SyvaLio.ChangwonBus.Route.Route;
import com.SyvaLio.ChangwonBus.Station.Station;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UseLogManager {
    private static final String PREF_NAME = "preferences";

    /**
     * Every read and write in this class uses this one file, and EtcFragment reads its "DBVersion"
     * entry from the same file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // ===== 최근 검색 정류장 =====

    public static ArrayList<Station> getRecentSearchedStationList(Context context) {
        return getStationList(context, "recentSearchedStationList");
    }

    public static void addRecentSearchedStation(Context context, Station station) {
        addStationToList(context, station, "recentSearchedStationList");
    }

    /**
     * Replaces the stored list with exactly the given list in the given order, without removing
     * duplicates.
     */
    public static void updateRecentSearchedStationList(Context context, ArrayList<Station> list) {
        updateStationList(context, list, "recentSearchedStationList");
    }

    // ===== 최근 검색 경로 =====

    public static ArrayList<Route> getRecentSearchedRouteList(Context context) {
        return getRouteList(context, "recentSearchedRouteList");
    }

    public static void addRecentSearchedRoute(Context context, Route route) {
        addRouteToList(context, route, "recentSearchedRouteList");
    }

    public static void updateRecentSearchedRouteList(Context context, ArrayList<Route> list) {
        updateRouteList(context, list, "recentSearchedRouteList");
    }

    // ===== 북마크 정류장 =====

    public static ArrayList<Station> getBookmarkStationList(Context context) {
        return getStationList(context, "bookmarkStationList");
    }

    public static boolean isBookmarkStation(Context context, Station station) {
        return containsStation(context, station, "bookmarkStationList");
    }

    public static void addBookmarkStation(Context context, Station station) {
        addStationToList(context, station, "bookmarkStationList");
    }

    /**
     * Rebuilds the list without any entry whose equal matches, so repeated copies are all removed;
     * if nothing matches, the same list is written back unchanged.
     */
    public static void deleteBookmarkStation(Context context, Station station) {
        ArrayList<Station> list = getStationList(context, "bookmarkStationList");
        ArrayList<Station> newList = new ArrayList<>();
        for (Station s : list) {
            if (!s.equal(station)) {
                newList.add(s);
            }
        }
        updateStationList(context, newList, "bookmarkStationList");
    }

    public static void updateBookmarkStationList(Context context, ArrayList<Station> list) {
        updateStationList(context, list, "bookmarkStationList");
    }

    // ===== 북마크 경로 =====

    public static ArrayList<Route> getBookmarkRouteList(Context context) {
        return getRouteList(context, "bookmarkRouteList");
    }

    public static boolean isBookmarkRoute(Context context, Route route) {
        return containsRoute(context, route, "bookmarkRouteList");
    }

    public static void addBookmarkRoute(Context context, Route route) {
        addRouteToList(context, route, "bookmarkRouteList");
    }

    /**
     * Same filter-and-rewrite approach as deleteBookmarkStation, applied to the route bookmark
     * key.
     */
    public static void deleteBookmarkRoute(Context context, Route route) {
        ArrayList<Route> list = getRouteList(context, "bookmarkRouteList");
        ArrayList<Route> newList = new ArrayList<>();
        for (Route r : list) {
            if (!r.equal(route)) {
                newList.add(r);
            }
        }
        updateRouteList(context, newList, "bookmarkRouteList");
    }

    public static void updateBookmarkRouteList(Context context, ArrayList<Route> list) {
        updateRouteList(context, list, "bookmarkRouteList");
    }

    // ===== 내부 헬퍼 =====

    private static ArrayList<Station> getStationList(Context context, String key) {
        // Returns a new list on each call. A missing key yields the empty-string default and
        // therefore an empty list. If parsing fails partway, the stations built before the failure
        // are kept and returned.
        ArrayList<Station> result = new ArrayList<>();
        SharedPreferences prefs = getPrefs(context);
        String jsonStr = prefs.getString(key, "");
        if (!jsonStr.isEmpty()) {
            try {
                JSONArray arr = new JSONArray(jsonStr);
                for (int i = 0; i < arr.length(); i++) {
                    result.add(new Station(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Route counterpart of getStationList, with the same empty-key and partial-parse behaviour.
     */
    private static ArrayList<Route> getRouteList(Context context, String key) {
        ArrayList<Route> result = new ArrayList<>();
        SharedPreferences prefs = getPrefs(context);
        String jsonStr = prefs.getString(key, "");
        if (!jsonStr.isEmpty()) {
            try {
                JSONArray arr = new JSONArray(jsonStr);
                for (int i = 0; i < arr.length(); i++) {
                    result.add(new Route(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Reads and parses the stored list on every call, then scans it in order until an entry's
     * equal matches.
     */
    private static boolean containsStation(Context context, Station station, String key) {
        ArrayList<Station> list = getStationList(context, key);
        for (Station s : list) {
            if (s.equal(station)) return true;
        }
        return false;
    }

    private static boolean containsRoute(Context context, Route route, String key) {
        ArrayList<Route> list = getRouteList(context, key);
        for (Route r : list) {
            if (r.equal(route)) return true;
        }
        return false;
    }

    /**
     * Example: with [A, B] stored, adding C stores [C, A, B]. Adding A again returns early and
     * leaves the order as it is, so a repeated item does not move to the front. The list is read
     * twice here, once inside containsStation and once for the insert.
     */
    private static void addStationToList(Context context, Station station, String key) {
        if (containsStation(context, station, key)) return;
        ArrayList<Station> list = getStationList(context, key);
        list.add(0, station);
        updateStationList(context, list, key);
    }

    private static void addRouteToList(Context context, Route route, String key) {
        if (containsRoute(context, route, key)) return;
        ArrayList<Route> list = getRouteList(context, key);
        list.add(0, route);
        updateRouteList(context, list, key);
    }

    /**
     * Overwrites the key with each station's getJSON output, kept in list order. apply() writes to
     * disk in the background, but a read right afterwards already sees the new value.
     */
    private static void updateStationList(Context context, ArrayList<Station> list, String key) {
        JSONArray arr = new JSONArray();
        for (Station s : list) {
            arr.put(s.getJSON());
        }
        getPrefs(context).edit().putString(key, arr.toString()).apply();
    }

    /**
     * Route counterpart of updateStationList: it serialises each route with getJSON and overwrites
     * the key the same way.
     */
    private static void updateRouteList(Context context, ArrayList<Route> list, String key) {
        JSONArray arr = new JSONArray();
        for (Route r : list) {
            arr.put(r.getJSON());
        }
        getPrefs(context).edit().putString(key, arr.toString()).apply();
    }
}
