// Stand-in for the Sinch calling SDK: one call, reported to its listeners as its state changes.
package com.sinch.android.rtc.calling;

public interface Call {

    void addCallListener(CallListener listener);

    void hangup();
}
