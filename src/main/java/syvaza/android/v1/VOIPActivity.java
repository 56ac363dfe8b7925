/*
 * Builds and starts a Sinch client for the logged-in account, then dials a phone number at once
 * and shows the call's progress in one text view. The number comes from the saved international
 * phone and falls back to a fixed number when none is saved. The hang-up button ends the call and
 * closes the screen, and onDestroy terminates the client.
 */
package syvaza.android.v1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

/**
 * Places a VoIP call to the assistance centre through the Sinch client.
 */
public class VOIPActivity extends Activity {

    private static final String APPLICATION_KEY = "YOUR_SINCH_APPLICATION_KEY";
    private static final String ENVIRONMENT_HOST = "clientapi.sinch.com";

    private SinchClient sinchClient;
    private Call call;
    private TextView callState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip);
        setTitle(R.string.voip);

        callState = findViewById(R.id.callState);

        SharedPreferences assistPrefs = getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

        // The saved account number becomes the Sinch user id; an empty string is passed when no
        // account is saved.
        sinchClient = Sinch.getSinchClientBuilder()
                .context(this)
                .applicationKey(APPLICATION_KEY)
                .environmentHost(ENVIRONMENT_HOST)
                .userId(assistPrefs.getString("loginAccountNumber", ""))
                .build();
        // Both features are set on the built client before start() is called.
        sinchClient.setSupportCalling(true);
        sinchClient.setSupportManagedPush(true);
        sinchClient.start();

        String callNumber = assistPrefs.getString("loginPhoneInternational", "");
        // An empty or missing saved number falls back to the fixed default.
        if (callNumber.length() <= 0) {
            callNumber = "+16095550105";
        }

        // Dialing starts before the listener is attached, so the status reads "initiating" until
        // the first callback replaces it.
        call = sinchClient.getCallClient().callPhoneNumber(callNumber);
        callState.setText(R.string.callInitiating);
        call.addCallListener(new CallListener() {
            @Override
            public void onCallProgressing(Call progressingCall) {
                callState.setText(R.string.callProgressing);
            }

            @Override
            public void onCallEstablished(Call establishedCall) {
                callState.setText(R.string.callEstablished);
            }

            @Override
            public void onCallEnded(Call endedCall) {
                callState.setText(R.string.callEnded);
            }
        });

        Button hangupButton = findViewById(R.id.hangupButton);
        hangupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The call is hung up before finish so it ends together with the screen; onDestroy
                // then terminates the client.
                call.hangup();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        sinchClient.terminate();
        super.onDestroy();
    }
}
