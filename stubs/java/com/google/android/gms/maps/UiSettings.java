// Stand-in for the Google Maps SDK's UiSettings: only the my-location button switch.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
