// Stand-in for Google Maps (play-services-maps): the real library is not served by Maven Central
// and cannot draw a map here. It keeps the camera and markers and shows them as text; only the
// members the app calls.
package com.google.android.gms.maps.model;

/** A point in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%.5f, %.5f", latitude, longitude);
    }
}
