package com.sinch.android.rtc.internal.client.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Extension for the IntentService class that make request to the application's callbacks.
 */
public class TokenRefreshTask extends IntentService {

    private static final String TAG = "TokenRefreshTask";

    /**
     * Static, so it outlives any one service instance; while null, refresh intents are logged and
     * dropped.
     */
    private static TokenRefreshCallback mTokenRefreshCallback;

    /**
     * Returns TokenRefreshCallback.
     * @return TokenRefreshCallback
     */
    public static TokenRefreshCallback getTokenRefreshCallback() {
        return mTokenRefreshCallback;
    }

    /**
     * Sets TokenRefreshCallback.
     * @param callback the callback to notify when a token refresh is needed
     */
    public static void setTokenRefreshCallback(TokenRefreshCallback callback) {
        TokenRefreshTask.mTokenRefreshCallback = callback;
    }

    public TokenRefreshTask() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Handle token refresh intent");

        // Read the field once so a concurrent setTokenRefreshCallback(null) between the check and
        // the call cannot cause a NullPointerException.
        TokenRefreshCallback callback = mTokenRefreshCallback;
        if (callback != null) {
            callback.onTokenRefreshNeeded();
        }
    }

}
