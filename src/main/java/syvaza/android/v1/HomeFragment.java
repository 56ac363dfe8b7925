/*
 * Runs the home screen: it checks the stored login state in the "loginDetails" shared preferences,
 * offers a help call by VOIP or by phone, and shows a coverage status based on how far the device
 * is from a stored home position. Two AsyncTasks fetch XML from a web service off the main thread,
 * one for a notice and one for a silent re-login. Their onPostExecute callbacks parse that XML on
 * the main thread and read the results back through the Globals singleton. A successful re-login
 * copies the Globals fields back into the same preferences that onCreateView, onViewCreated and
 * the call flow read, so those preferences are the state nearly every method shares. The call flow
 * runs makeCall, then promptVOIP, then either VOIPActivity or placeStandardCall, which picks a
 * number from the app language and the stored phone numbers.
 */
package syvaza.android.v1;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements LocationListener so a location update can re-run the coverage check; the first
 * position comes from the fused client in onCreateView.
 */
public class HomeFragment extends Fragment implements LocationListener {

    LocationManager lm = null;
    /**
     * Last known device position, set by the fused client's success callback in onCreateView;
     * checkDistance reads it and only logs a line while it is null.
     */
    Location userLocation;
    /**
     * Coverage status text; onCreateView hides it with alpha 0 and checkDistance makes it visible
     * once it has a result.
     */
    TextView coverageTextview;
    Button noticeButton;
    /**
     * customBrandingView receives the image Glide loads; when branding is off, both views get
     * alpha 0, so they stay in the layout but cannot be seen.
     */
    ImageView customBrandingView, fadeImageView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Log tag that both AsyncTask classes use for their lifecycle messages.
     */
    private String TAG = "Status";

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Raw notice XML, written by downloadNoticeXML on the AsyncCallWS worker thread and read by
     * parseXML in onPostExecute; a failed download leaves the previous content, which is empty at
     * first.
     */
    private String xmlContent = "";
    /**
     * Raw login-check response, filled by downloadAutologinXML on the AsyncCallAL worker thread
     * and parsed by parseAutologinXML on the main thread after doInBackground returns.
     */
    private String loginXmlContent = "";

    /**
     * Silent re-login. doInBackground fetches the login-check XML off the main thread, and
     * onPostExecute, which AsyncTask runs on the main thread only after doInBackground returns,
     * parses it and updates the preferences. An IOException is printed and swallowed, so parsing
     * still runs on whatever loginXmlContent already holds.
     */
    public class AsyncCallAL extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.i(TAG, "doInBackground");
            try {

                downloadAutologinXML();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // publishProgress with no values only triggers the log line in onProgressUpdate on the
            // main thread.
            publishProgress();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute");
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
            parseAutologinXML();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i(TAG, "onProgressUpdate");
        }

    }

    /**
     * Handler behind the call button set up in onCreateView: it records a Flurry event, then shows
     * the choice between VOIP and a standard call.
     */
    public void makeCall() {

        FlurryAgent.logEvent("Call for Help button tapped");

        promptVOIP();
    }

    /**
     * Builds a three-button dialog. Each button checks its own runtime permission when tapped, not
     * when the dialog opens. A missing permission only shows a toast and places no call.
     */
    public void promptVOIP() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.chooseCallingMethod);
        dialog.setMessage(getString(R.string.pleaseChooseVOIP) + " " + getString(R.string.voipWarning));
        dialog.setPositiveButton(R.string.voip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Microphone access denied. Please enable microphone access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();
                } else {

                    // The account number for the analytics event comes from the same preferences
                    // the re-login writes.
                    SharedPreferences assistPrefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

                    final Bundle params = new Bundle();
                    params.putString("from_screen", "home_screen");
                    params.putString("call_type", "voip");
                   // The account number is lower-cased before it is logged; an absent key gives an
                   // empty string because of the empty default, so toLowerCase never sees null
                   // here.
                   params.putString("reference_number", assistPrefs.getString("loginAccountNumber", "").toLowerCase());
                   mFirebaseAnalytics.logEvent("phone_call_placed", params);


                    // Place a VOIP call
                    Intent intent = new Intent(getActivity(), VOIPActivity.class);
                    startActivity(intent);
                }

            }
        });
        // placeStandardCall repeats the CALL_PHONE check itself, so it stays guarded when it is
        // called directly.
        dialog.setNeutralButton(R.string.standardCall, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Phone access denied. Please enable phone call access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();
                } else {
                    placeStandardCall();
                }
            }
        });
        // The listener is empty because AlertDialog dismisses itself after any button tap, so
        // Cancel only closes the dialog.
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create().show();

    }

    /**
     * Chooses how to dial from the first two characters of the app locale string; for example
     * "th_TH" gives "th". Thai, Indonesian and Chinese dial a fixed number at once. Spanish,
     * French and every other language, which is treated as English, first ask whether the user is
     * at home or abroad. ACTION_CALL dials without asking the user, which is why CALL_PHONE must
     * already be granted.
     */
    public void placeStandardCall() {


        SharedPreferences assistPrefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

        // The dialed telephone number depends on the app language
        String language = getResources().getConfiguration().locale.toString();


        // One params bundle is shared by every branch and every dialog button below, so each
        // phone_call_placed event logged here carries the same three values.
        final Bundle params = new Bundle();
        params.putString("from_screen", "home_screen");
        params.putString("call_type", "standard");

        params.putString("reference_number", assistPrefs.getString("loginAccountNumber","").toLowerCase());

        // This check comes before any branch, so no dialog appears at all when phone permission is
        // missing.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "Phone access denied. Please enable phone call access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();
        } else {

            // Thai
            if (language.substring(0, 2).equals("th")) {
                mFirebaseAnalytics.logEvent("phone_call_placed", params);

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:+6620000000"));
                startActivity(intent);
            } // Indonesian
            else if (language.substring(0, 2).equals("in")) {
                mFirebaseAnalytics.logEvent("phone_call_placed", params);

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:+622100000000"));
                startActivity(intent);
            } // Chinese
            else if (language.substring(0, 2).equals("zh")) {
                mFirebaseAnalytics.logEvent("phone_call_placed", params);

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:+861000000000"));
                startActivity(intent);
            } // Spanish
            else if (language.substring(0, 2).equals("es")) {

                // Two-button dialog. The negative button uses the stored domestic number and the
                // positive button the stored international number, and each falls back to a fixed
                // number when the stored value is empty. The labels come only from string
                // resources; the country relabelling in the English branch does not apply here.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.emergencyCall);
                builder.setMessage(R.string.currentlyLocated);
                builder.setNegativeButton(R.string.unitedStates, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String callNumber = "";
                        // A stored number gets the "tel:" prefix because ACTION_CALL needs a tel
                        // URI to dial; the fallback strings already include the prefix.
                        if (assistPrefs.getString("loginPhoneDomestic", "").length() > 0) {
                            callNumber = "tel:" + assistPrefs.getString("loginPhoneDomestic", "");
                        } else {
                            callNumber = "tel:0018005550100";
                        }

                        // Call number
                        mFirebaseAnalytics.logEvent("phone_call_placed", params);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(callNumber));
                        startActivity(intent);
                    }
                });
                builder.setPositiveButton(R.string.outsideUS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String callNumber = "";
                        if (assistPrefs.getString("loginPhoneInternational", "").length() > 0) {
                            callNumber = "tel:" + assistPrefs.getString("loginPhoneInternational", "");
                        } else {
                            callNumber = "tel:+16095550101";
                        }

                        mFirebaseAnalytics.logEvent("phone_call_placed", params);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(callNumber));
                        startActivity(intent);
                    }
                });

                builder.create().show();

            } // French
            else if (language.substring(0, 2).equals("fr")) {

                // Same layout and fallback rule as the Spanish branch, with its own fallback
                // numbers.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.emergencyCall);
                builder.setMessage(R.string.currentlyLocated);
                builder.setNegativeButton(R.string.unitedStates, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String callNumber = "";
                        if (assistPrefs.getString("loginPhoneDomestic", "").length() > 0) {
                            callNumber = "tel:" + assistPrefs.getString("loginPhoneDomestic", "");
                        } else {
                            callNumber = "tel:18005550102";
                        }

                        mFirebaseAnalytics.logEvent("phone_call_placed", params);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(callNumber));
                        startActivity(intent);
                    }
                });
                builder.setPositiveButton(R.string.outsideUS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String callNumber = "";
                        if (assistPrefs.getString("loginPhoneInternational", "").length() > 0) {
                            callNumber = "tel:" + assistPrefs.getString("loginPhoneInternational", "");
                        } else {
                            callNumber = "tel:+16095550103";
                        }

                        mFirebaseAnalytics.logEvent("phone_call_placed", params);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(callNumber));
                        startActivity(intent);
                    }
                });

                builder.create().show();


            } // English
            else { // English

                // By default, no localisation is required

                String firstOption = getResources().getString(R.string.unitedStates);
                // Both labels start from resources, and the checks below replace them with plain
                // English text when englishCountry exactly matches one of five names. For example
                // "India" gives the buttons "India" and "Outside India". The checks are separate
                // ifs, but one stored value can equal at most one name, so at most one replacement
                // happens.
                String secondOption = getResources().getString(R.string.outsideUS);

                // Localise country names if necessary
                if (assistPrefs.getString("englishCountry", "").equals("Philippines")) {
                    secondOption = "Outside Philippines";
                    firstOption = "Philippines";
                }

                if (assistPrefs.getString("englishCountry", "").equals("Malaysia")) {
                    secondOption = "Outside Malaysia";
                    firstOption = "Malaysia";
                }

                if (assistPrefs.getString("englishCountry", "").equals("Sri Lanka")) {
                    secondOption = "Outside Sri Lanka";
                    firstOption = "Sri Lanka";
                }

                if (assistPrefs.getString("englishCountry", "").equals("India")) {
                    secondOption = "Outside India";
                    firstOption = "India";
                }

                if (assistPrefs.getString("englishCountry", "").equals("Bangladesh")) {
                    secondOption = "Outside Bangladesh";
                    firstOption = "Bangladesh";
                }




                // Unlike the Spanish and French dialogs, the button labels are the strings
                // computed above; the title and message still come from resources.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.emergencyCall);
                builder.setMessage(R.string.currentlyLocated);
                builder.setNegativeButton(firstOption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String callNumber = "";
                        // The domestic number wins when one is stored; the empty default of
                        // getString sends a missing key to the fallback.
                        if (assistPrefs.getString("loginPhoneDomestic", "").length() > 0) {
                            callNumber = assistPrefs.getString("loginPhoneDomestic", "");
                            callNumber = "tel:" + callNumber;

                        } else {
                            callNumber = "tel:18005550104";

                        }
                        mFirebaseAnalytics.logEvent("phone_call_placed", params);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(callNumber));
                        startActivity(intent);
                    }
                });
                builder.setPositiveButton(secondOption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String callNumber = "";

                        // Same rule for the international number: use the stored value with "tel:"
                        // prepended, otherwise the fixed fallback.
                        if (assistPrefs.getString("loginPhoneInternational", "").length() > 0) {
                            callNumber = assistPrefs.getString("loginPhoneInternational", "");
                            callNumber = "tel:" + callNumber;

                        } else {
                            callNumber = "tel:+16095550105";

                        }
                        mFirebaseAnalytics.logEvent("phone_call_placed", params);
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(callNumber));
                        startActivity(intent);
                    }
                });

                builder.create().show();

            }

        }


    }

    /**
     * Appends the stored customBrandingImage value, unencoded, as the nodeguid query value of a
     * fixed address. Glide then fetches and decodes the image off the main thread and sets it on
     * customBrandingView. Glide.with(this) ties the request to this fragment's lifecycle, so the
     * load is paused or cleared along with the fragment.
     */
    public void displayImage() {

        // Grab the locally set branding image node
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        String imagePath = sharedPreferences.getString("customBrandingImage", "");
        String urlAddress = "https://portal.example/CMSPages/GetFile.aspx?nodeguid=" + imagePath;

        System.out.println(urlAddress);

        Glide.with(this)
                .load(urlAddress)
                .into(customBrandingView);

    }

    /**
     * Inflates the layout, keeps the views in fields and sets their visibility from the
     * preferences. Branding shows only when customBranding is exactly "True"; coverage is looked
     * up only when coverageEnabled is exactly "TRUE" and a homeLatitude is stored. The two flags
     * use different capitalisation, so a value written in the other case counts as off.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Both clients must exist before they are used: the fused client a few lines below, and
        // mFirebaseAnalytics in the call and login flows.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());


        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        Button callButton = rootView.findViewById(R.id.callButton);
        noticeButton = rootView.findViewById(R.id.noticeButton);
        coverageTextview = rootView.findViewById(R.id.coverageTextview);
        fadeImageView = rootView.findViewById(R.id.fadeImage);
        customBrandingView = rootView.findViewById(R.id.customBrandingImage);

        SharedPreferences assistPrefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);


        if (assistPrefs.getString("customBranding", "").equals("True")) {
            displayImage();
        } else {
            fadeImageView.setAlpha(0);
            customBrandingView.setAlpha(0);
        }

        // The coverage text starts hidden and becomes visible only when checkDistance reaches a
        // result. getLastLocation completes later on the main thread, after this method has
        // already returned the view.
        if (assistPrefs.getString("coverageEnabled", "").equals("TRUE") && !assistPrefs.getString("homeLatitude", "").equals("")) {

            // Set initial coverage response
            coverageTextview.setAlpha(0);

            // Location permission may be missing

            try {
                // getLastLocation throws SecurityException when location permission is not
                // granted; the catch leaves the coverage text hidden and the rest of the screen
                // working. A null location, which the provider returns when it has no cached fix,
                // also leaves it hidden.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    userLocation = location;
                                    checkDistance();
                                }
                            }
                        });
            } catch (SecurityException e) {

            }
        } else {
            coverageTextview.setAlpha(0);
        }

        // Tapping the help button starts the call flow in makeCall.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The onClick method will be called when the user clicks the button it's attached to


                makeCall();

            }

        });


        // Basic check for arabic
        Locale thisLocale = getResources().getConfiguration().locale;
        // A locale string such as "ar_EG" starts with "ar" for any Arabic region; only then is the
        // image swapped for the Arabic splash drawable.
        if (thisLocale.toString().substring(0, 2).equals("ar")) {
            System.out.println("DEBUG ARABIC");

            ImageView imageView = rootView.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.splash_arabic);
        }

        return rootView;
    }

    /**
     * Runs after onCreateView, so cached views such as noticeButton exist by the time
     * showHideNotice is reached. It performs three independent steps: the login gate, the
     * English-only country chooser, and the notice and re-login fetches.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Check if the user has logged in, show login screen if not
        SharedPreferences assistPrefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        final SharedPreferences.Editor assistPrefsEditor = assistPrefs.edit();

        String loginResult = assistPrefs.getString("loginResult", "");

        // Login counts as complete only when loginResult is exactly "SUCCESS" and loginUnits, the
        // member flag, customBranding and voipEnabled are all non-empty; any empty one opens
        // LoginActivity. Opening it does not return from this method, so the steps below still
        // run.
        if (!loginResult.equals("SUCCESS")) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {

            if (assistPrefs.getString("loginUnits", "").length() > 0) {
                if (assistPrefs.getString("cignaMember", "").length() > 0) {
                    if (assistPrefs.getString(("customBranding"), "").length() > 0) {
                        if (assistPrefs.getString("voipEnabled", "").length() <= 0) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        }

        System.out.println("Country set to " + assistPrefs.getString("englishCountry", "nil"));

        // Check if the app is set to English, if the user is set to the universal country but the country is not chosen, display an AlertDialog
        Locale thisLocale = getResources().getConfiguration().locale;
        // Only an English locale whose englishCountry is still empty gets the chooser, so once a
        // country is saved this method never asks again.
        if (thisLocale.toString().substring(0, 2).equals("en")) {
            // In the English version of the app, ask the user for their country

            final HashMap<String, String> countryParams = new HashMap<String, String>();

            if (assistPrefs.getString("englishCountry", "").equals("")) {


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choose your country:");

                //Retrieve intent to restart app later
                Intent i = getActivity().getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());

                // The item index maps to the country text in the order listed, from 0 "United
                // States" to 6 "Thailand". Each case saves the choice with commit, which writes
                // synchronously, so it is stored before the relaunch. It then logs the choice to
                // Flurry and Firebase and starts the app's launch intent with
                // FLAG_ACTIVITY_CLEAR_TOP, so the screens rebuild with the new country.
                builder.setItems(new CharSequence[]
                                {"United States", "Philippines", "India", "Latin America", "Middle East", "China", "Thailand"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        System.out.println(which);
                                        assistPrefsEditor.putString("englishCountry", "United States");
                                        assistPrefsEditor.commit();


                                        // countryParams is one map reused across taps; each case
                                        // overwrites its single "Country" entry before logging.
                                        countryParams.put("Country", "United States");
                                        FlurryAgent.logEvent("English Country Selected", countryParams);
                                        mFirebaseAnalytics.setUserProperty("selectedCountry", "United States");

                                        //Restart Activity
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        break;
                                    case 1:
                                        System.out.println(which);
                                        assistPrefsEditor.putString("englishCountry", "Philippines");
                                        assistPrefsEditor.commit();


                                        countryParams.put("Country", "Philippines");
                                        FlurryAgent.logEvent("English Country Selected", countryParams);
                                        mFirebaseAnalytics.setUserProperty("selectedCountry", "Philippines");

                                        //Restart activity
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        break;
                                    case 2:
                                        System.out.println(which);
                                        assistPrefsEditor.putString("englishCountry", "India");
                                        assistPrefsEditor.commit();


                                        countryParams.put("Country", "India");
                                        FlurryAgent.logEvent("English Country Selected", countryParams);
                                        mFirebaseAnalytics.setUserProperty("selectedCountry", "India");


                                        //Restart activity
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        break;
                                    case 3:
                                        System.out.println(which);
                                        assistPrefsEditor.putString("englishCountry", "Latin America");
                                        assistPrefsEditor.commit();


                                        countryParams.put("Country", "Latin America");
                                        FlurryAgent.logEvent("English Country Selected", countryParams);
                                        mFirebaseAnalytics.setUserProperty("selectedCountry", "Latin America");


                                        //Restart activity
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        break;
                                    case 4:
                                        System.out.println(which);
                                        assistPrefsEditor.putString("englishCountry", "Middle East");
                                        assistPrefsEditor.commit();


                                        countryParams.put("Country", "Middle East");
                                        FlurryAgent.logEvent("English Country Selected", countryParams);
                                        mFirebaseAnalytics.setUserProperty("selectedCountry", "Middle East");


                                        //Restart activity
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        break;
                                    case 5:
                                        System.out.println(which);
                                        assistPrefsEditor.putString("englishCountry", "China");
                                        assistPrefsEditor.commit();


                                        countryParams.put("Country", "China");
                                        FlurryAgent.logEvent("English Country Selected", countryParams);
                                        mFirebaseAnalytics.setUserProperty("selectedCountry", "China");


                                        //Restart activity
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        break;
                                    case 6:
                                        System.out.println(which);
                                        assistPrefsEditor.putString("englishCountry", "Thailand");
                                        assistPrefsEditor.commit();


                                        countryParams.put("Country", "Thailand");
                                        FlurryAgent.logEvent("English Country Selected", countryParams);
                                        mFirebaseAnalytics.setUserProperty("selectedCountry", "Thailand");


                                        //Restart activity
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        break;
                                }
                            }
                        });

                builder.create().show();
            }

        }


        // The downloads start only while the Globals notice state is empty: the notice fetch
        // always, and the silent re-login when an account number is stored. Any non-empty notice
        // state skips both and shows the notice from what Globals already holds.
        if (Globals.getInstance().getNoticeActive().equals("")) {
            AsyncCallWS task = new AsyncCallWS();
            //Call execute
            task.execute();

            // Starting the re-login only with a stored account number keeps an empty memberID out
            // of the request.
            if (!assistPrefs.getString("loginAccountNumber", "").equals("")) {
                doBackgroundLogin(view);
            }
        } else {
            showHideNotice();
        }
    }

    /**
     * Notice fetch. doInBackground downloads into xmlContent on a worker thread, and onPostExecute
     * parses it on the main thread, where the notice button may be changed. An IOException is
     * printed and swallowed, so parseXML still runs on the previous xmlContent.
     */
    public class AsyncCallWS extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");
            try {
                downloadNoticeXML();
            } catch (IOException e) {
                e.printStackTrace();
            }
            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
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

    /**
     * Shows the notice button only when the Globals notice state is exactly "True", taking its
     * label and target from Globals; any other value makes it INVISIBLE, which keeps its space in
     * the layout. The click listener reads the URL from Globals at tap time, not when the listener
     * is attached.
     */
    private void showHideNotice() {

        Globals globals = Globals.getInstance();

        if (globals.getNoticeActive().equals("True")) {
            noticeButton.setVisibility(View.VISIBLE);

            noticeButton.setText(globals.getNoticeName());
            noticeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.getInstance().getNoticeURL()));
                    startActivity(intent);
                }
            });

        } else {
            noticeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses xmlContent with a SAX reader that uses XMLHandlerNotice as its content handler, then
     * refreshes the notice button. External general and parameter entities are switched off where
     * the parser supports those features, so entity references are not resolved from outside the
     * string. Any failure, including an empty document, is printed and skips showHideNotice.
     */
    private void parseXML() {

        // here we are instantiating the SAX parser
        try {
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            try {
                xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException unsupported) {
                // parser does not support these features
            }

            // here code creates an object of the handler class
            XMLHandlerNotice myXMLHandler = new XMLHandlerNotice();

            // here we are passing the object handler which we have created to
            // XMLReader object
            xmlR.setContentHandler(myXMLHandler);

            // finally we are parsing the XML file
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(xmlContent));
            xmlR.parse(inStream);
            // Reached only when parse returns without error, so the button reflects the document
            // that was just parsed.
            showHideNotice();


        } catch (Exception failure) {
            System.out.println("failure error is " + failure);
        }
    }

    /**
     * Blocking GET on the calling thread, so it must run off the main thread, as it does in
     * AsyncCallWS. The 10 s read timeout and 15 s connect timeout turn a stalled server into an
     * IOException instead of a hang.
     */
    private void downloadNoticeXML() throws IOException {

        HttpURLConnection conn = null;
        String urlSource = "https://portal.example/asp/app-notice.asp";

        URL url = new URL(urlSource);
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);

        //start the query
        Log.v("Start Query", "Stream");
        conn.connect();
        Log.v("End Query", "Stream");
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        StringBuilder sb = new StringBuilder();

        String line;
        // readLine drops line terminators, so each line is joined back with "\n"; the finally
        // block closes the reader and disconnects even if reading throws.
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            br.close();
            conn.disconnect();
        }
        // Assigned only after the whole body is read, so a failed read leaves the earlier content
        // in place.
        xmlContent = sb.toString();

        System.out.println(xmlContent);

    }

    /**
     * Turns userLocation and the stored home coordinates into the coverage text. When
     * outOfCountryOnly is exactly "True" it compares reverse-geocoded country names; otherwise it
     * compares the straight-line distance with the stored threshold. It is called from the
     * fused-location success callback and from onLocationChanged.
     */
    public void checkDistance() {
        SharedPreferences assistPrefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

        System.out.println("Checking distance, homeLat is " + assistPrefs.getString("homeLatitude", "") + " and homeLong is " + assistPrefs.getString("homeLongitude", ""));

        if (userLocation != null) {

            if (assistPrefs.getString("outOfCountryOnly", "").equals("True")) {
                // Check country differences
                try {


                    // Each lookup takes the first Geocoder result. An empty result list, a null
                    // home country, unparsable coordinates or a failed lookup all land in the
                    // catch, which prints the error and leaves the coverage text as it was.
                    Geocoder gcd = new Geocoder(getActivity());
                    List<Address> addresses;

                    Address homeAddress;

                    double homeLatitude = Double.valueOf(assistPrefs.getString("homeLatitude", ""));
                    double homeLongitude = Double.valueOf(assistPrefs.getString("homeLongitude", ""));
                    addresses = gcd.getFromLocation(homeLatitude, homeLongitude, 1);

                    homeAddress = addresses.get(0);
                    String homeCountry = homeAddress.getCountryName();

                    Address currentAddress;

                    double latitude = userLocation.getLatitude();
                    double longitude = userLocation.getLongitude();
                    addresses = gcd.getFromLocation(latitude, longitude, 1);
                    currentAddress = addresses.get(0);

                    String curCountry = currentAddress.getCountryName();
                    // The same country means the user is at home and shows coverage_inactive; any
                    // other country name, including a null one for the current position, shows
                    // out_of_country.
                    if (homeCountry.equals(curCountry)) {
                        coverageTextview.setText(getString(R.string.coverage_inactive));
                        coverageTextview.setAlpha(1);
                    } else {
                        coverageTextview.setText(getString(R.string.out_of_country));
                        coverageTextview.setBackgroundColor(0xaa257b23);
                        coverageTextview.setAlpha(1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {

                // This branch has no try, so the stored coordinates must parse as doubles;
                // onCreateView starts the location lookup only when homeLatitude is non-empty.
                double homeLatitude = Double.valueOf(assistPrefs.getString("homeLatitude", ""));
                double homeLongitude = Double.valueOf(assistPrefs.getString("homeLongitude", ""));

                Location fixedLocation = new Location("dummy");
                fixedLocation.setLatitude(homeLatitude);
                fixedLocation.setLongitude(homeLongitude);

                //convert to miles or kilometres
                System.out.println("Distance is currently " + fixedLocation.distanceTo(userLocation));
                // distanceTo returns metres. For example 16093.4 m is 10.0 miles or 16.09 km,
                // which Math.round turns into 10 or 16. Kilometres are used only when loginUnits
                // is exactly "Kilometers"; any other value means miles.
                float distanceToMiles = fixedLocation.distanceTo(userLocation) / 1609.34f;

                int niceDistance = 0;

                if (assistPrefs.getString("loginUnits", "").equals("Kilometers")) {
                    float distanceToKilometres = fixedLocation.distanceTo(userLocation) / 1000.0f;
                    niceDistance = Math.round(distanceToKilometres);
                } else {
                    niceDistance = Math.round(distanceToMiles);
                }

                // The threshold is in the same unit as niceDistance, and 100 is kept when
                // loginDistance is empty or not an integer. With loginDistance "50", 16 km is
                // inactive and 51 km is active; exactly 50 is still inactive because the test is
                // strictly greater.
                int convertedDistance = 100;

                try {
                    convertedDistance = Integer.valueOf(assistPrefs.getString("loginDistance", ""));
                } catch (NumberFormatException ex) {
                    // keep the default distance
                }

                coverageTextview.setAlpha(1);

                if (niceDistance > convertedDistance) {

                    // The miles wording is set first and replaced when the unit is kilometres, so
                    // the final text names the unit that niceDistance was rounded in.
                    String activeText = getString(R.string.you_are) + " " + String.valueOf(niceDistance) + " " + getString(R.string.miles_from_home) + " - " + getString(R.string.coverage_active);
                    coverageTextview.setText(activeText);

                    if (assistPrefs.getString("loginUnits", "").equals("Kilometers")) {
                        activeText = getString(R.string.you_are) + " " + String.valueOf(niceDistance) + " " + getString(R.string.kilometers_from_home) + " - " + getString(R.string.coverage_active);
                        coverageTextview.setText(activeText);

                    }

                    // Only the active and out-of-country cases set a background colour; the
                    // inactive branch leaves the view's background as it was.
                    coverageTextview.setBackgroundColor(0xaa257b23);
                    FlurryAgent.logEvent("Active Coverage Triggered");

                } else {

                    String inactiveText = getString(R.string.you_are) + " " + String.valueOf(niceDistance) + " " + getString(R.string.miles_from_home) + " - " + getString(R.string.coverage_inactive);
                    coverageTextview.setText(inactiveText);

                    if (assistPrefs.getString("loginUnits", "").equals("Kilometers")) {
                        inactiveText = getString(R.string.you_are) + " " + String.valueOf(niceDistance) + " " + getString(R.string.kilometers_from_home) + " - " + getString(R.string.coverage_inactive);
                        coverageTextview.setText(inactiveText);

                    }

                    FlurryAgent.logEvent("Inactive Coverage Triggered");
                }

            }

        } else {
            System.out.println("distance userLocation is null within checkDistance");
        }

    }

    /**
     * Starts the silent re-login; the view parameter is not used. Each call creates a new
     * AsyncCallAL because an AsyncTask instance can be executed only once.
     */
    public void doBackgroundLogin(View view) {
        AsyncCallAL task = new AsyncCallAL();
        //Call execute
        task.execute();
    }

    /**
     * Blocking GET of the login check for the stored account number, run on AsyncCallAL's worker
     * thread. The number is lower-cased and URL-encoded as UTF-8 so characters such as spaces or
     * ampersands stay inside the memberID value.
     */
    private void downloadAutologinXML() throws IOException {
        HttpURLConnection conn = null;

        // The user may have left the screen before the download starts
        Activity activity = getActivity();
        // Returning here leaves loginXmlContent unchanged, so onPostExecute parses whatever it
        // held before.
        if (activity == null) {
            return;
        }
        SharedPreferences assistPrefs = activity.getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        String servicePrefix = "";

        String urlSource = "";
        servicePrefix = "https://portal.example/asp/app-login-check.asp?memberID=";

        urlSource = servicePrefix + URLEncoder.encode(assistPrefs.getString("loginAccountNumber", "").toLowerCase(), "UTF-8");

        URL url = new URL(urlSource);
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);

        //start the query
        Log.v("Start Query", "Stream");
        conn.connect();
        Log.v("End Query", "Stream");
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            br.close();
            conn.disconnect();
        }
        Log.v(sb.toString(), "Stream");

        // Stored only after the full body has been read and the connection closed.
        loginXmlContent = sb.toString();
        System.out.println("DEBUG Login content is " + loginXmlContent);

    }

    /**
     * Parses loginXmlContent with XMLHandlerLogin, then checks the login result read back from
     * Globals. Only an exact "SUCCESS" copies the login fields from Globals into the preferences
     * and logs login_complete. Any other result, or any exception, changes nothing, and the catch
     * block prints nothing.
     */
    private void parseAutologinXML() {

        try {

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();
            try {
                xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException unsupported) {
                // parser does not support these features
            }

            // here code creates an object of the handler class
            XMLHandlerLogin myXMLHandler = new XMLHandlerLogin();

            // here we are passing the object handler which we have created to
            // XMLReader object
            xmlR.setContentHandler(myXMLHandler);

            // finally we are parsing the XML file
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(loginXmlContent));
            xmlR.parse(inStream);


            Globals globals = Globals.getInstance();

            if (globals.getLoginResult().equals("SUCCESS")) {

                SharedPreferences assistPrefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor assistPrefsEditor = assistPrefs.edit();
                // These are the keys that the login gate in onViewCreated and the call, branding
                // and coverage code read, so a successful re-login refreshes all of them in one
                // synchronous commit.
                assistPrefsEditor.putString("loginResult", globals.getLoginResult());
                assistPrefsEditor.putString("loginClientName", globals.getLoginClientName());
                assistPrefsEditor.putString("loginAccountNumber", globals.getLoginAccountNumber());
                assistPrefsEditor.putString("loginPhoneDomestic", globals.getLoginPhoneDomestic());
                assistPrefsEditor.putString("loginPhoneInternational", globals.getLoginPhoneInternational());
                assistPrefsEditor.putString("loginUnits", globals.getLoginUnits());
                assistPrefsEditor.putString("loginDistance", globals.getLoginDistance());
                assistPrefsEditor.putString("cignaMember", globals.getCignaMember());
                assistPrefsEditor.putString("medsureMember", globals.getMedsureMember());
                assistPrefsEditor.putString("mtiMember", globals.getMtiMember());
                assistPrefsEditor.putString("bupaMember", globals.getBupaMember());
                assistPrefsEditor.putString("smoOnly", globals.getSmoOnly());
                assistPrefsEditor.putString("outOfCountryOnly", globals.getOutOfCountryOnly());
                assistPrefsEditor.putString("voipEnabled", globals.getVoipEnabled());
                assistPrefsEditor.putString("customBranding", globals.getCustomBranding());
                assistPrefsEditor.putString("customBrandingImage", globals.getCustomBrandingImage());
                assistPrefsEditor.putString("customServices", globals.getCustomServices());
                assistPrefsEditor.putString("customConditions", globals.getCustomConditions());
                assistPrefsEditor.putString("hideStudents", globals.getHideStudents());
                assistPrefsEditor.putString("customEmail", globals.getCustomEmail());
                assistPrefsEditor.commit();

                Bundle bundle = new Bundle();
                // The account number is read back from the preferences just written, so the event
                // carries the value returned in the response, not the one sent in the request.
                bundle.putString("reference_number", assistPrefs.getString("loginAccountNumber",""));
                mFirebaseAnalytics.logEvent("login_complete", bundle);

                mFirebaseAnalytics.setUserProperty("travelStatusIndicator", "Disabled");
                mFirebaseAnalytics.setUserProperty("referenceNumber", assistPrefs.getString("loginAccountNumber","").toLowerCase());

                System.out.print("DEBUG Login success");


            }

        } catch (Exception failure) {

        }

    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onLocationChanged(Location location) {
        System.out.println("distance LOCATION CHANGED");

        // Check permissions
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        checkDistance();
    }


    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the system never calls onCreateOptionsMenu for this fragment, and the
        // card menu would not be added.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.card_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

    }

}
