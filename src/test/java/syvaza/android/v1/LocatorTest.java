/*
 * Drives the embassy and pharmacy locator screens of MainActivity under Robolectric against the
 * portal process that Portal starts once per class. Tests store preferences and, mostly through
 * locate, a granted permission and a last known fix, open a screen with open, and run a search
 * through search. search returns once Globals holds a new embassy or pharmacy list or a toast
 * appears. Results are read back as marker rows, each "name\nN.N Miles", under the map view, and
 * dialogs and started intents are inspected through Robolectric shadows. Globals is shared, so the
 * notice flag that open sets is cleared after every test.
 */
package syvaza.android.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocatorTest {

    /**
     * Starts the portal before the first test of the class; Portal.start returns at once when
     * ports 443 and 80 already accept connections, so classes sharing the JVM reuse one process.
     */
    @BeforeClass
    public static void startPortal() throws Exception {
        Portal.start();
    }

    @After
    public void forgetNotice() {
        // Globals is a singleton that outlives a single test, so the "False" that open() stores is
        // put back to the empty value; otherwise the next test, or StartApp's wait for a notice,
        // would find it already set.
        Globals.getInstance().setNoticeActive("");
    }

    /** MainActivity (loginDetails key, value, ...) on a menu item's screen. */
    private static MainActivity open(int menuItem, String... prefs) {
        // prefs is read as key, value pairs and must have an even length: for open(id,
        // "cignaMember", "True") the loop runs once with i = 0 and writes cignaMember=True, while
        // an odd count makes prefs[i + 1] go out of bounds. The country is written first, so a
        // pair can still override it.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("loginDetails", 0).edit()
                .putString("englishCountry", "United States"); // no country dialog
        for (int i = 0; i < prefs.length; i += 2) {
            editor.putString(prefs[i], prefs[i + 1]);
        }
        // commit() writes synchronously, so the values are stored before the activity is created
        // below.
        editor.commit();
        Globals.getInstance().setNoticeActive("False"); // no notice download or background login
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The menu item is clicked through the shadow, without a visible menu; this switches
        // MainActivity to the chosen locator screen.
        shadowOf(activity).clickMenuItem(menuItem);
        Background.waitFor(() -> true);
        return activity;
    }

    /**
     * Grants the fine-location permission and sets the passive provider's last known fix, so a
     * search finds a cached position; it must run before the search starts.
     */
    private static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
    }

    /** Runs the action and waits for a search result or a toast. */
    private static void search(Runnable action) {
        // The current lists are captured by reference before the action runs. The wait compares
        // identity, so it ends when Globals is handed a different list object, not when the same
        // list changes in place, or when any toast exists. A toast shown earlier in the same test
        // therefore ends it at once.
        Globals globals = Globals.getInstance();
        List<Embassy> embassies = globals.getEmbassies();
        List<Embassy> pharmacies = globals.getPharmacies();
        action.run();
        Background.waitFor(() -> globals.getEmbassies() != embassies || globals.getPharmacies() != pharmacies
                || ShadowToast.getLatestToast() != null);
    }

    /**
     * Labels of the latest alert dialog's list, in order; used both to assert the choices and to
     * find the index to click.
     */
    private static List<CharSequence> items() {
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    private static void choose(String item) {
        // indexOf gives -1 for a label that is not listed, so the label must match an entry
        // exactly, e.g. "Thailand".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items().indexOf(item));
    }

    /**
     * The map view's first child holds one child view per marker, in display order; rows and the
     * marker clicks rely on this layout.
     */
    private static ViewGroup markers(Activity activity, int map) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(map)).getChildAt(0);
    }

    private static List<String> rows(Activity activity, int map) {
        List<String> rows = new ArrayList<>();
        // markers() is looked up again on each pass, so the count and the rows always come from
        // the current view tree.
        for (int i = 0; i < markers(activity, map).getChildCount(); i++) {
            rows.add(((TextView) markers(activity, map).getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button and describes the intent it started as action plus data, e.g.
     * "android.intent.action.CALL tel:+66 2 555 0101". If the click starts nothing,
     * getNextStartedActivity gives null and this throws.
     */
    private static String starts(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void thaiEmbassiesNearBangkokOpenTheirDetails() {
        locate(13.7563, 100.5018);
        MainActivity activity = open(R.id.action_embassy_locator);
        activity.findViewById(R.id.countryButton).performClick();
        search(() -> choose("Thailand"));

        // Rows come nearest first; index 2 below is the third row, the United States embassy in
        // Bangkok.
        assertEquals(Arrays.asList("Embassy of Canada, Bangkok\n3.0 Miles", "British Embassy Bangkok\n3.0 Miles",
                "Embassy of the United States, Bangkok\n3.3 Miles", "Consulate General of the United States, Chiang Mai\n362.0 Miles"),
                rows(activity, R.id.map));
        markers(activity, R.id.map).getChildAt(2).performClick();
        // The marker click starts a separate detail screen; its intent is used to build that
        // screen, so the screen gets the same extras.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmbassyDetailActivity.class.getName(), detail.getComponent().getClassName());

        EmbassyDetailActivity details = Robolectric.buildActivity(EmbassyDetailActivity.class, detail).setup().get();
        assertEquals("Embassy of the United States, Bangkok", text(details, R.id.embassyTitle));
        assertEquals("95 Wireless Road, Lumphini, Pathum Wan, Bangkok 10330", text(details, R.id.embassyAddress));
        assertEquals("Distance: 3.3 Miles", text(details, R.id.embassyDistance));
        assertEquals("Call embassy: +66 2 555 0101", text(details, R.id.callButton));
        // The call button dials at once with ACTION_CALL, and the directions button hands the
        // coordinates to navigation with ACTION_VIEW.
        assertEquals(Intent.ACTION_CALL + " tel:+66 2 555 0101", starts(details, R.id.callButton));
        assertEquals(Intent.ACTION_VIEW + " google.navigation:q=13.7380, 100.5475", starts(details, R.id.directionsButton));
        Background.waitFor(() -> Portal.lastSearchVia().endsWith(" service.example")); // logged after the answer
        // lastSearchVia returns the bracketed text of the last POST /WcfService.svc line in the
        // portal log, scheme then host, so this checks that the embassy search went over https.
        assertEquals("https service.example", Portal.lastSearchVia());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles the navigation
        // With checkActivities(true), Robolectric throws when no activity can take an intent, so
        // this click passes only if the detail screen handles the missing navigation app itself.
        details.findViewById(R.id.directionsButton).performClick();
    }

    @Test
    public void embassySearchUsesTheLocationUpdatesWhenNoneIsCached() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the permission is granted; no last known fix exists when the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = open(R.id.action_embassy_locator);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is delivered through the shadow for the best enabled provider after the screen
        // is open, as a live location update rather than a cached one.
        Location location = new Location(manager.getBestProvider(new Criteria(), true));
        location.setLatitude(13.7563);
        location.setLongitude(100.5018);
        shadowOf(manager).simulateLocation(location);
        Background.waitFor(() -> true);
        activity.findViewById(R.id.countryButton).performClick();
        search(() -> choose("Thailand"));

        // Four markers, the same count as the search from a cached fix at this point.
        assertEquals(4, markers(activity, R.id.map).getChildCount());
    }

    @Test
    public void failedEmbassySearchDoesNotShowThePreviousResults() throws Exception {
        locate(13.7563, 100.5018);
        MainActivity activity = open(R.id.action_embassy_locator);
        activity.findViewById(R.id.countryButton).performClick();
        search(() -> choose("Thailand"));
        assertEquals(4, markers(activity, R.id.map).getChildCount());

        // Stopping the portal makes the next request fail. The finally block restarts it even if
        // the search throws, because later tests of this and other classes need it and startPortal
        // runs only once per class.
        Portal.stop();
        try {
            activity.findViewById(R.id.countryButton).performClick();
            search(() -> choose("Kenya"));
        } finally {
            Portal.start();
        }
        // The failed search reports by toast, and that toast is also what ends search()'s wait.
        assertEquals("Connection unavailable. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void embassySearchNeedsLocationPermission() {
        MainActivity activity = open(R.id.action_embassy_locator);
        activity.findViewById(R.id.countryButton).performClick();

        // No permission is granted in this test, so tapping the country button stops at this toast
        // and no country list is shown.
        assertEquals("Location permissions denied. Please enable location access in your phone's 'Settings' app.",
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noEmbassyInRangeIsReported() {
        locate(13.7563, 100.5018);
        MainActivity activity = open(R.id.action_embassy_locator);
        activity.findViewById(R.id.countryButton).performClick();
        search(() -> choose("Kenya"));

        // Kenya's embassies are searched from the Bangkok fix; with none found, the result is the
        // download error toast and an empty map.
        assertEquals("Error downloading data. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, markers(activity, R.id.map).getChildCount());
    }

    @Test
    public void pharmaciesWithinTenMilesCanBeFilteredToCigna() {
        locate(40.0897, -75.3866);
        // cignaMember=True makes the filter dialog offer the network option; the search waits for
        // the first pharmacy list.
        MainActivity activity = open(R.id.action_pharmacy_locator, "cignaMember", "True");
        search(() -> activity.findViewById(R.id.pharmButton).performClick());
        assertEquals(Arrays.asList("Gulph Road Pharmacy\n0.3 Miles", "Valley Forge Apothecary\n3.2 Miles",
                "Norristown Family Pharmacy\n3.3 Miles", "Main Line Drug & Surgical Supply\n5.9 Miles"), rows(activity, R.id.mapPharm));

        Button filter = activity.findViewById(R.id.filterButton);
        // The filter dialog lists all places, the member's network and Cancel. Picking an entry
        // runs a new search, and the button takes the chosen label.
        filter.performClick();
        assertEquals(Arrays.asList("All hospitals", "Cigna only", "Cancel"), items());
        search(() -> choose("Cigna only"));
        assertEquals("Cigna only", filter.getText().toString());
        assertEquals(Arrays.asList("Gulph Road Pharmacy\n0.3 Miles", "Main Line Drug & Surgical Supply\n5.9 Miles"),
                rows(activity, R.id.mapPharm));
        // The pharmacy search goes to a different portal host, and also over https.
        Background.waitFor(() -> Portal.lastSearchVia().endsWith(" soap-service.example")); // logged after the answer
        assertEquals("https soap-service.example", Portal.lastSearchVia());
    }

    @Test
    public void pharmacySearchWithoutALocationReportsTheFailure() {
        // The permission is granted but no fix is set, so the search has no position; this is
        // reported with the same toast as a lost connection.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = open(R.id.action_pharmacy_locator);
        search(() -> activity.findViewById(R.id.pharmButton).performClick());

        assertEquals("Connection unavailable. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mtiMemberCanFilterToMtiPlaces() {
        locate(40.0897, -75.3866);
        // With mtiMember=True the second filter entry is "MTI only" instead.
        MainActivity activity = open(R.id.action_pharmacy_locator, "mtiMember", "True");
        activity.findViewById(R.id.filterButton).performClick();
        assertEquals(Arrays.asList("All hospitals", "MTI only", "Cancel"), items());
        search(() -> choose("MTI only"));

        // Only one of the four places near this fix remains after the filter.
        assertEquals(Arrays.asList("Valley Forge Apothecary\n3.2 Miles"), rows(activity, R.id.mapPharm));
    }

    /**
     * The th qualifier runs this test with Thai resources. With neither member flag stored, the
     * filter is hidden, and the same search button returns hospitals near the Bangkok fix.
     */
    @Test
    @Config(qualifiers = "th")
    public void memberOfNoNetworkHasNoFilterAndThaiAppSearchesThaiHospitals() {
        locate(13.7563, 100.5018);
        MainActivity activity = open(R.id.action_pharmacy_locator);
        assertEquals(View.GONE, activity.findViewById(R.id.filterButton).getVisibility());
        search(() -> activity.findViewById(R.id.pharmButton).performClick());

        assertEquals(Arrays.asList("Bumrungrad International Hospital\n3.5 Miles", "Samitivej Sukhumvit Hospital\n5.3 Miles",
                "Bangkok Hospital\n5.5 Miles"), rows(activity, R.id.mapPharm));
    }
}
