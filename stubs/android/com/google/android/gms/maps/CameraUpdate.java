// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services on a device:
// only what the app calls. The map draws nothing; it keeps what the app puts on it, so that a run
// can see what the map shows and act as its user.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
