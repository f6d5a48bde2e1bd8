// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services on a device:
// only what the app calls. The map draws nothing; it keeps what the app puts on it, so that a run
// can see what the map shows and act as its user.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
