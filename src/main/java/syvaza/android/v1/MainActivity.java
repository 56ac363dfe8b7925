/*
 * Hosts the app's sections as fragments that are swapped into one container, and sends each
 * options-menu choice to a fragment, an activity or the set-home action. On first creation it
 * shows the home fragment. It also starts the disclosure screen on top until the saved
 * "dataDisclosureAccepted" value reads exactly "True". The home location is written into the same
 * "loginDetails" preferences, and the home fragment is then rebuilt so it reads the new values.
 */
package syvaza.android.v1;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The launcher: shows the home screen and opens each section of the app from its menu.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start: after recreation the fragment manager restores the container's
        // fragment itself, so an opened section is kept rather than reset to home.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        // Show the data disclosure until it has been accepted
        SharedPreferences assistPrefs = getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        // A missing key reads as "" and so shows the disclosure; the comparison is case-sensitive,
        // so "true" also shows it.
        if (!assistPrefs.getString("dataDisclosureAccepted", "").equals("True")) {
            startActivity(new Intent(this, DataDisclosureActivity.class));
        }
    }

    /**
     * Replace removes whatever fragment the container holds, so only one section is shown at a
     * time; commit schedules the transaction rather than running it at once.
     */
    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the event consumed; unknown ids fall back to the
        // platform's handling.
        switch (item.getItemId()) {
            case R.id.action_home:
                showFragment(new HomeFragment());
                return true;
            case R.id.action_id_card:
                showFragment(new CardFragment());
                return true;
            case R.id.action_services:
                showFragment(new ServicesFragment());
                return true;
            case R.id.action_conditions:
                showFragment(new ConditionsFragment());
                return true;
            case R.id.action_pre_trip:
                showFragment(new PreTripFragment());
                return true;
            case R.id.action_embassy_locator:
                showFragment(new EmbassyLocator());
                return true;
            case R.id.action_pharmacy_locator:
                showFragment(new PharmacyLocator());
                return true;
            case R.id.action_set_home:
                setHomeLocation();
                return true;
            // The card opens as its own activity, while the ID card item shows a fragment in the
            // container.
            case R.id.action_card:
                startActivity(new Intent(this, CardActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the current location as home, which turns on the coverage check of the home screen.
     */
    public void setHomeLocation() {
        try {
            // getLastLocation answers asynchronously; the activity-scoped listener is dropped when
            // this activity stops, so it does not fire after the screen is gone.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The last location can be null when the device has no recent fix;
                            // then nothing is saved and the screen stays as it was.
                            if (location != null) {
                                SharedPreferences.Editor assistPrefsEditor = getSharedPreferences("loginDetails", Context.MODE_PRIVATE).edit();
                                assistPrefsEditor.putString("homeLatitude", String.valueOf(location.getLatitude()));
                                assistPrefsEditor.putString("homeLongitude", String.valueOf(location.getLongitude()));
                                // Coordinates are stored as strings, e.g. 40.0897 as "40.0897";
                                // the coverage flag is the upper-case "TRUE".
                                assistPrefsEditor.putString("coverageEnabled", "TRUE");
                                // commit writes synchronously, so the HomeFragment created next
                                // already sees the stored home.
                                assistPrefsEditor.commit();
                                showFragment(new HomeFragment());
                            }
                        }
                    });
        } catch (SecurityException e) {
            // Thrown when location permission is missing; the user is told to enable it instead of
            // the action failing silently.
            Toast.makeText(this, "Location permissions denied. Please enable location access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();
        }
    }
}
