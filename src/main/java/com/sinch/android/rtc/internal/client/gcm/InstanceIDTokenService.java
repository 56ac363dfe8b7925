package com.sinch.android.rtc.internal.client.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Extension for the InstanceIDListenerService class that will start the [TokenRefreshTask], if
 * there is a change of the registration token.
 */
public class InstanceIDTokenService extends InstanceIDListenerService {

    private static final String TAG = "InstanceIDTokenService";

    /**
     * Starts the token refresh intent service when the Instance ID has been refreshed.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.d(TAG, "onTokenRefresh.");

        // The refresh is handed to TokenRefreshTask, which as an IntentService runs the callback
        // on its own worker thread, not here.
        Intent intent = new Intent(this, TokenRefreshTask.class);
        startService(intent);
    }

}
