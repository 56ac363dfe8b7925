/*
 * Checks LoginActivity against the portal process: a reference number and a name are typed,
 * saveDetails is called, and the outcome is read from the toast, the loginDetails preferences and
 * whether the screen is finishing. Known, unknown, empty and second-opinion-only numbers each take
 * a different path. assertBrand789LoggedIn is package-visible so that other tests can check the
 * same saved member.
 */
package syvaza.android.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Starts the portal process unless an earlier class already has.
     */
    @BeforeClass
    public static void startPortal() throws Exception {
        Portal.start();
    }

    /**
     * Waits for a toast, which both the found and the not-found lookups show, then returns the
     * activity for the caller's assertions.
     */
    private LoginActivity logIn(String referenceNumber, String name) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.referenceTextField)).setText(referenceNumber);
        ((EditText) activity.findViewById(R.id.nameTextField)).setText(name);
        // saveDetails is called directly with a null argument instead of through a button click.
        activity.saveDetails(null);
        Background.waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    /** BRAND789 logged in as Jane Traveller: details saved, the success toast, the screen closing. */
    static void assertBrand789LoggedIn(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("loginDetails", 0);
        // Each value below comes from the portal's answer for BRAND789 and is stored under its own
        // key; only the provided name comes from the typed fields.
        assertEquals("SUCCESS", prefs.getString("loginResult", ""));
        assertEquals("BRAND789", prefs.getString("loginAccountNumber", ""));
        assertEquals("Brandt & Partners Global Mobility", prefs.getString("loginClientName", ""));
        assertEquals("Jane Traveller", prefs.getString("loginProvidedName", ""));
        assertEquals("True", prefs.getString("mtiMember", ""));
        assertEquals("travel@brandt-partners.example", prefs.getString("customEmail", ""));
        assertEquals(activity.getString(R.string.companyFound), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void knownReferenceNumberSavesTheMemberAndCloses() {
        LoginActivity activity = logIn("BRAND789", "Jane Traveller");

        assertBrand789LoggedIn(activity);
    }

    @Test
    public void unknownReferenceNumberIsRefused() {
        LoginActivity activity = logIn("NOPE000", "");

        assertEquals(activity.getString(R.string.companyNotFound), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Nothing is written on refusal, so loginResult reads back as the default.
        assertEquals("", activity.getSharedPreferences("loginDetails", 0).getString("loginResult", ""));
    }

    @Test
    public void emptyReferenceNumberAsksForOne() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The toast is asserted without any wait, so it must be shown during this call.
        activity.saveDetails(null);

        assertEquals("Please enter a reference number.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondMedicalOpinionMemberIsWarned() {
        // The lower-case number is accepted with a warning, and the screen still closes.
        LoginActivity activity = logIn("smo456", "");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have entered a valid reference number for a Second Medical Opinion only account."));
        assertTrue(activity.isFinishing());
    }
}
