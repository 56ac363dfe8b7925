// Stand-in for the Flurry analytics SDK: logs each event with android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static volatile boolean logEnabled = true;
    private static volatile boolean reportLocation;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setReportLocation(boolean enabled) {
        reportLocation = enabled;
    }

    /**
     * Context and key are ignored and nothing is sent, whereas the Flurry SDK starts its analytics
     * session with this key.
     */
    public static void init(Context context, String apiKey) {
        // The key itself is deliberately not logged.
        log("Initialized (report location: " + reportLocation + ")");
    }

    public static void logEvent(String eventName) {
        log("Event: " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        log("Event: " + eventName + " " + (params == null ? "{}" : params.toString()));
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
