// Stand-in for the Google Play services fused location client: answers with the newest last known
// location from the platform LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Looks up the location now; a SecurityException (no location permission) reaches the caller.
     */
    public Task<Location> getLastLocation() {
        return new LocationTask(findNewestLocation());
    }

    private Location findNewestLocation() {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        // Newest fix by time across all platform providers, not a fused estimate as in the real
        // client.
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** A task whose result is already known; listeners still hear about it on the main thread. */
    private static final class LocationTask extends Task<Location> {

        private final Location location;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        LocationTask(Location location) {
            this.location = location;
        }

        @Override
        public Task<Location> addOnSuccessListener(Activity activity,
                final OnSuccessListener<? super Location> listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(location);
                }
            });
            return this;
        }
    }
}
