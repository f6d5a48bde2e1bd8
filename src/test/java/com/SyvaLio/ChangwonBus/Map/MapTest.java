/*
 * Covers the three map screens and the location helpers behind them: the nearby map from the
 * station tab, the station map from arrivals, the route map from a stop list, plus
 * Common.calculateDistance and GPSTracker. The static helpers mapOf, titles, fix and openedStation
 * are steps the tests share. They get the GoogleMap from the activity's fragment, read its marker
 * titles, build a GPS fix, and read the station handed to ArrivalActivity after an info window
 * tap. Map tests compare marker titles, the camera target, circles and polylines, then tap a
 * marker to see which station opens.
 */
package com.SyvaLio.ChangwonBus.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;

import com.SyvaLio.ChangwonBus.AppTestCase;
import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Arrival.ArrivalTest;
import com.SyvaLio.ChangwonBus.Common.Common;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.GPSTracker;
import com.SyvaLio.ChangwonBus.MainActivity;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Station.Station;
import com.SyvaLio.ChangwonBus.Stop.StopActivity;
import com.SyvaLio.ChangwonBus.Stop.StopTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeSet;

public class MapTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** The map the activity's map fragment hands over. */
    static GoogleMap mapOf(AppCompatActivity activity) {
        // A one-element array lets the async callback store the map, because a lambda cannot
        // assign a local variable; the wait below blocks until the callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    static String titles(GoogleMap map) {
        TreeSet<String> titles = new TreeSet<>();
        // Titles go into a TreeSet, so the result is sorted and duplicates collapse; a map with no
        // markers gives an empty string.
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return String.join(", ", titles);
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix uses the GPS provider and is stamped with the current time; only latitude,
        // longitude and time are set.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static Station openedStation(AppCompatActivity from) {
        Intent intent = nextStarted(from);
        assertEquals(ArrivalActivity.class.getName(), intent.getComponent().getClassName());
        // Fails unless the next started intent targets ArrivalActivity; the station comes from its
        // serializable "station" extra.
        return (Station) intent.getSerializableExtra("station");
    }

    @Test
    public void theNearbyMapShowsTheStationsWithin500MetresOfTheDeviceAndOfALongPress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startApp();
        // a station whose coordinates can't be read is left out
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues broken = new ContentValues();
        broken.put("station_id", "379000199");
        broken.put("station_name", "좌표오류");
        // The trailing x makes the latitude unparseable, while the point lies beside 경남도청, where a
        // later long press would find it if it were kept.
        broken.put("latitude", "35.2381x");
        broken.put("longitude", "128.6919");
        db.insert("station", null, broken);
        db.close();

        shadowOf(locationManager).simulateLocation(fix(35.2563, 128.6059));
        click(tab(main, 1).findViewById(R.id.arroundButton));
        ArroundMapActivity activity = follow(main, ArroundMapActivity.class);
        GoogleMap map = mapOf(activity);

        waitFor(() -> !map.getMarkers().isEmpty());
        // Only the two 창원역 stations fall within 500 m of the simulated fix, and the camera target
        // and circle centre sit on that fix.
        assertEquals("창원역 (10105), 창원역 건너편 (10106)", titles(map));
        assertEquals(35.2563, map.getCameraTarget().latitude, 1e-9);
        assertEquals(500, map.getCircles().get(0).getRadius(), 0);
        assertEquals(128.6059, map.getCircles().get(0).getCenter().longitude, 1e-9);

        // 창원종합버스터미널 (35.2503, 128.6648) lies 508 m east of this point, outside the cut
        map.longPress(new LatLng(35.2503, 128.6704));
        // The long press clears the earlier markers even when it finds nothing new.
        assertEquals("", titles(map));

        map.longPress(new LatLng(35.2381, 128.6919));
        // The broken row sits within metres of this press yet is not listed, while 경남도청 is.
        assertEquals("경남도청 (10111)", titles(map));
        // Markers use the station's stored position, 128.6918, not the pressed 128.6919.
        assertEquals(128.6918, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        // Each press replaces the circle rather than adding another one.
        assertEquals(1, map.getCircles().size());
        assertEquals(35.2381, map.getCameraTarget().latitude, 1e-9);

        map.tapInfoWindow(map.getMarkers().get(0));
        assertEquals("379000111", openedStation(activity).getProperty("station_id"));
    }

    @Test
    public void theStationMapShowsTheStationAndALongPressItsNeighbours() {
        ArrivalActivity arrivals = ArrivalTest.openArrivals("10108");
        click(arrivals.findViewById(R.id.mapButton));
        StationMapActivity activity = follow(arrivals, StationMapActivity.class);
        GoogleMap map = mapOf(activity);

        assertEquals("창원시청 (10108)", titles(map));
        // The opened station's info window is already shown, with no tap needed.
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        assertEquals(35.2283, map.getCameraTarget().latitude, 1e-9);
        assertEquals(128.6815, map.getCameraTarget().longitude, 1e-9);

        map.longPress(new LatLng(35.2300, 128.6795));
        // The long press lists the neighbours in reach and keeps 창원시청 itself among the four
        // titles, sorted by the TreeSet.
        assertEquals("용지호수 (10113), 정우상가 (10110), 창원시청 (10108), 창원시청 건너편 (10109)", titles(map));
        Marker lake = null;
        // Marker order is not relied on here, so the lake marker is picked by its title prefix.
        for (Marker marker : map.getMarkers()) if (marker.getTitle().startsWith("용지호수")) lake = marker;
        map.tapInfoWindow(lake);
        assertEquals("379000113", openedStation(activity).getProperty("station_id"));
    }

    @Test
    public void theRouteMapMarksEachStopInOrderJoinedByOneLine() {
        StopActivity stops = StopTest.openStops("10105", 2);
        loadedList(stops);
        click(stops.findViewById(R.id.mapButton));
        StopMapActivity activity = follow(stops, StopMapActivity.class);
        GoogleMap map = mapOf(activity);

        List<Marker> markers = map.getMarkers();
        // There is one marker per stop: twelve, the same count as the stop list this screen came
        // from.
        assertEquals(12, markers.size());
        assertEquals("[기점] 1. 마산역 (10101)", markers.get(0).getTitle());
        // The start stop uses the bus2 icon and the second stop uses pin; the fourth marker uses
        // bus2 again.
        assertEquals(R.drawable.bus2, markers.get(0).getIconResource());
        assertEquals("2. 석전사거리 (10103)", markers.get(1).getTitle());
        assertEquals(R.drawable.pin, markers.get(1).getIconResource());
        assertEquals(R.drawable.bus2, markers.get(3).getIconResource());
        assertEquals("[종점] 8. 창원대학교 (10112)", markers.get(7).getTitle());
        // The eighth stop, where the route turns, is titled [종점] and drawn with the turn icon.
        assertEquals(R.drawable.turn, markers.get(7).getIconResource());
        assertEquals(1, map.getPolylines().size());
        // A single polyline passes through all twelve stops in list order, ending at latitude
        // 35.2469.
        assertEquals(12, map.getPolylines().get(0).getPoints().size());
        assertEquals(35.2469, map.getPolylines().get(0).getPoints().get(11).latitude, 1e-9);

        // Marker 5 is the sixth stop, and tapping it opens station 379000110.
        map.tapInfoWindow(markers.get(5));
        assertEquals("379000110", openedStation(activity).getProperty("station_id"));
    }

    @Test
    public void distancesAreInMetres() {
        // 0.001° of latitude is about 111.2 m, so 0.0045° comes to about 500.4 m, just over 500,
        // and 0.0044° to about 489.3 m, just under.
        assertEquals(111.2, Common.calculateDistance(35.2380, 128.6918, 35.2390, 128.6918), 0.1);
        assertTrue(Common.calculateDistance(35.2380, 128.6918, 35.2425, 128.6918) > 500);
        assertTrue(Common.calculateDistance(35.2380, 128.6918, 35.2424, 128.6918) < 500);
    }

    @Test
    public void theGpsTrackerReadsTheDevicesFixesOnlyWhileStartedAndPermitted() {
        GPSTracker tracker = new GPSTracker(app);
        shadowOf(locationManager).simulateLocation(fix(35.2283, 128.6815));
        tracker.startGPS();
        // Without the location permission, startGPS reads nothing and the latitude stays 0.
        assertEquals(0, tracker.getLatitude(), 0);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tracker.startGPS();
        // Once permitted, start picks up the fix simulated before it, with no new update needed.
        assertEquals(35.2283, tracker.getLatitude(), 1e-9);
        assertEquals(128.6815, tracker.getLongitude(), 1e-9);

        shadowOf(locationManager).simulateLocation(fix(35.2466, 128.5812));
        // A later fix reaches the tracker while it is started.
        waitFor(() -> tracker.getLatitude() == 35.2466);
        tracker.stopGPS();
        shadowOf(locationManager).simulateLocation(fix(35.2380, 128.6918));
        pass(100);
        // After stopGPS a new fix is ignored, and the tracker keeps the last longitude it read.
        assertEquals(128.5812, tracker.getLongitude(), 1e-9);
    }
}
