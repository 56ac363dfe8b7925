// Stand-in for the Sinch calling SDK: places outgoing calls.
package com.sinch.android.rtc.calling;

public interface CallClient {

    Call callPhoneNumber(String phoneNumber);
}
