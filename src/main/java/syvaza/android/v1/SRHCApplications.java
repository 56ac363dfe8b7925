package syvaza.android.v1;

import android.app.Application;

import com.flurry.android.FlurryAgent;

/**
 * Application class that sets up Flurry analytics on launch.
 */
public class SRHCApplications extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Logging and location reporting are configured before init; the launch event is sent
        // after it.
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setReportLocation(true);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("Application Launched");
    }
}
