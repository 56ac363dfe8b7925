/*
 * Logs a user in from a link that carries a reference number. onCreate takes the "ref" query
 * parameter from the launching URI, and a button handler starts a background task that fetches an
 * XML login check for that reference. The download runs off the UI thread and stores the response
 * in xmlContent. The task's onPostExecute then parses it on the UI thread and reads the login
 * outcome from the Globals singleton. On "SUCCESS" the account details are saved to the
 * "loginDetails" preferences, analytics events are logged and MainActivity replaces this screen;
 * any other result shows a not-found toast.
 */
package syvaza.android.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AutoLoginActivity extends Activity {

    /**
     * Log tag shared by the background task's lifecycle callbacks.
     */
    private String TAG = "Status";
    /**
     * Raw response body, written by downloadXML on the worker thread and read by parseXML on the
     * UI thread; it starts empty, and a failed download leaves it unchanged.
     */
    private String xmlContent = "";
    /**
     * Lower-cased reference from the launch URI; it stays empty when the activity opens without a
     * "ref" parameter, and the server is then asked about an empty memberID.
     */
    private String reference_number = "";

    /**
     * Analytics handle created in onCreate and reused by parseXML for the login events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTitle(getString(R.string.automatic_login));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_login);

        Intent intent = getIntent();
        Uri data = intent.getData();

        TextView referenceLabel = findViewById(R.id.autoNumberText);
        // Both the URI and its "ref" parameter must be present; otherwise the label keeps its
        // layout text and reference_number stays empty.
        if (data != null && data.getQueryParameter("ref") != null) {
            referenceLabel.setText(data.getQueryParameter("ref"));
            reference_number = data.getQueryParameter("ref");
            // Lower-casing happens after the label is set, so the screen shows the reference as
            // written in the link while the request and analytics use the lower-case form, e.g.
            // "AB12X" is shown but "ab12x" is sent.
            reference_number = reference_number.toLowerCase();
        }

        // The open event is logged even when no reference was supplied, with an empty
        // reference_number.
        Bundle bundle = new Bundle();
        bundle.putString("reference_number", reference_number);
        mFirebaseAnalytics.logEvent("auto_login_opened",bundle);

    }

    /**
     * Click handler for the tapped View; each tap builds a new AsyncCallWS, since an AsyncTask
     * instance can be executed only once.
     */
    public void saveDetails(View view) {

        AsyncCallWS task = new AsyncCallWS();
        //Call execute
        task.execute();

    }

    private void downloadXML() throws IOException {
        URL url = null;

        // Build API CALL
        String apiCall = "https://portal.example/asp/app-login-check.asp?memberID="
                + URLEncoder.encode(reference_number, "UTF-8");

        // apiCall carries the URL-encoded reference, so for example "ab 12" is sent as
        // memberID=ab+12.
        url = new URL(apiCall);

        // Open the connection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();


        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        // A server that stays silent for 10 seconds during a read, or does not accept the
        // connection within 15 seconds, makes the call throw an IOException, which the task
        // catches.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);

        // Starts the query
        Log.v("Start Query","Stream");
        conn.connect();
        Log.v("End Query","Stream");
        // Convert the InputStream into a string
        BufferedReader in =
                new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder str = new StringBuilder();
        String line = null;
        try {
            // Lines are joined again with "\n" because readLine strips line terminators; the whole
            // body is read before any parsing starts.
            while((line = in.readLine()) != null)
            {
                str.append(line + "\n");
            }
        } finally {
            // The finally block closes the reader and disconnects even if reading throws part-way.
            in.close();
            conn.disconnect();
        }

        Log.v(str.toString(),"Stream");
        // Only a complete read reaches this assignment; an exception above leaves the previous
        // xmlContent in place.
        xmlContent = str.toString();
        System.out.println(xmlContent);

    } // end private void downloadXML



    // Parse the XML
    private void parseXML() {

        // Any failure while parsing or in the success branch, including a parse error on empty or
        // malformed content, is caught below and reported with the not-found toast.
        try {
            //get a factory
            SAXParserFactory spf = SAXParserFactory.newInstance();
            //get a new SAX parser
            SAXParser sp = spf.newSAXParser();
            //get the XMLReader of the SAXParser we created
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities where the parser supports switching them off
            try {
                // Switching off external general and parameter entities stops the parser from
                // loading outside content that the response names; a parser that rejects either
                // feature throws a SAXException subclass, which is swallowed so parsing goes on
                // with its defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // feature not available on this parser
            }
            //create a new ContentHandler and apply it to the XML-Reader
            XMLHandlerLogin login = new XMLHandlerLogin();

            // The handler receives the SAX events during parse; the code after it reads the login
            // outcome from Globals, not from the handler.
            xr.setContentHandler(login);

            xr.parse(new InputSource(new StringReader(xmlContent)));

            Globals globals = Globals.getInstance();
            EditText providedName = findViewById(R.id.autoNameField);
            // Only the exact, case-sensitive string "SUCCESS" counts as a login; any other result
            // leads to the not-found toast.
            if (globals.getLoginResult().equals("SUCCESS"))
            {

                // The keys written here are read back from the same "loginDetails" file by the ID
                // card and conditions screens, so renaming a key needs a matching change there.
                SharedPreferences settings = getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("loginResult", globals.getLoginResult());
                editor.putString("loginClientName", globals.getLoginClientName());
                editor.putString("loginAccountNumber", globals.getLoginAccountNumber());
                editor.putString("loginPhoneDomestic", globals.getLoginPhoneDomestic());
                editor.putString("loginPhoneInternational", globals.getLoginPhoneInternational());
                editor.putString("loginUnits",globals.getLoginUnits());
                editor.putString("loginDistance",globals.getLoginDistance());
                editor.putString("cignaMember", globals.getCignaMember());
                editor.putString("medsureMember", globals.getMedsureMember());
                editor.putString("mtiMember", globals.getMtiMember());
                editor.putString("bupaMember", globals.getBupaMember());
                editor.putString("smoOnly", globals.getSmoOnly());
                editor.putString("outOfCountryOnly", globals.getOutOfCountryOnly());
                editor.putString("voipEnabled", globals.getVoipEnabled());
                editor.putString("customBranding", globals.getCustomBranding());
                editor.putString("customBrandingImage", globals.getCustomBrandingImage());
                editor.putString("customServices", globals.getCustomServices());
                editor.putString("customConditions", globals.getCustomConditions());
                editor.putString("hideStudents", globals.getHideStudents());
                editor.putString("customEmail", globals.getCustomEmail());
                // An empty name field writes nothing, so a name stored by an earlier login stays
                // in place.
                if (providedName.getText().length()>0)
                {
                    editor.putString("loginProvidedName", providedName.getText().toString());
                }
                // commit writes synchronously, so the saved details are on disk before the
                // analytics read below and before MainActivity starts.
                editor.commit();

                Bundle bundle = new Bundle();
                // The event carries the account number the server returned, read back from the
                // preferences just written, rather than the reference from the link.
                bundle.putString("reference_number", settings.getString("loginAccountNumber",""));
                mFirebaseAnalytics.logEvent("login_complete",bundle);

                mFirebaseAnalytics.setUserProperty("travelStatusIndicator","Disabled");
                // The reference property is lower-cased to match the form used in the opened
                // event.
                mFirebaseAnalytics.setUserProperty("referenceNumber",settings.getString("loginAccountNumber","").toLowerCase());

                // Only the exact value "True" selects the restricted-account message; anything
                // else, including an empty value, shows the standard found message.
                if (globals.getSmoOnly().equals("True"))
                {
                    Toast.makeText(this, "You have entered a valid reference number for a Second Medical Opinion only account. This reference number will not grant you access to some features on this Mobile App including, but not limited to our standard service offering. Please email support@portal.example for further assistance.", Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(this, getString(R.string.companyFound), Toast.LENGTH_LONG).show();
                }
                // finish before startActivity takes this screen off the back stack, so Back from
                // MainActivity does not return to the login-link screen.
                finish();
                Intent i = new Intent(this,MainActivity.class);
                startActivity(i);
            }else
            {
                Toast.makeText(this, getString(R.string.companyNotFound), Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            System.out.println("failure error is " + e);
            Toast.makeText(this, getString(R.string.companyNotFound), Toast.LENGTH_LONG).show();

        }

    } // end public void parseXML



    /**
     * Inner, non-static task, so its callbacks can call the activity's downloadXML and parseXML;
     * only doInBackground runs off the UI thread.
     */
    public class AsyncCallWS extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");


            try {
                // An IOException is only printed, so onPostExecute still runs and parseXML works
                // on whatever xmlContent holds.
                downloadXML();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // publishProgress with no values makes onProgressUpdate run on the UI thread, where it
            // only logs.
            publishProgress();


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");

            // Parsing runs here on the UI thread because it touches views, shows toasts and starts
            // an activity; AsyncTask makes the worker's write to xmlContent visible at this point.
            parseXML();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute");

        }


        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i(TAG, "onProgressUpdate");
        }

    }

}
