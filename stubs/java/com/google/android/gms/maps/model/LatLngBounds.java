// Stand-in for the Google Maps SDK's LatLngBounds: the box around a set of points.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private boolean empty = true;
        private double minLat;
        private double maxLat;
        private double minLng;
        private double maxLng;

        public Builder include(LatLng point) {
            if (empty) {
                minLat = maxLat = point.latitude;
                minLng = maxLng = point.longitude;
                empty = false;
            } else {
                minLat = Math.min(minLat, point.latitude);
                maxLat = Math.max(maxLat, point.latitude);
                // Longitudes use plain min and max, so bounds never wrap across the 180th
                // meridian, unlike the Maps SDK builder.
                minLng = Math.min(minLng, point.longitude);
                maxLng = Math.max(maxLng, point.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            if (empty) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        }
    }
}
