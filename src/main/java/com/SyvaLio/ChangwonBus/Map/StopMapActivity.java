/*
 * Shows a route's stops on a Google map. onCreate sets up the toolbar, asks for the map
 * asynchronously and reads the stop list from the launching intent. onMapReady later turns that
 * list into markers joined by one polyline. The markers field links each marker back to its
 * station, so tapping an info window opens ArrivalActivity for that station. The toolbar's home
 * item is the only menu item handled here, and it closes the screen.
 */
package com.SyvaLio.ChangwonBus.Map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.SyvaLio.ChangwonBus.Arrival.ArrivalActivity;
import com.SyvaLio.ChangwonBus.Common.AD;
import com.SyvaLio.ChangwonBus.Common.InsetsUtil;
import com.SyvaLio.ChangwonBus.R;
import com.SyvaLio.ChangwonBus.Station.Station;
import com.SyvaLio.ChangwonBus.Stop.Stop;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class StopMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap map;
    private ArrayList<Stop> list;
    /**
     * Filled in onMapReady and read by the info-window listener to find the tapped stop's station;
     * a marker that addMarker returns as null is never stored.
     */
    private final HashMap<Marker, Station> markers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_map);
        InsetsUtil.applySystemBarInsets(findViewById(R.id.rootLayout));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("지도");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The map arrives later through onMapReady on this activity; if the fragment is not found,
        // no markers are ever drawn.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // The extra must hold an ArrayList of Stop. A failure here is logged and replaced with an
        // empty list, so onMapReady returns before drawing anything.
        try {
            list = (ArrayList<Stop>) getIntent().getSerializableExtra("stopList");
        } catch (Exception e) {
            Log.e("StopMapActivity", "stopList casting error", e);
            list = new ArrayList<>();
        }

        LinearLayout adLayout = findViewById(R.id.adLayout);
        AD.getInstance().showAD(this, adLayout);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.map = googleMap;

        // With no stops there is nothing to centre on, so the camera move, markers, polyline,
        // click listener and location layer are all skipped.
        if (list.isEmpty()) return;

        // The camera starts on the first stop at zoom 12. Coordinates are stored as string
        // properties and parsed here.
        Station firstStation = list.get(0).getStation();
        LatLng firstLatLng = new LatLng(
                Double.parseDouble(firstStation.getProperty("latitude")),
                Double.parseDouble(firstStation.getProperty("longitude")));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng, 12));

        PolylineOptions polylineOptions = new PolylineOptions();
        // Alpha 0x33 out of 0xff makes the route line about 20 percent opaque, so markers and
        // streets stay visible beneath it.
        polylineOptions.color(Color.parseColor("#33ff4848"));
        polylineOptions.width(10);

        // Stops are visited in list order, which is also the order in which the polyline's points
        // are joined.
        for (int i = 0; i < list.size(); i++) {
            Stop stop = list.get(i);
            Station station = stop.getStation();
            LatLng latLng = new LatLng(
                    Double.parseDouble(station.getProperty("latitude")),
                    Double.parseDouble(station.getProperty("longitude")));
            String stopSeq = stop.getProperty("stop_seq");

            // When is_exist_bus is "0", the first stop keeps the default marker (null descriptor),
            // a stop whose run_direction is "0" gets the turn icon, and any other stop gets the
            // pin icon. Otherwise every stop gets the bus2 icon.
            boolean isNoBus = "0".equals(stop.getProperty("is_exist_bus"));
            String markerTitle;
            BitmapDescriptor bitmapDescriptor;

            if (isNoBus) {
                // Titles read "<stop_seq>. <name>", so stop_seq "5" at station X gives "5. X".
                // Index 0 is checked before run_direction, so the first stop takes the first
                // prefix even if its run_direction is "0".
                if (i == 0) {
                    markerTitle = "[기점] " + stopSeq + ". " + station.getStationName();
                    bitmapDescriptor = null;
                } else if ("0".equals(stop.getProperty("run_direction"))) {
                    markerTitle = "[종점] " + stopSeq + ". " + station.getStationName();
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.turn);
                } else {
                    markerTitle = stopSeq + ". " + station.getStationName();
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin);
                }
            } else {
                if (i == 0) {
                    markerTitle = "[기점] " + stopSeq + ". " + station.getStationName();
                } else if ("0".equals(stop.getProperty("run_direction"))) {
                    markerTitle = "[종점] " + stopSeq + ". " + station.getStationName();
                } else {
                    markerTitle = stopSeq + ". " + station.getStationName();
                }
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bus2);
            }

            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(markerTitle);
            // Without an icon, the map's default marker is shown.
            if (bitmapDescriptor != null) markerOptions.icon(bitmapDescriptor);

            Marker marker = map.addMarker(markerOptions);
            if (marker != null) markers.put(marker, station);

            polylineOptions.add(latLng);
        }

        map.addPolyline(polylineOptions);

        // Taps on markers with no stored station are ignored. Otherwise the station is passed to
        // ArrivalActivity under the "station" key.
        map.setOnInfoWindowClickListener(marker -> {
            Station station = markers.get(marker);
            if (station != null) {
                Intent intent = new Intent(this, ArrivalActivity.class);
                intent.putExtra("station", station);
                startActivity(intent);
            }
        });

        try {
            // The my-location layer is turned on only when fine location is already granted. No
            // permission is requested here, and a SecurityException is only logged.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
        } catch (SecurityException e) {
            Log.e("StopMapActivity", "Permission error", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
