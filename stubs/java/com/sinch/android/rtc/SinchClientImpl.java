// Stand-in for the Sinch calling SDK: a client with no network or audio; calls are simulated.
package com.sinch.android.rtc;

import android.util.Log;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.internal.client.gcm.TokenRefreshCallback;
import com.sinch.android.rtc.internal.client.gcm.TokenRefreshTask;

final class SinchClientImpl implements SinchClient, TokenRefreshCallback {

    static final String TAG = "SinchClient";

    private final String environmentHost;
    private final String userId;
    private boolean supportCalling;
    private boolean supportManagedPush;
    private volatile boolean started;

    private final CallClient callClient = new CallClient() {
        @Override
        public Call callPhoneNumber(String phoneNumber) {
            // Returns a simulated call; nothing is dialed through Sinch.
            return SimulatedCall.place(phoneNumber);
        }
    };

    SinchClientImpl(String environmentHost, String userId) {
        this.environmentHost = environmentHost;
        this.userId = userId;
    }

    @Override
    public void setSupportCalling(boolean supportCalling) {
        this.supportCalling = supportCalling;
    }

    @Override
    public void setSupportManagedPush(boolean supportManagedPush) {
        this.supportManagedPush = supportManagedPush;
    }

    @Override
    public void start() {
        // Starts at once with no connection; the real client starts asynchronously and reports it
        // to a SinchClientListener.
        started = true;
        Log.i(TAG, "Started client for " + userId + " (host: " + environmentHost
                + ", calling: " + supportCalling + ")");
        if (supportManagedPush) {
            registerForPush();
        }
    }

    @Override
    public void terminate() {
        if (TokenRefreshTask.getTokenRefreshCallback() == this) {
            TokenRefreshTask.setTokenRefreshCallback(null);
        }
        started = false;
        Log.i(TAG, "Terminated client for " + userId);
    }

    @Override
    public CallClient getCallClient() {
        if (!started) {
            throw new IllegalStateException("SinchClient is not started");
        }
        return callClient;
    }

    @Override
    public void onTokenRefreshNeeded() {
        registerForPush();
    }

    private void registerForPush() {
        TokenRefreshTask.setTokenRefreshCallback(this);
        Log.i(TAG, "Registered for managed push: " + userId);
    }
}
