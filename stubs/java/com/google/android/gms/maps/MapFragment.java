// Stand-in for the Google Maps SDK's MapFragment: shows its map's markers as a clickable list.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private LinearLayout rows;

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showMarkers();
        return scroll;
    }

    @Override
    public void onDestroyView() {
        rows = null;
        super.onDestroyView();
    }

    void showMarkers() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (final Marker marker : map.markers()) {
            TextView row = new TextView(rows.getContext());
            String title = marker.getTitle() == null ? "" : marker.getTitle();
            String snippet = marker.getSnippet() == null ? "" : marker.getSnippet();
            row.setText(title + "\n" + snippet);
            row.setPadding(16, 16, 16, 16);
            row.setClickable(true);
            // One tap on a row fires the info-window listener; in the Maps SDK a marker tap opens
            // the info window and a second tap fires it.
            row.setOnClickListener(v -> map.clickInfoWindow(marker));
            rows.addView(row);
        }
    }
}
