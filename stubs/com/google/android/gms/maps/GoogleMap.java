// Stand-in for Google Maps (play-services-maps): the real library is not served by Maven Central
// and cannot draw a map here. It keeps the camera and markers and shows them as text; only the
// members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The map's state: where the camera points and which markers are placed. */
public final class GoogleMap {
    private final Runnable onChange;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        onChange.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getTitle(), options.getPosition(), onChange);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    /** The state as text, one line for the camera and one for each marker. */
    String describe() {
        StringBuilder text = new StringBuilder("Map");
        if (cameraTarget != null) {
            text.append(String.format(Locale.US, "\nCamera: %s, zoom %.1f", cameraTarget, cameraZoom));
        }
        for (Marker marker : markers) {
            text.append("\nMarker: ").append(marker);
        }
        return text.toString();
    }
}
