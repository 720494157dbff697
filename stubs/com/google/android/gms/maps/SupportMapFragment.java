// Stand-in for Google Maps (play-services-maps): the real library is not served by Maven Central
// and cannot draw a map here. It keeps the camera and markers and shows them as text; only the
// members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** A map fragment whose view is a light panel listing the camera and markers as text. */
public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(this::refresh);
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(requireContext());
        textView.setBackgroundColor(0xFFEEF3F7);
        textView.setTextColor(0xFF333333);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        refresh();
        return textView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textView = null;
    }

    /** Hands the map over on a later main-looper turn, or once the view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null) {
            pending.add(callback);
        } else {
            handler.post(() -> callback.onMapReady(map));
        }
    }

    private void refresh() {
        if (textView != null) {
            textView.setText(map.describe());
        }
    }
}
