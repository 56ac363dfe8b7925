// Stand-in for the Sinch calling SDK: collects the settings for a SinchClient.
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {

    private String environmentHost;
    private String userId;

    SinchClientBuilder() {
    }

    /**
     * Context and key are ignored here; the real builder passes both on.
     */
    public SinchClientBuilder context(Context context) {
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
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
        return new SinchClientImpl(environmentHost, userId);
    }
}
