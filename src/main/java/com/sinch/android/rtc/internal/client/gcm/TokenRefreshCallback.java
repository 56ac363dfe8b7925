package com.sinch.android.rtc.internal.client.gcm;

/**
 * Callback that the [TokenRefreshTask] calls when the registration token must be refreshed.
 */
public interface TokenRefreshCallback {

    /**
     * Called when the registration token has to be fetched again.
     */
    void onTokenRefreshNeeded();

}
