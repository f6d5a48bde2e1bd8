/*
 * Runs lookups against the local SQLite bus database, whose file path setDBPath stores in the
 * static DB_PATH. setDBPath must run before any query; otherwise the open fails and an empty list
 * or null comes back. Each query opens the file and copies every column of each row, as text, into
 * a Station or Route through setProperty. The cursor and database are closed in finally.
 * Exceptions are printed and swallowed, so callers see an empty list or null, never an exception.
 */
package com.SyvaLio.ChangwonBus.Common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyvaLio.ChangwonBus.Route.Route;
import com.SyvaLio.ChangwonBus.Station.Station;

import java.io.File;
import java.util.ArrayList;

public class DBManager {

    public static final String DB_NAME = "ChangwonBus.sqlite";
    /**
     * Shared by every query method and empty until setDBPath runs.
     */
    public static String DB_PATH = "";

    public static void setDBPath(Context context) {
        // Uses the app's standard databases directory, the same location DBdownloader writes the
        // downloaded file to.
        File dbFile = context.getDatabasePath(DB_NAME);
        File dbDir  = dbFile.getParentFile();
        // Creates the databases directory if needed, so a later download can write its file there.
        if (dbDir != null && !dbDir.exists()) dbDir.mkdirs();
        DB_PATH = dbFile.getAbsolutePath();
    }

    /*
     * 정류장 리스트를 반환하는 함수
     */
    public static ArrayList<Station> getStationList(String keyword) {
        ArrayList<Station> stationList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            // The file is opened fresh on each call and closed in finally, so no connection
            // outlives the method.
            db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            String query = "SELECT * FROM station WHERE station_name LIKE ? OR station_number LIKE ?";
            // The keyword is wrapped in % on both sides, so it matches anywhere in the name or
            // number: "12" matches "1234" and "312". An empty keyword matches every row.
            cursor = db.rawQuery(query, new String[]{"%" + keyword + "%", "%" + keyword + "%"});

            while (cursor.moveToNext()) {
                Station station = new Station();
                // Property keys are exactly the column names; SQL NULL values arrive as null and
                // are stored as "" by setProperty.
                for (String columnName : cursor.getColumnNames()) {
                    int columnIndex = cursor.getColumnIndex(columnName);
                    if (columnIndex >= 0) {
                        String value = cursor.getString(columnIndex);
                        station.setProperty(columnName, value);
                    }
                }
                stationList.add(station);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return stationList;
    }

    /*
     * 좌표가 있는 정류장 리스트를 반환하는 함수
     */
    public static ArrayList<Station> getAllStationList() {
        ArrayList<Station> stationList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // Rows with a zero, negative or NULL latitude or longitude are left out, since a
            // comparison with NULL is never true.
            String selection = "latitude > 0 AND longitude > 0";

            // All columns are read, with no ordering.
            cursor = db.query("station", null, selection, null, null, null, null);

            while (cursor.moveToNext()) {
                Station station = new Station();

                for (String columnName : cursor.getColumnNames()) {
                    int columnIndex = cursor.getColumnIndex(columnName);
                    if (columnIndex >= 0) {
                        String value = cursor.getString(columnIndex);
                        station.setProperty(columnName, value);
                    }
                }

                stationList.add(station);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return stationList;
    }

    /*
     * 노선 리스트를 반환
     */
    public static ArrayList<Route> getRouteList(String keyword) {
        ArrayList<Route> routeList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // Results are sorted by route number, then by direction within the same number.
            String query = "SELECT * FROM route WHERE route_number LIKE ? ORDER BY route_number ASC, route_direction ASC";
            cursor = db.rawQuery(query, new String[]{"%" + keyword + "%"});

            while (cursor.moveToNext()) {
                Route route = new Route();

                for (String columnName : cursor.getColumnNames()) {
                    int columnIndex = cursor.getColumnIndex(columnName);
                    if (columnIndex >= 0) {
                        String value = cursor.getString(columnIndex);
                        route.setProperty(columnName, value);
                    }
                }

                routeList.add(route);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return routeList;
    }

    /*
     * 노선 정보를 반환하는 함수
     */
    public static Route getRoute(String routeID) {
        Route route = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String query = "SELECT * FROM route WHERE route_id = ?";
            cursor = db.rawQuery(query, new String[]{routeID});

            // Only the first matching row is used; with no match, or on any error, the method
            // returns null.
            if (cursor.moveToNext()) {
                route = new Route();

                for (String columnName : cursor.getColumnNames()) {
                    int columnIndex = cursor.getColumnIndex(columnName);
                    if (columnIndex >= 0) {
                        String value = cursor.getString(columnIndex);
                        route.setProperty(columnName, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        return route;
    }

}
