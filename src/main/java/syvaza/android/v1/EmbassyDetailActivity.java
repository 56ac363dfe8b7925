/*
 * Shows one place chosen elsewhere, either an embassy or a pharmacy, and offers to call it or get
 * directions to it. The place comes from the Globals singleton, so the caller must store it there
 * before starting this activity. The current location type, also read from Globals, picks the
 * button labels and the title. Both actions hand off to other apps through intents and only log
 * when no app can take them.
 */
package syvaza.android.v1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class EmbassyDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        FlurryAgent.logEvent("Embassy Detail Launched");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embassy_detail);

        final Globals globals = Globals.getInstance();
        // Get the selected location
        final Embassy thisEmbassy = globals.getEmbassyToLoad();

        TextView embassyTitle = findViewById(R.id.embassyTitle);
        embassyTitle.setText(thisEmbassy.embassyName);
        TextView embassyAddress = findViewById(R.id.embassyAddress);
        embassyAddress.setText(thisEmbassy.embassyAddress);
        TextView embassyDistance = findViewById(R.id.embassyDistance);
        // The unit is the fixed text " Miles", so a stored distance of "2.4" is shown with "
        // Miles" after it.
        embassyDistance.setText(getString(R.string.distance) + ": " + thisEmbassy.embassyDistance + " Miles");

        Button callButton = findViewById(R.id.callButton);

        // A location type other than "Embassy" or "Pharmacy" leaves the call button with its
        // layout text.
        if (globals.getCurrentLocationType().equals("Embassy"))
        {
            callButton.setText(getString(R.string.callEmbassy) + ": " + thisEmbassy.embassyPhone);
        }
        if (globals.getCurrentLocationType().equals("Pharmacy"))
        {
            callButton.setText(getString(R.string.callPharmacy) + ": " + thisEmbassy.embassyPhone);
        }

        // Setup the Call functionality
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // ACTION_CALL places the call at once instead of opening the dialer with the
                    // number filled in.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + thisEmbassy.embassyPhone));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    Log.e("Error", "Call failed", activityException);
                }
            }
        });

        Button directionsButton = findViewById(R.id.directionsButton);

        if (globals.getCurrentLocationType().equals("Embassy"))
        {
            directionsButton.setText(R.string.embassyDirections);
        }

        if (globals.getCurrentLocationType().equals("Pharmacy"))
        {
            directionsButton.setText(R.string.pharmacyDirections);
        }

        // Setup the Navigate functionality
        directionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("FLURRY Directions Opened");
                // The navigation query is built from the raw coordinate strings, e.g. lat "51.5"
                // and long "-0.12" give google.navigation:q=51.5, -0.12.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + thisEmbassy.embassyLat + ", " + thisEmbassy.embassyLong));
                try {
                    // The catch handles ActivityNotFoundException, which is thrown when no
                    // installed app handles the navigation URI; the tap then only logs.
                    startActivity(intent);
                } catch (ActivityNotFoundException activityException) {
                    Log.e("Error", "Directions failed", activityException);
                }
            }
        });

        // The title follows the same type check as the buttons; any other type keeps the default
        // title.
        if (globals.getCurrentLocationType().equals("Embassy"))
        {
        setTitle(R.string.embassyDetails);
        }
        if (globals.getCurrentLocationType().equals("Pharmacy"))
        {
            setTitle(R.string.pharmacyDetails);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.embassy_detail, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The settings item is consumed without doing anything; other items get the default
            // handling.
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
