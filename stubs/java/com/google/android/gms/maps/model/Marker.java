// Stand-in for the Google Maps SDK's Marker: a titled point placed on a GoogleMap.
package com.google.android.gms.maps.model;

public class Marker {
    private final String title;
    private final String snippet;
    private final LatLng position;

    // Only GoogleMap makes markers (through a subclass, as it lives in another package).
    protected Marker(MarkerOptions options) {
        this.title = options.title;
        this.snippet = options.snippet;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
