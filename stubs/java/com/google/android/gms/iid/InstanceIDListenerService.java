// Stand-in for the Google Play services Instance ID listener service: a plain service whose
// onTokenRefresh() does nothing unless a subclass overrides it.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
