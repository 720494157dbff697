// Stand-in for Google Maps (play-services-maps): the real library is not served by Maven Central
// and cannot draw a map here. It keeps the camera and markers and shows them as text; only the
// members the app calls.
package com.google.android.gms.maps.model;

/** A placed marker; its info window can be opened. */
public final class Marker {
    private final String title;
    private final LatLng position;
    private final Runnable onChange;
    private boolean infoWindowShown;

    // Public only so GoogleMap, in another package, can create it.
    public Marker(String title, LatLng position, Runnable onChange) {
        this.title = title;
        this.position = position;
        this.onChange = onChange;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    /** The marker as the map panel lists it. */
    @Override
    public String toString() {
        return title + " at " + position + (infoWindowShown ? " (info window shown)" : "");
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
