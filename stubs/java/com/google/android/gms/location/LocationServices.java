// Stand-in for the Google Play services location API: hands out a fused location client that is
// backed by the platform LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        return new FusedLocationProviderClient(activity);
    }
}
