/*
 * Exercises the VoIP call screen and push registration under Robolectric, with a signed-in account
 * stored in loginDetails. setUp grants audio recording and writes an account with VoIP enabled,
 * with the country and data disclosure already settled. Tests observe the call library through its
 * log: sinchLog gathers the SinchClient messages, and pushRegistrations counts registrations for
 * account ABC123. One test follows a call from the home screen's call button, through its state
 * texts, to hang-up. The other two refresh the push token through the library's services and check
 * whether the client registers again.
 */
package syvaza.android.v1;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sinch.android.rtc.internal.client.gcm.InstanceIDTokenService;
import com.sinch.android.rtc.internal.client.gcm.TokenRefreshTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VoipTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before any activity is created, so MainActivity skips the notice download and
        // background login, the same switch LocatorTest uses.
        Globals.getInstance().setNoticeActive("False");
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        app.getSharedPreferences("loginDetails", 0).edit().putString("loginResult", "SUCCESS")
                .putString("loginAccountNumber", "ABC123").putString("loginPhoneInternational", "+16095550199")
                .putString("loginUnits", "Miles").putString("cignaMember", "False").putString("customBranding", "False")
                .putString("voipEnabled", "True").putString("englishCountry", "United States")
                .putString("dataDisclosureAccepted", "True").commit();
    }

    private static List<String> sinchLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SinchClient")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static int pushRegistrations() {
        // Counts exact matches only, so a message with extra text, or one for another account, is
        // not counted.
        return (int) sinchLog().stream().filter("Registered for managed push: ABC123"::equals).count();
    }

    @Test
    public void voipChoiceCallsTheAssistanceCentreUntilHungUp() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The call button asks how to call; the positive button picks the VoIP route, and idling
        // the main looper lets VOIPActivity's start take place.
        home.findViewById(R.id.callButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VOIPActivity.class.getName(), intent.getComponent().getClassName());

        // Only create() runs here. The loop below then runs the main looper one task at a time to
        // catch each state text, which a single idle() would pass over.
        VOIPActivity voip = Robolectric.buildActivity(VOIPActivity.class, intent).create().get();
        TextView state = voip.findViewById(R.id.callState);
        List<String> shown = new ArrayList<>(Arrays.asList(state.getText().toString()));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            String now = state.getText().toString();
            // A text is recorded only when it differs from the last one, so a state shown over
            // several tasks appears once.
            if (!now.equals(shown.get(shown.size() - 1))) {
                shown.add(now);
            }
        }
        assertEquals(Arrays.asList(voip.getString(R.string.callInitiating), voip.getString(R.string.callProgressing),
                voip.getString(R.string.callEstablished)), shown);
        // The log is passed as the failure message, so a missing state shows what the client did
        // log.
        assertTrue(sinchLog().toString(), sinchLog().contains("Call to +16095550199: ESTABLISHED"));
        // Opening the call screen registered the client for push exactly once.
        assertEquals(1, pushRegistrations());

        voip.findViewById(R.id.hangupButton).performClick();
        // Idling the looper lets the hang-up finish: the screen closes and the library logs the
        // call's end.
        looper.idle();
        assertTrue(voip.isFinishing());
        assertTrue(sinchLog().contains("Call to +16095550199: ENDED"));
    }

    /**
     * Runs the token refresh path by hand: onTokenRefresh starts TokenRefreshTask, which is built
     * from that intent and given onStartCommand directly, because creating the service does not
     * start it. The wait ends when the task stops itself, and the caller then counts the
     * registrations.
     */
    private void refreshToken() {
        InstanceIDTokenService idService = Robolectric.setupService(InstanceIDTokenService.class);
        idService.onTokenRefresh();
        Intent refresh = shadowOf(idService).getNextStartedService();
        assertEquals(TokenRefreshTask.class.getName(), refresh.getComponent().getClassName());
        TokenRefreshTask task = Robolectric.buildIntentService(TokenRefreshTask.class, refresh).create().get();
        task.onStartCommand(refresh, 0, 1);
        Background.waitFor(() -> shadowOf(task).isStoppedBySelf());
    }

    @Test
    public void tokenRefreshRegistersTheStartedClientForPushAgain() {
        // The call screen is left running, so its client is still started when the token changes.
        Robolectric.buildActivity(VOIPActivity.class).setup();
        assertEquals(1, pushRegistrations());
        refreshToken();
        assertEquals(2, pushRegistrations());
    }

    @Test
    public void tokenRefreshAfterTheCallScreenClosedRegistersNothing() {
        // The screen goes through its full lifecycle to destroy first. The single registration
        // counted afterwards is the one from setup, so the refresh added none.
        Robolectric.buildActivity(VOIPActivity.class).setup().pause().stop().destroy();
        refreshToken();
        assertEquals(1, pushRegistrations());
    }
}
