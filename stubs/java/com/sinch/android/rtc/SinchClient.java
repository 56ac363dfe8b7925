// Stand-in for the Sinch calling SDK: the client that is started, stopped and places calls.
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;

public interface SinchClient {

    void setSupportCalling(boolean supportCalling);

    void setSupportManagedPush(boolean supportManagedPush);

    void start();

    void terminate();

    /** Throws IllegalStateException unless the client is started. */
    CallClient getCallClient();
}
