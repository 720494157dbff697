// Stand-in for Google Maps (play-services-maps): the real library is not served by Maven Central
// and cannot draw a map here. It keeps the camera and markers and shows them as text; only the
// members the app calls.
package com.google.android.gms.maps;

/** Receives the map once it can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
