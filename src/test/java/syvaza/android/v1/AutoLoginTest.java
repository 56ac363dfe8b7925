package syvaza.android.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @BeforeClass
    public static void startPortal() throws Exception {
        Portal.start();
    }

    /**
     * Builds the view intent that carries the link and runs the activity up to the resumed state.
     */
    private AutoLoginActivity open(String ref) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syvaza://login?ref=" + ref));
        return Robolectric.buildActivity(AutoLoginActivity.class, link).setup().get();
    }

    /**
     * saveDetails is called directly with null rather than through a click; any toast marks the
     * end of the login, so the wait returns once one is shown.
     */
    private void logIn(AutoLoginActivity activity) {
        activity.saveDetails(null);
        Background.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void linkLogsInWithItsReferenceNumberAndOpensHome() {
        AutoLoginActivity activity = open("BRAND789");
        assertEquals("BRAND789", ((TextView) activity.findViewById(R.id.autoNumberText)).getText().toString());
        ((EditText) activity.findViewById(R.id.autoNameField)).setText("Jane Traveller");
        logIn(activity);

        LoginTest.assertBrand789LoggedIn(activity);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkWithoutReferenceNumberOpensWithAnEmptyOne() {
        // Without ?ref the activity still opens and shows an empty number rather than failing.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syvaza://login"));
        AutoLoginActivity activity = Robolectric.buildActivity(AutoLoginActivity.class, link).setup().get();

        assertEquals("", ((TextView) activity.findViewById(R.id.autoNumberText)).getText().toString());
    }

    @Test
    public void unknownReferenceNumberIsRefusedAndStays() {
        AutoLoginActivity activity = open("NOPE000");
        logIn(activity);

        assertEquals(activity.getString(R.string.companyNotFound), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The empty default shows that no login result was stored for the refused number.
        assertEquals("", activity.getSharedPreferences("loginDetails", 0).getString("loginResult", ""));
    }
}
