/*
 * Lets a user sign in with a reference number or skip sign-in, and offers a help call from the
 * same screen. saveDetails starts an AsyncCallWS task: its background step fetches an XML reply
 * into xmlContent, and its UI-thread step parses that reply. On a "SUCCESS" result, the values
 * read from Globals are saved to the "loginDetails" preferences and the screen closes. The call
 * button runs showCountryDialog, which for English locales may first ask for a country, then
 * promptVOIP, which leads to VOIPActivity or placeStandardCall. The "loginDetails" preferences are
 * the shared state: login writes them, and the call paths read the phone numbers, flags and chosen
 * country back from them.
 */
package syvaza.android.v1;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LoginActivity extends Activity {
    /**
     * Log tag used by the AsyncCallWS lifecycle methods.
     */
    private String TAG = "Status";

    /**
     * Last server reply. downloadXML writes it on the background thread and parseXML reads it in
     * onPostExecute. AsyncTask runs onPostExecute only after doInBackground returns, so the write
     * comes before the read. It starts empty.
     */
    private String xmlContent = "";

    /**
     * Request code sent with the CALL_PHONE permission request in secondPhoneCheck, so a
     * permission result can be matched to that request.
     */
    int MY_PERMISSIONS_REQUEST_CALL_PHONE = 484396;

    /**
     * Set in onCreate and used by parseXML, the call dialogs and promptVOIP. Those all run from
     * user actions after onCreate, so the field is set by then.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById below, or the lookup returns null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_login);
        setTitle("Login");

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // This button's listener calls showCountryDialog, not makeCall. On this path the stored
        // voipEnabled flag is not consulted, and promptVOIP offers both call types.
        Button callButton = findViewById(R.id.callButton2);

        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCountryDialog();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a login lookup when a reference number has been typed. Its View parameter is not
     * used.
     */
    public void saveDetails(View view) {

        // The length check is not trimmed, so a single space counts as a reference and is sent to
        // the server as "+" after URL encoding.
        if(((EditText) findViewById(R.id.referenceTextField)).getText().length()>0){
            // An AsyncTask can run only once, so each tap builds a new one. Repeated taps can
            // leave several tasks running, and each one writes xmlContent.
            AsyncCallWS task = new AsyncCallWS();
            task.execute();
        }else{
            Toast.makeText(this, "Please enter a reference number.", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Download xml from server
     *
     */

    private void downloadXML() throws IOException {


        // The reference field is URL-encoded as UTF-8 before it is added to the query. For
        // example, "AB 12" becomes "AB+12" and "A&B" becomes "A%26B".
        String xmlurl = "https://member-portal.example/asp/app-login-check.asp?memberID="+URLEncoder.encode(((EditText) findViewById(R.id.referenceTextField)).getText().toString(), "UTF-8");
        URL url = new URL(xmlurl);
        // The cast holds because an https URL opens an HttpsURLConnection, which is a subclass of
        // HttpURLConnection.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Going past either limit (10 s read, 15 s connect) throws SocketTimeoutException. That is
        // an IOException, so doInBackground catches it.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);

        Log.v("Start Query", "Stream");
        conn.connect();
        Log.v("End Query", "Stream");

        // With no charset given, InputStreamReader uses the platform default to decode the reply.
        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                        conn.getInputStream()));

        String inputLine;
        StringBuilder response = new StringBuilder();

        try {
            // readLine strips line terminators, so each line gets "\n" added back. A reply
            // "<a>\r\n<b>" becomes "<a>\n<b>\n".
            while ((inputLine = in.readLine()) != null) {

                response.append(inputLine + "\n");

            }
        } finally {
            // The finally block closes the reader and disconnects even when a read throws partway
            // through.
            in.close();
            conn.disconnect();
        }

        Log.v(response.toString(), "Stream");
        Log.v("log_content", response.toString());


        // xmlContent is assigned only after the whole body has been read. A read that throws
        // leaves the previous value in place.
        xmlContent = response.toString();
        System.out.println(xmlContent);

    }

    /**
     * Parsing the xml  and put it in objects
     */

    private void parseXML() {

        // Parsing, the result check and saving all share this one try. Any exception, including a
        // parse error on an empty or malformed reply, ends in the catch below, which shows
        // companyNotFound.
        try{
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();

            // Never resolve external entities from the server response
            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // If the parser does not support one of these features, setFeature throws
            // SAXNotRecognizedException. The catch below then reports it as company not found.
            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);


            XMLHandlerLogin xmlHandler = new XMLHandlerLogin();
            xmlR.setContentHandler(xmlHandler);

            // The reply is parsed from the in-memory string. If no download has succeeded yet,
            // xmlContent is still "", and the parser throws on the empty input.
            InputSource inputSource = new InputSource((new StringReader(xmlContent)));


            xmlR.parse(inputSource);


            // The login values are read from the object that Globals.getInstance() returns, not
            // from xmlHandler.
            Globals globalVariable = Globals.getInstance();

            EditText providedName = findViewById(R.id.nameTextField);


            // The comparison is exact and case-sensitive, so "success" takes the failure branch. A
            // null result makes equals throw, and the catch shows the same not-found message.
            if(globalVariable.getLoginResult().equals("SUCCESS")){
                // makeCall, placeStandardCall, showCountryDialog and promptVOIP read the same
                // "loginDetails" file in private mode.
                SharedPreferences loginSettings = getSharedPreferences("loginDetails", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = loginSettings.edit();

                editor.putString("loginResult", globalVariable.getLoginResult());
                editor.putString("loginClientName", globalVariable.getLoginClientName());
                editor.putString("loginAccountNumber", globalVariable.getLoginAccountNumber());
                editor.putString("loginPhoneDomestic", globalVariable.getLoginPhoneDomestic());
                editor.putString("loginPhoneInternational", globalVariable.getLoginPhoneInternational());
                editor.putString("loginUnits", globalVariable.getLoginUnits());
                editor.putString("loginDistance", globalVariable.getLoginDistance());

                // Flag values are stored as the strings returned. Other checks compare them with
                // the exact text "True".
                editor.putString("cignaMember", globalVariable.getCignaMember());
                editor.putString("medsureMember", globalVariable.getMedsureMember());
                editor.putString("mtiMember", globalVariable.getMtiMember());
                editor.putString("bupaMember", globalVariable.getBupaMember());
                editor.putString("smoOnly", globalVariable.getSmoOnly());
                editor.putString("outOfCountryOnly", globalVariable.getOutOfCountryOnly());

                editor.putString("voipEnabled", globalVariable.getVoipEnabled());
                editor.putString("customBranding", globalVariable.getCustomBranding());
                editor.putString("customBrandingImage", globalVariable.getCustomBrandingImage());

                editor.putString("customServices", globalVariable.getCustomServices());
                editor.putString("customConditions", globalVariable.getCustomConditions());

                editor.putString("hideStudents", globalVariable.getHideStudents());

                editor.putString("customEmail", globalVariable.getCustomEmail());


                // The name is written only when one was typed. An empty field leaves any earlier
                // loginProvidedName unchanged, because nothing removes the key.
                if(providedName.getText().length() > 0){
                    editor.putString("loginProvidedName", providedName.getText().toString());
                }

                // commit writes synchronously, so the account number read back just below is the
                // value that was just stored.
                editor.commit();

                Bundle params = new Bundle();
                // The event parameter keeps the account number's original case and defaults to "".
                params.putString("reference_number", loginSettings.getString("loginAccountNumber","") );

                mFirebaseAnalytics.logEvent("login_complete", params );
                mFirebaseAnalytics.setUserProperty("travelStatusIndicator", "Disabled" );
                // The user property is lowercased, so "AB12" is recorded as "ab12" here but as
                // "AB12" in the event above.
                mFirebaseAnalytics.setUserProperty("referenceNumber", loginSettings.getString("loginAccountNumber", "").toLowerCase());


                // The exact string "True" selects the limited-account message; any other value
                // gets the standard companyFound text.
                if(globalVariable.getSmoOnly().equals("True")){
                    Toast.makeText(this, "You have entered a valid reference number for a Second Medical Opinion only account. This reference number will not grant you access to some features on this Mobile App including, but not limited to our standard service offering. Please email second-opinion@helpdesk.example for further assistance.", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this, getString(R.string.companyFound), Toast.LENGTH_LONG).show();
                }


                // The screen closes only on success. Failure paths leave it open so the user can
                // retry.
                this.finish();

            }else{
                Toast.makeText(this, getString(R.string.companyNotFound), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e){
            // The exception is only printed to standard output; the user sees the not-found toast.
            System.out.println("failure error is " + e);
            Toast.makeText(this, getString(R.string.companyNotFound), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens ReferenceNumberActivity on top of this screen; login stays open behind it.
     */
    public void whatsMyNumber(View view) {

        Intent intent = new Intent(this, ReferenceNumberActivity.class);
        startActivity(intent);

    }

    /**
     * Asks for confirmation before leaving without signing in. Only the skip button logs the
     * Flurry event and closes the screen, and nothing is written to the preferences.
     */
    public void skipLogin(View view) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.skipLoginPrompt));

        dialog.setMessage(getString(R.string.loginBlurb));

        dialog.setPositiveButton(getString(R.string.skipOption), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FlurryAgent.logEvent("Login Skipped");
                finish();
            }
        });

        // The empty listener still gives a Cancel button; the dialog closes itself when it is
        // tapped.
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Picks the call type from the stored voipEnabled value. The key's default is "", so with no
     * login stored this goes straight to placeStandardCall.
     */
    public void makeCall(){

        SharedPreferences loginSettings = getSharedPreferences("loginDetails", Context.MODE_PRIVATE);


        FlurryAgent.logEvent("Call for Help button tapped");

        if(loginSettings.getString("voipEnabled","").equals("True")) {
            promptVOIP();
        }else{
            placeStandardCall();
        }

    }

    /**
     * The first two characters of the locale choose the path. "th", "in" and "zh" dial a fixed
     * number at once. "es", "fr" and all other prefixes show a two-button location dialog. Each
     * button dials the stored domestic or international number if it is non-empty, and otherwise a
     * fixed fallback.
     */
    public void placeStandardCall(){



        SharedPreferences loginSettings = getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

        // Locale.toString gives strings such as "en_US" or "fr_CA", and substring(0,2) keeps the
        // language part, "en" or "fr".
        String userLocale = getResources().getConfiguration().locale.toString();

        // The bundle is final so the dialog listeners below can capture it. Every branch logs it
        // under the same event name.
        final Bundle params = new Bundle();
        params.putString("from_screen", "initial_setup");
        params.putString("call_type", "standard");



        // Check for any permission before initializing
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // Without the permission the method shows the toast and returns before any dialog is
            // built or number is dialed.
            Toast.makeText(this, "Phone access denied. Please enable phone call access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();
            return;

        }else{

            // The prefixes are tested in order and the first match wins; any prefix not listed
            // falls through to the final else.
            if(userLocale.substring(0,2).equals("th")){

                mFirebaseAnalytics.logEvent("phone_call_placed",params);
                // ACTION_CALL dials directly without the dialer's confirmation step, which is why
                // CALL_PHONE must be granted.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                String callNumber = "+15550100101";
                callIntent.setData(Uri.parse("tel:" + callNumber));

                startActivity(callIntent);


            }else if(userLocale.substring(0,2).equals("in")){

                mFirebaseAnalytics.logEvent("phone_call_placed",params);
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                String callNumber = "+15550100102";
                callIntent.setData(Uri.parse("tel:" + callNumber));

                startActivity(callIntent);


            }else if(userLocale.substring(0,2).equals("zh")){

                mFirebaseAnalytics.logEvent("phone_call_placed",params);
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                String callNumber = "+15550100103";
                callIntent.setData(Uri.parse("tel:" + callNumber));

                startActivity(callIntent);


            }else if(userLocale.substring(0,2).equals("es")){

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                // The Spanish and French branches use the same string resources, so the text the
                // user sees comes from the localized resources.
                dialog.setTitle(R.string.emergencyCall);

                dialog.setMessage(R.string.currentlyLocated);

                // The negative button is the domestic choice. A non-empty stored
                // loginPhoneDomestic replaces the fallback; a stored "5551234" gives
                // "tel:5551234".
                dialog.setNegativeButton(R.string.unitedStates, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String callNumber = "tel:+15550100104";

                        if(loginSettings.getString("loginPhoneDomestic","").length()>0){

                            callNumber = "tel:"+loginSettings.getString("loginPhoneDomestic","");

                        }


                        mFirebaseAnalytics.logEvent("phone_call_placed",params);
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(callNumber));

                        // Permission is checked again when the button is tapped. On denial the
                        // handler returns without a message, after the analytics event has already
                        // been logged.
                        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(callIntent);

                    }
                });

                // The positive button is the outside-the-country choice, using
                // loginPhoneInternational with its own fallback number.
                dialog.setPositiveButton(R.string.outsideUS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        String callNumber = "tel:+15550100105";

                        if(loginSettings.getString("loginPhoneInternational","").length()>0){

                            callNumber = "tel:"+loginSettings.getString("loginPhoneInternational","");

                        }

                        mFirebaseAnalytics.logEvent("phone_call_placed",params);
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(callNumber));

                        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(callIntent);

                    }
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();

            }else if(userLocale.substring(0,2).equals("fr")){

                // Same structure as the Spanish branch, with different fallback numbers.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setTitle(R.string.emergencyCall);

                dialog.setMessage(R.string.currentlyLocated);

                dialog.setNegativeButton(R.string.unitedStates, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String callNumber = "tel:+15550100106";

                        if(loginSettings.getString("loginPhoneDomestic","").length()>0){

                            callNumber = "tel:"+loginSettings.getString("loginPhoneDomestic","");

                        }

                        mFirebaseAnalytics.logEvent("phone_call_placed",params);
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(callNumber));

                        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(callIntent);

                    }
                });

                dialog.setPositiveButton(R.string.outsideUS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String callNumber = "tel:+15550100107";

                        if(loginSettings.getString("loginPhoneInternational","").length()>0){

                            callNumber = "tel:"+loginSettings.getString("loginPhoneInternational","");

                        }

                        mFirebaseAnalytics.logEvent("phone_call_placed", params);
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(callNumber));

                        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(callIntent);

                    }
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();

            }else{

                // The default labels come from resources. A stored englishCountry that matches one
                // of the five names below changes both labels. For example, "Philippines" gives
                // "Philippines" and "Outside Philippines", while "China" keeps the defaults.
                String firstOption = getResources().getString(R.string.unitedStates);

                String secondOption = getResources().getString(R.string.outsideUS);

                if(loginSettings.getString("englishCountry","").equals("Philippines")){
                    firstOption = "Philippines";
                    secondOption = "Outside Philippines";
                }else if(loginSettings.getString("englishCountry","").equals("Malaysia")){
                    firstOption = "Malaysia";
                    secondOption = "Outside Malaysia";
                }else if(loginSettings.getString("englishCountry","").equals("Sri Lanka")){
                    firstOption = "Sri Lanka";
                    secondOption = "Outside Sri Lanka";
                }else if(loginSettings.getString("englishCountry","").equals("India")){
                    firstOption = "India";
                    secondOption = "Outside India";
                }else if(loginSettings.getString("englishCountry","").equals("Bangladesh")){
                    firstOption = "Bangladesh";
                    secondOption = "Outside Bangladesh";
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setTitle(R.string.emergencyCall);

                dialog.setMessage(R.string.currentlyLocated);

                // Only the button labels depend on the country. The number still comes from
                // loginPhoneDomestic or the fixed fallback.
                dialog.setNegativeButton(firstOption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String callNumber = "tel:18005550104";

                        if(loginSettings.getString("loginPhoneDomestic","").length()>0){

                            callNumber = "tel:"+loginSettings.getString("loginPhoneDomestic","");

                        }

                        mFirebaseAnalytics.logEvent("phone_call_placed",params);
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(callNumber));
                        startActivity(callIntent);

                    }
                });

                // The outside option uses loginPhoneInternational, whatever country label is
                // shown.
                dialog.setPositiveButton(secondOption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String callNumber = "tel:+16095550105";

                        if(loginSettings.getString("loginPhoneInternational","").length()>0){

                            callNumber = "tel:"+loginSettings.getString("loginPhoneInternational","");

                        }

                        mFirebaseAnalytics.logEvent("phone_call_placed",params);
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(callNumber));
                        startActivity(callIntent);

                    }
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();

            }

        }
    }

    /**
     * For English locales with no country stored, shows a country picker. Otherwise it goes
     * straight to promptVOIP.
     */
    public  void showCountryDialog(){

        SharedPreferences loginSettings = getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        final SharedPreferences.Editor assistPrefsEditor = loginSettings.edit();

        // The locale is logged so the prefix check below can be traced.
        String userLocale = getResources().getConfiguration().locale.toString();

        Log.d("locale", userLocale);

        // Only the "en" prefix can see the picker; every other language skips it.
        if(userLocale.substring(0,2).equals("en")){

            // The raw map is captured by the listener and reused for each click, and the "Country"
            // key is overwritten each time.
            final Map countryParams = new HashMap();

            // Once any country has been saved, later taps skip the picker and open promptVOIP
            // instead.
            if(loginSettings.getString("englishCountry","").equals("")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Choose your country:");

                Context context = getBaseContext();
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                // The array order must match the switch cases 0 to 6. Reordering one without the
                // other would save and log the wrong country.
                String[] countries = { "United States", "Philippines", "India", "Latin America", "Middle East", "China", "Thailand" };

                builder.setItems(countries, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Choosing a country closes the picker but does not go on to promptVOIP;
                        // the user has to tap the call button again to reach it.
                        dialog.dismiss();

                        switch (which) {

                            case 0:
                                System.out.println(which);
                                assistPrefsEditor.putString("englishCountry","United States");
                                // commit persists the choice at once, so the next
                                // showCountryDialog call sees a non-empty englishCountry.
                                assistPrefsEditor.commit();
                                countryParams.put("Country", "United States");
                                FlurryAgent.logEvent("English Country Selected", countryParams);
                                mFirebaseAnalytics.setUserProperty("selectedCountry", "United States");
                                break;

                            case 1:
                                System.out.println(which);
                                assistPrefsEditor.putString("englishCountry","Philippines");
                                assistPrefsEditor.commit();
                                countryParams.put("Country", "Philippines");
                                FlurryAgent.logEvent("English Country Selected", countryParams);
                                mFirebaseAnalytics.setUserProperty("selectedCountry", "Philippines");
                                break;

                            case 2:
                                System.out.println(which);
                                assistPrefsEditor.putString("englishCountry","India");
                                assistPrefsEditor.commit();
                                countryParams.put("Country", "India");
                                FlurryAgent.logEvent("English Country Selected", countryParams);
                                mFirebaseAnalytics.setUserProperty("selectedCountry", "India");
                                break;

                            case 3:
                                System.out.println(which);
                                assistPrefsEditor.putString("englishCountry","Latin America");
                                assistPrefsEditor.commit();
                                countryParams.put("Country", "Latin America");
                                FlurryAgent.logEvent("English Country Selected", countryParams);
                                mFirebaseAnalytics.setUserProperty("selectedCountry", "Latin America");
                                break;

                            case 4:
                                System.out.println(which);
                                assistPrefsEditor.putString("englishCountry","Middle East");
                                assistPrefsEditor.commit();
                                countryParams.put("Country", "Middle East");
                                FlurryAgent.logEvent("English Country Selected", countryParams);
                                mFirebaseAnalytics.setUserProperty("selectedCountry", "Middle East");
                                break;

                            case 5:
                                System.out.println(which);
                                assistPrefsEditor.putString("englishCountry","China");
                                assistPrefsEditor.commit();
                                countryParams.put("Country", "China");
                                FlurryAgent.logEvent("English Country Selected", countryParams);
                                mFirebaseAnalytics.setUserProperty("selectedCountry", "China");
                                break;

                            case 6:
                                System.out.println(which);
                                assistPrefsEditor.putString("englishCountry","Thailand");
                                assistPrefsEditor.commit();
                                countryParams.put("Country", "Thailand");
                                FlurryAgent.logEvent("English Country Selected", countryParams);
                                mFirebaseAnalytics.setUserProperty("selectedCountry", "Thailand");
                                break;


                        }


                    }
                });



                AlertDialog dialog = builder.create();
                dialog.show();

            } else{
                promptVOIP();
            }

        }else{
            promptVOIP();
        }

    }

    /**
     * Offers three buttons: VOIP, which opens VOIPActivity; standard call, which goes to
     * placeStandardCall; and a cancel button with no action.
     */
    public  void promptVOIP(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.chooseCallingMethod);

        dialog.setMessage(getString(R.string.pleaseChooseVOIP) + " " + getString(R.string.voipWarning));

        dialog.setPositiveButton(R.string.voip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Microphone permission is only checked here, not requested; without it the user
                // just sees the toast.
                if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(LoginActivity.this, "Microphone access denied. Please enable microphone access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();

                }else {

                    SharedPreferences loginSettings = getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

                    final Bundle params = new Bundle();
                    params.putString("from_screen", "home_scren");
                    params.putString("call_type", "voip");
                    // The account number is lowercased and is "" when no login has been stored.
                    params.putString("reference_number", loginSettings.getString("loginAccountNumber","").toLowerCase());

                    mFirebaseAnalytics.logEvent("phone_call_placed", params);

                    Intent intent = new Intent(LoginActivity.this, VOIPActivity.class);
                    startActivity(intent);
                }

            }
        });

        dialog.setNeutralButton(R.string.standardCall, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // This check happens before placeStandardCall is entered; that method checks again
                // and shows its own toast if the permission is missing.
                if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(LoginActivity.this, "Phone access denied. Please enable phone call access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();

                }else{

                    placeStandardCall();

                }





            }
        });

        // The empty listener still provides a dismiss button.
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Requests CALL_PHONE only when it is not granted and shouldShowRequestPermissionRationale
     * returns false. When the rationale flag is true, nothing is requested and nothing is shown.
     */
    public void secondPhoneCheck(){

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        }
    }

    /**
     * A non-static inner task, so it holds the activity and can call its private downloadXML and
     * parseXML.
     */
    public class AsyncCallWS extends AsyncTask<Void, Void, Void> {



        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread, so the network call in downloadXML is kept off the UI
            // thread.
            Log.i(TAG, "doInBackground");
            //Call downloadXML() method to fetch the login xml from the server
            try {
                // IOExceptions are caught and printed here, so onPostExecute and parseXML still
                // run after a failed download.
                downloadXML();
            } catch (IOException e) {
                e.printStackTrace();
            }




            // Triggers onProgressUpdate on the UI thread, which only logs.
            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //Pass the downloaded xml to the parseXML() method to parse it
            Log.i(TAG, "onPostExecute");
            // onPostExecute runs on the UI thread, which parseXML needs because it reads views,
            // shows toasts and may call finish.
            parseXML();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; it only logs.
            super.onPreExecute();
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Logs the single progress call made in doInBackground.
            Log.i(TAG, "onProgressUpdate");
        }
    }



}
