// Stand-in for the Sinch calling SDK: collects the settings for a SinchClient.
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {

    private Context context;
    private String applicationKey;
    private String environmentHost;
    private String userId;

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        this.environmentHost = environmentHost;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClient build() {
        if (context == null) {
            throw new IllegalStateException("context is required");
        }
        if (applicationKey == null || applicationKey.isEmpty()) {
            throw new IllegalStateException("applicationKey is required");
        }
        if (userId == null) {
            throw new IllegalStateException("userId is required");
        }
        return new SinchClientImpl(environmentHost, userId);
    }
}
