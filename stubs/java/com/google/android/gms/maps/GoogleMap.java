// Stand-in for the Google Maps SDK's GoogleMap: keeps markers and camera, shown as a list by MapFragment.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException(
                    "my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // Only the flag is kept; no my-location dot is drawn, unlike the Maps SDK.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        // Only stores the update; no camera moves, while the Maps SDK animates the view to it.
        camera = update;
    }

    public void clear() {
        markers.clear();
        fragment.showMarkers();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
        };
        markers.add(marker);
        fragment.showMarkers();
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    List<Marker> markers() {
        return new ArrayList<>(markers);
    }

    void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private boolean hasLocationPermission() {
        Context context = fragment.getActivity();
        if (context == null) {
            return false;
        }
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }
}
