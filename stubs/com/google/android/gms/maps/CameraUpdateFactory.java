// Stand-in for Google Maps (play-services-maps): the real library is not served by Maven Central
// and cannot draw a map here. It keeps the camera and markers and shows them as text; only the
// members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Builds camera moves. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
