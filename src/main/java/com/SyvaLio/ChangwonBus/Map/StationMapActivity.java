/*
 * Opens a map on one station passed in the "station" intent extra. It marks that station, shows
 * its info window and centres the camera on it at zoom 16. Long-pressing anywhere makes that point
 * the centre: requestStationList loads every station once from DBManager, keeps those within
 * DISTANCE, and setStationMap redraws them with a translucent circle of that radius. markers links
 * each marker to its station, so tapping an info window opens ArrivalActivity for it.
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

public class StationMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Filter limit and circle radius, which the Maps API takes in metres.
     */
    private static final double DISTANCE = 500;

    private RelativeLayout rootLayout, loadingLayout;
    private Station station;
    private GoogleMap map;
    private ArrayList<Station> list = new ArrayList<>();
    private ArrayList<Station> allList = new ArrayList<>();
    private HashMap<Marker, Station> markers = new HashMap<>();
    /**
     * Centre used for the filter; both stay at 0 until the first long press sets them.
     */
    private double latitude;
    private double longitude;
    private boolean isLoading = false;
    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_map);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("지도");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // onMapReady reads this field to place the first marker, and its latitude and longitude
        // properties must parse as doubles there.
        station = (Station) getIntent().getSerializableExtra("station");

        rootLayout = findViewById(R.id.rootLayout);
        InsetsUtil.applySystemBarInsets(findViewById(R.id.rootLayout));

        loadingLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_loading, null);

        LinearLayout adLayout = findViewById(R.id.adLayout);
        AD.getInstance().showAD(this, adLayout);
    }

    @Override
    public void onMapReady(GoogleMap _map) {
        map = _map;
        double lat = Double.parseDouble(station.getProperty("latitude"));
        double lng = Double.parseDouble(station.getProperty("longitude"));

        LatLng latlng = new LatLng(lat, lng);
        Marker marker = map.addMarker(new MarkerOptions().position(latlng).title(station.getStationName()));
        // Registering the first marker lets the info-window listener resolve it before any long
        // press has happened.
        markers.put(marker, station);

        marker.showInfoWindow();

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));

        map.setOnInfoWindowClickListener(marker1 -> {
            Station station = markers.get(marker1);

            Intent intent = new Intent(StationMapActivity.this, ArrivalActivity.class);
            intent.putExtra("station", station);
            startActivity(intent);
        });

        // A long press replaces the single-station view with every station around the pressed
        // point.
        map.setOnMapLongClickListener(latLng -> {
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            requestStationList();
        });

        // The my-location layer is enabled only when fine location permission is granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            map.setMyLocationEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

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
     * Same filter as the nearby-stations map: the station list is loaded once, stations outside
     * DISTANCE are dropped, and a coordinate that fails to parse counts as 0.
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
        // clear also removes the station marker placed in onMapReady, so after a long press only
        // stations inside the radius are shown.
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
}
