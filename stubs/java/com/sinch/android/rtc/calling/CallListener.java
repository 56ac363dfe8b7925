// Stand-in for the Sinch calling SDK: receives the state changes of a call on the main thread.
package com.sinch.android.rtc.calling;

public interface CallListener {

    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
