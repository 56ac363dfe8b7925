/*
 * Exercises the call flow from two hosts, the home screen and the login screen. Tapping the call
 * button offers VoIP, standard call or cancel. The standard choice asks whether the caller is in
 * the member's country, and each answer starts an ACTION_CALL to the matching number. The tests
 * also cover missing permissions, the login screen's one-time country choice, and locales that
 * dial a fixed number at once. Every test reads started intents from the application-wide queue.
 */
package syvaza.android.v1;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test: the notice flag is set to "False" and both call permissions are
     * granted; the permission test revokes them again.
     */
    @Before
    public void setUp() {
        Globals.getInstance().setNoticeActive("False");
        shadowOf(app).grantPermissions(CALL_PHONE, RECORD_AUDIO);
    }

    private SharedPreferences.Editor prefs() {
        return app.getSharedPreferences("loginDetails", 0).edit();
    }

    /**
     * A logged-in member with the disclosure accepted, so opening MainActivity starts no other
     * screen; the first test's null start depends on this.
     */
    private Activity home() {
        prefs().putString("loginResult", "SUCCESS").putString("loginUnits", "Miles").putString("cignaMember", "False")
                .putString("customBranding", "False").putString("voipEnabled", "True")
                .putString("dataDisclosureAccepted", "True").commit();
        return Robolectric.setupActivity(MainActivity.class);
    }

    private AlertDialog tapCall(Activity host) {
        // The home layout and the login layout use different ids for their call button.
        host.findViewById(host instanceof MainActivity ? R.id.callButton : R.id.callButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the latest dialog after the click: a new one when the button opens a further dialog,
     * otherwise the same one.
     */
    private AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Gives "action data" for the next started activity, e.g. "android.intent.action.CALL
     * tel:18005550199", or null when nothing was started.
     */
    private String call(AlertDialog dialog, int button) {
        click(dialog, button);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    private static String text(AlertDialog dialog, int button) {
        return dialog.getButton(button).getText().toString();
    }

    @Test
    public void homeCallButtonPlacesAStandardCallToTheSavedNumbers() {
        prefs().putString("englishCountry", "United States").putString("loginPhoneDomestic", "18005550199")
                .putString("loginPhoneInternational", "+16095550199").commit();
        Activity home = home();
        assertNull(shadowOf(app).getNextStartedActivity());

        AlertDialog prompt = tapCall(home);
        assertEquals("VoIP call", text(prompt, BUTTON_POSITIVE));
        assertEquals("Standard call", text(prompt, BUTTON_NEUTRAL));
        assertEquals("Cancel", text(prompt, BUTTON_NEGATIVE));
        // Standard call opens a second dialog: the negative button names the saved country, the
        // positive one "Outside" it.
        AlertDialog numbers = click(prompt, BUTTON_NEUTRAL);
        assertEquals("United States", text(numbers, BUTTON_NEGATIVE));
        assertEquals("Outside United States", text(numbers, BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_CALL + " tel:18005550199", call(numbers, BUTTON_NEGATIVE));
        assertEquals(Intent.ACTION_CALL + " tel:+16095550199", call(numbers, BUTTON_POSITIVE));
    }

    @Test
    public void loginCallButtonAsksTheCountryOnceThenCallsItsDefaultNumbers() {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        AlertDialog countries = tapCall(login);
        assertEquals("Choose your country:", shadowOf(countries).getTitle().toString());
        // Item 1 is the second country in the list; picking it stores its English name, which
        // later taps reuse.
        shadowOf(countries).clickOnItem(1);
        assertEquals("Philippines", app.getSharedPreferences("loginDetails", 0).getString("englishCountry", ""));

        // The second tap goes straight to the call prompt, which shows that the country is asked
        // only once.
        AlertDialog numbers = click(tapCall(login), BUTTON_NEUTRAL);
        assertEquals("Philippines", text(numbers, BUTTON_NEGATIVE));
        assertEquals("Outside Philippines", text(numbers, BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_CALL + " tel:18005550104", call(numbers, BUTTON_NEGATIVE));
        assertEquals(Intent.ACTION_CALL + " tel:+16095550105", call(numbers, BUTTON_POSITIVE));
    }

    @Test
    public void withoutPermissionsNeitherHostCalls() {
        // With permissions denied, a standard call needs CALL_PHONE and a VoIP call needs
        // RECORD_AUDIO, and each denial is reported by its own toast.
        shadowOf(app).denyPermissions(CALL_PHONE, RECORD_AUDIO);
        prefs().putString("englishCountry", "United States").commit();
        for (Activity host : new Activity[] {home(), Robolectric.setupActivity(LoginActivity.class)}) {
            click(tapCall(host), BUTTON_NEUTRAL);
            assertEquals("Phone access denied. Please enable phone call access in your phone's 'Settings' app.",
                    ShadowToast.getTextOfLatestToast());
            click(tapCall(host), BUTTON_POSITIVE);
            assertEquals("Microphone access denied. Please enable microphone access in your phone's 'Settings' app.",
                    ShadowToast.getTextOfLatestToast());
            // Neither denial starts any activity.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void thaiIndonesianAndChineseCallTheirOwnNumberAtOnce() {
        // Each row holds a locale qualifier, the number dialed from home and the number dialed
        // from login.
        String[][] cases = {{"th", "+6620000000", "+15550100101"}, {"in", "+622100000000", "+15550100102"}, {"zh", "+861000000000", "+15550100103"}};
        for (String[] c : cases) {
            // The change applies to activities created afterwards, which is why both hosts are
            // built inside the loop.
            RuntimeEnvironment.setQualifiers(c[0]);
            // A single neutral click already yields the call, so these locales skip the country
            // question; the locale serves as the assertion message.
            assertEquals(c[0], Intent.ACTION_CALL + " tel:" + c[1], call(tapCall(home()), BUTTON_NEUTRAL));
            assertEquals(c[0], Intent.ACTION_CALL + " tel:" + c[2],
                    call(tapCall(Robolectric.setupActivity(LoginActivity.class)), BUTTON_NEUTRAL));
        }
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishAsksWhereTheCallerIs() {
        // In Spanish the country question is still asked from both hosts, and home and login dial
        // different numbers.
        AlertDialog numbers = click(tapCall(home()), BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_CALL + " tel:0018005550100", call(numbers, BUTTON_NEGATIVE));
        assertEquals(Intent.ACTION_CALL + " tel:+16095550101", call(numbers, BUTTON_POSITIVE));
        numbers = click(tapCall(Robolectric.setupActivity(LoginActivity.class)), BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_CALL + " tel:+15550100104", call(numbers, BUTTON_NEGATIVE));
        assertEquals(Intent.ACTION_CALL + " tel:+15550100105", call(numbers, BUTTON_POSITIVE));
    }
}
