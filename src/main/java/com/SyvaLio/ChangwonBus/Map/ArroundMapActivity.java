/*
 * Shows bus stations within DISTANCE of a centre point on a Google map. The centre starts at fixed
 * coordinates, becomes the GPS tracker's position once the map is ready, and moves to any point
 * the user long-presses. requestStationList loads every station once from DBManager, keeps those
 * whose Common.calculateDistance to the centre is within the limit, and calls setStationMap.
 * setStationMap redraws one marker per kept station plus a translucent circle of the same radius.
 * markers links each drawn marker back to its station, so tapping an info window opens
 * ArrivalActivity for that station.
 */
package com.SyvaLio.ChangwonBus.Map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Common.AD;
import com.SyvaLio.ChangwonBus.Common.Common;
import com.SyvaLio.ChangwonBus.Common.DBManager;
import com.SyvaLio.ChangwonBus.Common.GPSTracker;
import com.SyvaLio.ChangwonBus.Common.InsetsUtil;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Station.Station;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ArroundMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Used both as the distance filter limit and as the circle radius, which the Maps API takes in
     * metres.
     */
    private static final double DISTANCE = 500;

    private RelativeLayout rootLayout, loadingLayout;
    private GoogleMap map;
    /**
     * Cleared and refilled on every redraw, so it holds only the markers currently on the map.
     */
    private HashMap<Marker, Station> markers = new HashMap<>();
    private GPSTracker gpsTracker;

    /**
     * Starting centre, used until the GPS position or a long press replaces it.
     */
    private double latitude = 36.815088;
    private double longitude = 127.113889;

    /**
     * allList caches every station from the database; list holds the subset inside the radius from
     * the latest filter.
     */
    private ArrayList<Station> allList = new ArrayList<>();
    private ArrayList<Station> list = new ArrayList<>();

    private boolean isLoading = false;
    /**
     * Set in onDestroy and checked by the delayed timer task, so the map is not redrawn after the
     * activity is gone.
     */
    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arround_map);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("주변정류소");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = findViewById(R.id.rootLayout);
        loadingLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_loading, null);
        InsetsUtil.applySystemBarInsets(findViewById(R.id.rootLayout));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        LinearLayout adLayout = findViewById(R.id.adLayout);
        AD.getInstance().showAD(this, adLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Gps 받는 부분
        if (gpsTracker == null) {
            // Created once and kept across pause and resume; each resume restarts location
            // updates.
            gpsTracker = new GPSTracker(getApplicationContext());
        }
        gpsTracker.startGPS();
    }

    @Override
    protected void onPause() {
        super.onPause();

        gpsTracker.stopGPS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (gpsTracker != null) {
            gpsTracker.stopGPS();
        }

        isDestroyed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
        }

        return true;
    }

    /**
     * An empty result from DBManager is fetched again on the next call, since the cache check only
     * tests for emptiness. A coordinate that fails to parse stays 0, so that station is measured
     * from latitude 0, longitude 0 instead of its real place.
     */
    private void requestStationList() {
        if (allList.isEmpty()) {
            allList = DBManager.getAllStationList();
        }
        list.clear();

        for (Station station : allList) {
            double lat = 0;
            double lng = 0;

            String _lat = station.getProperty("latitude");
            try {
                lat = Double.parseDouble(_lat);
            } catch (NumberFormatException e) {
            }

            String _lng = station.getProperty("longitude");
            try {
                lng = Double.parseDouble(_lng);
            } catch (NumberFormatException e) {
            }

            double distance = Common.calculateDistance(latitude, longitude, lat, lng);

            if (distance <= DISTANCE) {
                list.add(station);
            }
        }

        setStationMap();
    }

    private void setStationMap() {
        // clear removes every marker and the previous circle, so the radius circle is added again
        // below after the markers.
        map.clear();
        markers.clear();

        for (Station station : list) {
            double lat = Double.parseDouble(station.getProperty("latitude"));
            double lng = Double.parseDouble(station.getProperty("longitude"));
            LatLng latlng = new LatLng(lat, lng);

            Marker marker = map.addMarker(new MarkerOptions().position(latlng).title(station.getStationName()));
            markers.put(marker, station);
        }

        CircleOptions options = new CircleOptions().center(new LatLng(latitude, longitude)).fillColor(Color.parseColor("#335AAEFF")).strokeColor(Color.TRANSPARENT).radius(DISTANCE); // 미터 단위
        map.addCircle(options);
    }

    @Override
    public void onMapReady(GoogleMap _map) {
        map = _map;
        LatLng latlng = new LatLng(latitude, longitude);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));

        // The map's own my-location layer is turned on only when fine location permission is
        // granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            map.setMyLocationEnabled(false);
        }

        // The tracker exists only after onResume. If the map becomes ready first, this block is
        // skipped and stations appear only after a long press.
        if (gpsTracker != null) {
            // 위도와 경도를 가져옵니다.
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));

            // Runs once, 1000 ms later, on the Timer's background thread. The map work is posted
            // back with runOnUiThread because map calls must run on the main thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }

                    runOnUiThread(() -> requestStationList());
                }
            }, 1000);
        }

        map.setOnInfoWindowClickListener(marker -> {
            Station station = markers.get(marker);

            Intent intent = new Intent(ArroundMapActivity.this, ArrivalActivity.class);
            intent.putExtra("station", station);
            startActivity(intent);
        });

        // A long press makes the pressed point the new centre and filters and redraws right away
        // on the UI thread.
        map.setOnMapLongClickListener(latLng -> {
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            requestStationList();
        });
    }
}
