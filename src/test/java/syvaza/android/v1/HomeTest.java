/*
 * Covers the data-driven parts of the home screen: the portal notice button, the background login
 * that refreshes saved member details, setting home, the coverage line and the branding images.
 * Each test saves a logged-in member into "loginDetails" and may place the device at a location.
 * It then starts MainActivity and checks views or saved values. The notice flag is "False" by
 * default, and tests that exercise the notice or the background login set it to "" first.
 */
package syvaza.android.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Home coordinates saved by coverageAt; the set-home test also uses them as the device
     * location.
     */
    private static final double HOME_LAT = 40.0897;
    private static final double HOME_LON = -75.3866;

    /** Geocoder with western longitudes in the United States and eastern ones in Thailand. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryName(longitude < 0 ? "United States" : "Thailand");
            return List.of(address);
        }
    }

    @BeforeClass
    public static void startPortal() throws Exception {
        Portal.start();
    }

    @After
    public void tearDown() {
        Globals.getInstance().setNoticeActive("");
    }

    /**
     * Before each test: the notice flag is set to "False" and fine location is granted, which the
     * coverage and set-home tests need for a device location.
     */
    @Before
    public void setUp() {
        Globals.getInstance().setNoticeActive("False");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Saves a logged-in member; pairs of key, value add to or replace the defaults. */
    private static SharedPreferences login(String... pairs) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("loginDetails", 0);
        SharedPreferences.Editor editor = prefs.edit().putString("loginResult", "SUCCESS")
                .putString("loginUnits", "Miles").putString("loginDistance", "100")
                .putString("cignaMember", "False").putString("customBranding", "False")
                .putString("voipEnabled", "True").putString("dataDisclosureAccepted", "True")
                .putString("englishCountry", "United States");
        // Pairs are applied after the defaults, so a later value replaces one, e.g.
        // login("loginUnits", "Kilometers") switches miles to kilometers; an odd number of
        // arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            editor.putString(pairs[i], pairs[i + 1]);
        }
        editor.commit();
        return prefs;
    }

    private static void placeDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Sets the last known GPS location on the shadow LocationManager, timed now, as the device
        // position.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static MainActivity startHome() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling runs work posted during startup before the caller reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String coverageAt(double latitude, double longitude, String... pairs) {
        // Turns coverage on, with home at the fixed coordinates, on top of the member saved by
        // login.
        login(pairs).edit().putString("coverageEnabled", "TRUE").putString("homeLatitude", "" + HOME_LAT)
                .putString("homeLongitude", "" + HOME_LON).commit();
        placeDevice(latitude, longitude);
        return ((TextView) startHome().findViewById(R.id.coverageTextview)).getText().toString();
    }

    @Test
    public void noticeButtonShowsThePortalNoticeAndOpensIt() {
        Globals.getInstance().setNoticeActive("");
        login("loginAccountNumber", "ABC123");
        MainActivity activity = startHome();
        View button = activity.findViewById(R.id.noticeButton);
        // The button stays hidden until the notice has been loaded in the background, so the test
        // waits for it to appear.
        Background.waitFor(() -> button.getVisibility() == View.VISIBLE);

        assertEquals("Travel advisory: winter storms", ((TextView) button).getText().toString());
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Tapping the button starts an ACTION_VIEW intent for the notice page, with the language
        // in the query.
        assertEquals("https://portal.example/notices/view.asp?id=winter-storms&lang=en", intent.getDataString());
    }

    @Test
    public void backgroundLoginRefreshesTheSavedMember() {
        Globals.getInstance().setNoticeActive("");
        SharedPreferences prefs = login("loginAccountNumber", "BRAND789");
        startHome();
        // The saved mtiMember turning "True" marks the refreshed details as stored; distance and
        // email are checked after that.
        Background.waitFor(() -> prefs.getString("mtiMember", "").equals("True"));

        assertEquals("50", prefs.getString("loginDistance", ""));
        assertEquals("travel@brandt-partners.example", prefs.getString("customEmail", ""));
    }

    @Test
    public void leavingHomeBeforeTheBackgroundLoginStartsLeavesTheSavedMember() {
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the background work can be held back until the
        // user has left home.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        Globals.getInstance().setNoticeActive("");
        SharedPreferences prefs = login("loginAccountNumber", "BRAND789");
        MainActivity activity = startHome();
        shadowOf(activity).clickMenuItem(R.id.action_id_card);
        shadowOf(Looper.getMainLooper()).idle();
        // The queued tasks run only after the ID card section has replaced home.
        for (Runnable task : waiting) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Two tasks were queued, yet cignaMember stays "False", so the refresh did not overwrite
        // the saved member.
        assertEquals(2, waiting.size());
        assertEquals("False", prefs.getString("cignaMember", ""));
    }

    @Test
    public void setHomeStoresTheCurrentLocationAndShowsCoverage() {
        login();
        placeDevice(HOME_LAT, HOME_LON);
        MainActivity activity = startHome();
        // Kept so the test can prove that setting home rebuilds the home fragment.
        HomeFragment before = (HomeFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        shadowOf(activity).clickMenuItem(R.id.action_set_home);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = activity.getSharedPreferences("loginDetails", 0);
        assertEquals("40.0897", prefs.getString("homeLatitude", ""));
        assertEquals("-75.3866", prefs.getString("homeLongitude", ""));
        assertEquals("TRUE", prefs.getString("coverageEnabled", ""));
        assertNotSame(before, activity.getFragmentManager().findFragmentById(R.id.container));
        TextView coverage = activity.findViewById(R.id.coverageTextview);
        // The device is exactly at home, so the distance is 0 miles; that is not beyond the
        // 100-mile default, so coverage stays inactive.
        assertEquals("You are 0 miles from home - coverage inactive", coverage.getText().toString());
    }

    @Test
    public void coverageComparesTheDistanceInTheMembersUnits() {
        // The device is about 34 miles, or 55 kilometers, from home. Coverage is active only when
        // that distance exceeds loginDistance: 34 > 30 and 55 > 50 are active, while 55 < 150 is
        // not.
        assertEquals("You are 34 miles from home - coverage active", coverageAt(40.2206, -74.7597, "loginDistance", "30"));
        assertEquals("You are 55 kilometers from home - coverage active",
                coverageAt(40.2206, -74.7597, "loginUnits", "Kilometers", "loginDistance", "50"));
        assertEquals("You are 55 kilometers from home - coverage inactive",
                coverageAt(40.2206, -74.7597, "loginUnits", "Kilometers", "loginDistance", "150"));
    }

    @Test
    @Config(shadows = CountryGeocoder.class)
    public void outOfCountryMemberIsCoveredOnlyAbroad() {
        Context context = RuntimeEnvironment.getApplication();
        // With outOfCountryOnly set, distance does not decide. A western location geocodes to
        // United States, the member's saved country, and shows inactive; an eastern one geocodes
        // to Thailand and shows out of country.
        assertEquals(context.getString(R.string.coverage_inactive),
                coverageAt(34.0522, -118.2437, "outOfCountryOnly", "True"));
        assertEquals(context.getString(R.string.out_of_country),
                coverageAt(13.7563, 100.5018, "outOfCountryOnly", "True"));
    }

    @Test
    public void brandedMemberSeesTheBrandingImageFromThePortal() {
        login("customBranding", "True", "customBrandingImage", "3f2a9c1e-brand-0001");
        ImageView image = startHome().findViewById(R.id.customBrandingImage);
        // The image is loaded in the background, so the test waits until a drawable is set.
        Background.waitFor(() -> image.getDrawable() != null);

        // the 64x32 portal image, fitted to the view's height
        assertEquals(image.getHeight(), image.getDrawable().getIntrinsicHeight());
        // A width of twice the height follows from scaling the image's 2:1 shape to the view's
        // height.
        assertEquals(2 * image.getHeight(), image.getDrawable().getIntrinsicWidth());
        assertEquals(1f, image.getAlpha(), 0f);
    }

    @Test
    public void unbrandedMemberSeesNoBrandingImages() {
        login();
        MainActivity activity = startHome();

        // Unbranded members get both image views at zero image alpha, so neither image is visible.
        assertEquals(0, ((ImageView) activity.findViewById(R.id.fadeImage)).getImageAlpha());
        assertEquals(0, ((ImageView) activity.findViewById(R.id.customBrandingImage)).getImageAlpha());
    }
}
