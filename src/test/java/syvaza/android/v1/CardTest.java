/*
 * Checks the member card in two forms: CardActivity opened from the options menu, and the ID card
 * fragment inside MainActivity. Each shows the saved member details and flips between front and
 * back fragments in the card container on a tap. The label under the numbers depends on
 * out-of-country membership or on the coverage distance.
 */
package syvaza.android.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Runs after each test and undoes the "False" notice flag that two of the tests set.
     */
    @After
    public void forgetNotice() {
        Globals.getInstance().setNoticeActive("");
    }

    /** Saves a member's login details and one more key and value. */
    private static void member(String key, String value) {
        // The extra key is put last, so it can also overwrite one of the fixed details.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginDetails", 0).edit()
                .putString("loginProvidedName", "Jane Traveller").putString("loginAccountNumber", "ABC123")
                .putString("loginClientName", "Acme Travel").putString("loginPhoneDomestic", "18005550199")
                .putString("loginPhoneInternational", "+16095550199").putString("loginUnits", "Kilometers")
                .putString(key, value).commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns whichever fragment currently fills the card container, front or back.
     */
    private static Object card(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.cardcontainer);
    }

    private static void tap(Activity activity) {
        activity.findViewById(R.id.cardcontainer).performClick();
        // The flip is a fragment transaction; idling the looper once lets it finish before the
        // next check.
        Background.waitFor(() -> true);
    }

    @Test
    public void cardShowsTheMemberAndFlipsBothWays() {
        member("customEmail", "help@acme.example");
        Globals.getInstance().setNoticeActive("False"); // no notice download or background login
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Builds a menu, inflates the options menu into it, then selects the card item through the
        // same entry points the framework uses.
        Menu menu = new PopupMenu(home, home.findViewById(R.id.container)).getMenu();
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_card));
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Skips earlier starts, such as the disclosure screen, which MainActivity opens because
        // this member has not accepted it.
        while (!opened.getComponent().getClassName().equals(CardActivity.class.getName())) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        // Builds the card from the very intent the menu started, so any extras it carries reach
        // the activity.
        CardActivity activity = Robolectric.buildActivity(CardActivity.class, opened).setup().get();

        assertEquals("Jane Traveller", text(activity, R.id.topLine));
        assertEquals("ABC123", text(activity, R.id.middleLine));
        assertEquals("Acme Travel", text(activity, R.id.bottomLine));
        assertEquals("18005550199", text(activity, R.id.domesticNumber));
        assertEquals("+16095550199", text(activity, R.id.internationalNumber));
        assertEquals("help@acme.example", text(activity, R.id.emailAddress));
        assertEquals(activity.getString(R.string.ifYouRequire), text(activity, R.id.referenceNumberLabel));

        tap(activity);
        assertTrue(card(activity) instanceof CardActivity.CardBackFragment);
        tap(activity);
        // A second tap flips back to a new front fragment, whose name line is checked again.
        assertTrue(card(activity) instanceof CardActivity.CardFrontFragment);
        assertEquals("Jane Traveller", text(activity, R.id.topLine));
    }

    @Test
    public void outOfCountryMemberSeesCountryTextAndDefaultEmail() {
        member("outOfCountryOnly", "True");
        // No custom email is saved, so the card falls back to its default address.
        CardActivity activity = Robolectric.setupActivity(CardActivity.class);

        // An outOfCountryOnly value of "True" swaps the reference-number label for its country
        // variant.
        assertEquals(activity.getString(R.string.ifYouRequireCountry), text(activity, R.id.referenceNumberLabel));
        assertEquals("services@portal.example", text(activity, R.id.emailAddress));
    }

    @Test
    public void menuCardShowsCoverageDistanceAndFlips() {
        member("loginDistance", "150");
        Globals.getInstance().setNoticeActive("False"); // no notice download or background login
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_id_card);
        Background.waitFor(() -> true);

        // In the fragment form the front shows account and client on the first two lines, while
        // the activity form puts the name first.
        assertEquals("ABC123", text(activity, R.id.topLine));
        assertEquals("Acme Travel", text(activity, R.id.middleLine));
        assertEquals("18005550199", text(activity, R.id.domesticNumber));
        assertEquals("+16095550199", text(activity, R.id.internationalNumber));
        // The label is built from loginDistance and loginUnits, e.g. "150" and "Kilometers" give
        // coveredBeyond + " 150 Kilometers " + fromHome.
        assertEquals(activity.getString(R.string.coveredBeyond) + " 150 Kilometers " + activity.getString(R.string.fromHome),
                text(activity, R.id.referenceNumberLabel));

        tap(activity);
        // The fragment form has its own front and back classes nested in CardFragment.
        assertTrue(card(activity) instanceof CardFragment.CardBackFragment);
        tap(activity);
        assertTrue(card(activity) instanceof CardFragment.CardFrontFragment);
    }
}
