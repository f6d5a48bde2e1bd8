/*
 * Tracks the device's position for callers that read latitude and longitude. startGPS subscribes
 * this object to each enabled provider and seeds the shared location field with the newest last
 * known fix. onLocationChanged then replaces that field with every update, and stopGPS
 * unsubscribes. The getters return 0 until any fix exists.
 */
package com.SyvaLio.ChangwonBus.Common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Keeps the device's latest location from the GPS and network providers while started.
 */
public class GPSTracker implements LocationListener {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts from the newest last known fix and listens for new ones. Without the location
     * permission nothing is read, and the position stays 0, 0.
     */
    public void startGPS() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) continue;

            // Asks for updates no more often than every 1000 ms or 1 m of movement, delivered on
            // the main looper, so onLocationChanged runs on the main thread.
            locationManager.requestLocationUpdates(provider, 1000, 1, this, Looper.getMainLooper());
            Location last = locationManager.getLastKnownLocation(provider);
            // Keeps whichever fix has the later timestamp, so an older network fix can't replace a
            // newer GPS one.
            if (last != null && (location == null || last.getTime() > location.getTime()))
                location = last;
        }
    }

    public void stopGPS() {
        locationManager.removeUpdates(this);
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }
}
