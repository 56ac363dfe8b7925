/*
 * Robolectric tests that start MainActivity with chosen loginDetails preferences, tap a menu item
 * and check the address its WebView last loaded. main stores its alternating key/value arguments
 * in the loginDetails SharedPreferences and sets the shared Globals notice flag before
 * setupActivity creates and resumes the activity. page clicks the item, calls Background.waitFor,
 * then asks the WebView's shadow for its last URL. forgetNotice clears the notice flag after each
 * test.
 */
package syvaza.android.v1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @After
    public void forgetNotice() {
        // Globals is a shared instance, so without this reset the flag that main sets would carry
        // into the next test.
        Globals.getInstance().setNoticeActive("");
    }

    /** MainActivity with the loginDetails key, value, ... */
    private static MainActivity main(String... prefs) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("loginDetails", 0).edit();
        // Arguments alternate key then value, so main("a", "b") stores a=b; an odd count makes
        // prefs[i + 1] throw.
        for (int i = 0; i < prefs.length; i += 2) {
            editor.putString(prefs[i], prefs[i + 1]);
        }
        // commit writes synchronously, so the values are in place before setupActivity builds the
        // activity.
        editor.commit();
        Globals.getInstance().setNoticeActive("False"); // no notice download or background login
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static String page(MainActivity activity, int menuItem, int webView) {
        shadowOf(activity).clickMenuItem(menuItem);
        Background.waitFor(() -> true);
        // Robolectric's WebView shadow keeps the URL of the latest loadUrl call, so no page is
        // fetched over the network.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void pagesLoadTheirDefaultAddresses() {
        MainActivity activity = main();

        assertEquals("https://app-content.example/app-html/services.html", page(activity, R.id.action_services, R.id.servicesWebView));
        assertEquals("https://portal.example/app-html/conditions.html", page(activity, R.id.action_conditions, R.id.conditionsWebView));
        assertEquals("https://pretrip-info.example/ndefault.aspx?verassis=true&nativei=yes", page(activity, R.id.action_pre_trip, R.id.pretripWebView));
    }

    @Test
    public void customServicesAndConditionsLoadTheAccountsPages() {
        // With both flags "True", the expected services and conditions addresses gain "-" plus the
        // account number before ".html", as in services-BRAND789.html.
        MainActivity activity = main("loginAccountNumber", "BRAND789", "customServices", "True", "customConditions", "True");

        assertEquals("https://app-content.example/app-html/services-BRAND789.html", page(activity, R.id.action_services, R.id.servicesWebView));
        assertEquals("https://portal.example/app-html/conditions-BRAND789.html", page(activity, R.id.action_conditions, R.id.conditionsWebView));
    }
}
