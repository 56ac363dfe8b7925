// Stand-in for the Sinch calling SDK: entry point that hands out client builders.
package com.sinch.android.rtc;

public final class Sinch {

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
