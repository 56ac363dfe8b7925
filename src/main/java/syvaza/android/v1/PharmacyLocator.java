/*
 * Shows nearby places as markers on a Google map inside a fragment, and lets the user fetch them
 * again, optionally narrowed to one provider. Once the activity exists the map is requested
 * asynchronously, and onMapReady stores the map and the passive provider's last known location,
 * which kSoapXML later sends. Tapping the search button or choosing a filter runs makeWebCall,
 * whose AsyncTask makes the SOAP call off the main thread into responseString and then parses it
 * on the main thread. Parsed results go into the Globals singleton; showPharmaciesOnMap draws the
 * ones that match searchMode and opens a detail screen when an info window is tapped.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;

public class PharmacyLocator extends Fragment implements OnMapReadyCallback {

    /**
     * Set from the host activity in onAttach. It stays null when the host does not implement the
     * listener, and then onButtonPressed does nothing.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Assigned only in onMapReady. If results reach showPharmaciesOnMap before the map is ready,
     * the NullPointerException is caught in parseXML and the connection toast is shown.
     */
    private GoogleMap pharmMap;
    /**
     * Written by onMapReady and read by kSoapXML. While it is null the request carries no
     * coordinates, only range and country.
     */
    Location userLocation;

    private static final int CHOOSE_COUNTRY_DIALOG=0;
    private String selectedCountry;
    private Button filterButton;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Either "All" or one of the provider modes set by the setTo methods. The initial value
     * matches the label given to filterButton in onCreateView.
     */
    private String searchMode = "All";

    //SOAP WEBSERVICE STUFF

    private static String SOAP_ACTION = "http://tempuri.org/IWcfService/FindEmbassiesInRange";
    /**
     * Endpoint that HttpTransportSE posts the request envelope to.
     */
    private static String URL = "https://soap-service.example/WcfService.svc";
    // Method to Invoke
    private static String METHOD_NAME = "FindEmbassiesInRange";
    // Namespace
    private static String NAMESPACE = "http://tempuri.org/";
    // Trace for TAG
    private String TAG = "Status";

    /**
     * Written by kSoapXML on the background thread and read by parseXML in onPostExecute, so
     * AsyncTask's ordering guarantees the write comes first. It stays null when the call throws.
     */
    private String responseString;

    public PharmacyLocator() {
        // Required empty public constructor
    }

    /**
     * Called once getMapAsync from onActivityCreated delivers the map. The camera moves only if a
     * cached fix exists, and no new location request is made.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        pharmMap = googleMap;

        try {
            // Throws SecurityException without location permission. Swallowing it leaves the map
            // usable, just without the my-location layer.
            pharmMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
        }

        pharmMap.getUiSettings().setMyLocationButtonEnabled(false);

        LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);

        try {
            // Passive provider returns a fix cached by other providers and may give null, for
            // example on a fresh device.
            Location pos = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (pos != null)
            {
                userLocation = pos;
                double latitude = pos.getLatitude();
                double longitude = pos.getLongitude();
                LatLng userLatLng = new LatLng(latitude, longitude);


                // Zoom level 8 shows a regional view centred on the user.
                pharmMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 8));

            }
        } catch (SecurityException e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Logs an analytics event tagged with the lowercased account number. The default "" gives
        // an empty reference when no login is stored.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        bundle.putString("reference_number", prefs.getString("loginAccountNumber", "").toLowerCase());
        mFirebaseAnalytics.logEvent("pharmacy_locator_opened", bundle);

        super.onActivityCreated(savedInstanceState);

        MapFragment mapFrag = (MapFragment) getChildFragmentManager().findFragmentById(R.id.mapPharm);

        System.out.println("MAP IS " + mapFrag);

        // Asynchronous: onMapReady runs later, so pharmMap is still null when this method returns.
        mapFrag.getMapAsync(this);
    }

    /**
     * Inflates the layout, wires the search button, and shows the filter button only for users
     * with at least one membership flag stored as the string "True".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pharmacy_locator, container, false);

        FlurryAgent.logEvent("Pharmacy Locator Launched");

        Button pharmButton = view.findViewById(R.id.pharmButton);
        pharmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("tapped");
                makeWebCall();
            }
        });

        filterButton = view.findViewById(R.id.filterButton);

        SharedPreferences prefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

        // Flags are compared with "True" exactly, so "true" or a missing key both count as not a
        // member.
        if (!prefs.getString("cignaMember","").equals("True") && !prefs.getString("medsureMember","").equals("True") && !prefs.getString("mtiMember","").equals("True") && !prefs.getString("bupaMember","").equals("True")) {
            filterButton.setVisibility(View.GONE);
        } else {
            // Initial label matches the default searchMode "All".
            filterButton.setText(R.string.all_hospitals);

            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    filterTapped();
                }
            });
        }
        return view;
    }

    /**
     * Builds a three-item dialog: all places, the provider the user belongs to, and cancel. Each
     * matching flag calls setItems again, so if several flags are "True" the last matching block
     * (checked in order) sets the items that are shown.
     */
    public void filterTapped() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.setting);

        SharedPreferences prefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

        Resources res = getResources();

        if (prefs.getString("cignaMember","").equals("True")) {
            String[] options = new String[]{res.getString(R.string.all_hospitals), res.getString(R.string.cigna_only), res.getString(R.string.cancel)};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    switch (which) {
                        // Index 0 is the all-places option and index 1 the provider option. Index
                        // 2 (cancel) matches no case, so the dialog closes without changing the
                        // filter.
                        case 0:
                            setToAll();
                            break;
                        case 1:
                            setToCigna();
                            break;
                    }
                }
            });
        }

        if (prefs.getString("medsureMember","").equals("True")) {
            String[] options = new String[]{res.getString(R.string.all_hospitals), res.getString(R.string.medsure_only), res.getString(R.string.cancel)};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    switch (which) {
                        case 0:
                            setToAll();
                            break;
                        case 1:
                            setToMedsure();
                            break;
                    }
                }
            });
        }

        if (prefs.getString("mtiMember","").equals("True")) {
            String[] options = new String[]{res.getString(R.string.all_hospitals), res.getString(R.string.mti_only), res.getString(R.string.cancel)};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    switch (which) {
                        case 0:
                            setToAll();
                            break;
                        case 1:
                            setToMTI();
                            break;
                    }
                }
            });
        }

        if (prefs.getString("bupaMember","").equals("True")) {
            String[] options = new String[]{res.getString(R.string.all_hospitals), res.getString(R.string.bupa_only), res.getString(R.string.cancel)};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    switch (which) {
                        case 0:
                            setToAll();
                            break;
                        case 1:
                            setToBupa();
                            break;
                    }
                }
            });
        }

        // Reached only from filterButton's listener, which exists only when at least one flag
        // matched, so the dialog always has items.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each setTo method sets the mode and label and then makes a new network request, rather than
     * refiltering results already held in Globals.
     */
    public void setToAll() {

        searchMode = "All";
        filterButton.setText(R.string.all_hospitals);

        makeWebCall();
    }

    public void setToCigna() {
        searchMode = "Cigna";
        filterButton.setText(R.string.cigna_only);
        makeWebCall();
    }

    public void setToMedsure() {

        searchMode = "Medsure";
        filterButton.setText(R.string.medsure_only);
        makeWebCall();
    }

    public void setToMTI() {

        searchMode = "MTI";
        filterButton.setText(R.string.mti_only);
        makeWebCall();
    }

    public void setToBupa() {

        searchMode = "Bupa";
        filterButton.setText(R.string.bupa_only);
        makeWebCall();
    }

    /**
     * Refuses to start the request only when both fine and coarse location permissions are
     * missing. Either one is enough to go ahead.
     */
    public void makeWebCall() {
        if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(this.getActivity(), "Location permissions denied. Please enable location access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();

            return;
        } else {
            // A new AsyncTask instance each time, since an AsyncTask can execute only once.
            // Repeated taps can start overlapping requests that share responseString.
            new AsyncCallWS().execute();
        }
    }

    /**
     * Forwards to the host listener, or does nothing if onAttach could not cast the activity.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface leaves mListener null instead of
            // failing the attach.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs kSoapXML on a worker thread and then parseXML on the main thread, because the network
     * call must stay off the UI thread and the map and toasts must be touched on it.
     */
    public class AsyncCallWS extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");
            kSoapXML();
            // Triggers onProgressUpdate, which only logs.
            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
            // Skips parsing if the fragment was detached while the request ran, since parseXML
            // needs the activity for toasts.
            if (getActivity() != null) {
                parseXML();
            }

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
     * Builds and sends the request synchronously, so it must run off the main thread. It leaves
     * the raw response text in responseString, or null if the call throws.
     */
    public void kSoapXML() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        //GET CURRENT LOCATION PASS TO SOAP CALL

        if (userLocation != null) {
            // Coordinates are sent as strings from String.valueOf, for example 13.75 becomes
            // "13.75".
            request.addProperty("latitude", String.valueOf(userLocation.getLatitude()));
            request.addProperty("longitude", String.valueOf(userLocation.getLongitude()));
        }
        // Search radius is fixed at the string "10". Its unit is set by the service.
        request.addProperty("range", "10");

        Configuration config = getResources().getConfiguration();
        String lang = config.locale.toString();
        // Takes the first two characters of the locale string, for example "th_TH" gives "th".
        // This assumes the string has at least two characters.
        lang = lang.substring(0, 2);

        if (lang.equals("th")) {
            request.addProperty("country", "ThaiHospitalNetwork");
        } else if (lang.equals("in")) {
            request.addProperty("country", "IndonesiaHospital");
        } else {
            request.addProperty("country", "pharmacy");
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes the envelope serialize in the form .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        // Debug mode is what fills responseDump, and responseDump is read below instead of the
        // parsed response.
        androidHttpTransport.debug = true;
        // Reset so that a failed call leaves null rather than the previous response. parseXML then
        // fails on null and shows the connection toast.
        responseString = null;
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            responseString = androidHttpTransport.responseDump;

            // Removes encoded carriage returns so they do not reach the SAX handler's text.
            responseString = responseString.replaceAll("&#xD;", "");

            System.out.println(responseString);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses responseString with XMLHandlerEmbassies. It stores and draws the results only if at
     * least one entry came back. Any exception, including a null responseString, ends in the
     * connection toast.
     */
    private void parseXML()
    {
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Keep external entities in the response from being resolved
            try {
                // Each feature is set separately inside a catch, so a parser that rejects them
                // still parses.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            XMLHandlerEmbassies handler = new XMLHandlerEmbassies();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(new StringReader(responseString)));

            Globals globals = Globals.getInstance();

            // An empty result, whether from no matches or an unexpected response shape, shows the
            // download error and leaves Globals and the map unchanged.
            if (handler.embassies.size() < 1) {
                Toast.makeText(this.getActivity(), "Error downloading data. Please try again.", Toast.LENGTH_LONG).show();
            } else {
                // Replaces the stored list that showPharmaciesOnMap and the info window listener
                // read.
                globals.setPharmacies(handler.embassies);

                System.out.println("Size of Embassies Array is " + globals.getEmbassies().size());

                showPharmaciesOnMap();
            }

        }
        catch(Exception e)
        {
            System.out.println("PARSING failure error is " + e);
            Toast.makeText(this.getActivity(), "Connection unavailable. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Redraws every marker from Globals for the current searchMode, fits the camera around them,
     * and registers the info window handler that opens the detail screen.
     */
    private void showPharmaciesOnMap() {

        // Clears old markers first, so switching filters does not leave earlier results on the
        // map.
        pharmMap.clear();

        ArrayList<Marker> markers = new ArrayList<Marker>();

        final Globals globals = Globals.getInstance();

        for (int k = 0; k < globals.getPharmacies().size(); k++) {
            Embassy currentEmbassy = globals.getPharmacies().get(k);

            // Coordinates are parsed with Float.parseFloat, so a malformed value throws
            // NumberFormatException, which is caught by parseXML.
            LatLng currentEmbassyLatLong = new LatLng(Float.parseFloat(currentEmbassy.embassyLat),Float.parseFloat(currentEmbassy.embassyLong));
            // The modes exclude each other, so each place gets at most one marker. In a provider
            // mode, only places whose matching flag is "True" are drawn.
            if (searchMode.equals("All")) {
                markers.add(pharmMap.addMarker(new MarkerOptions().title(currentEmbassy.embassyName).snippet(currentEmbassy.embassyDistance + " Miles").position(currentEmbassyLatLong)));
            }

            if (searchMode.equals("Cigna") && currentEmbassy.cignaMember.equals("True")) {
                markers.add(pharmMap.addMarker(new MarkerOptions().title(currentEmbassy.embassyName).snippet(currentEmbassy.embassyDistance + " Miles").position(currentEmbassyLatLong)));
            }

            if (searchMode.equals("Medsure") && currentEmbassy.medsureMember.equals("True")) {
                markers.add(pharmMap.addMarker(new MarkerOptions().title(currentEmbassy.embassyName).snippet(currentEmbassy.embassyDistance + " Miles").position(currentEmbassyLatLong)));
            }

            if (searchMode.equals("MTI") && currentEmbassy.mtiMember.equals("True")) {
                markers.add(pharmMap.addMarker(new MarkerOptions().title(currentEmbassy.embassyName).snippet(currentEmbassy.embassyDistance + " Miles").position(currentEmbassyLatLong)));
            }

            if (searchMode.equals("Bupa") && currentEmbassy.bupaMember.equals("True")) {
                markers.add(pharmMap.addMarker(new MarkerOptions().title(currentEmbassy.embassyName).snippet(currentEmbassy.embassyDistance + " Miles").position(currentEmbassyLatLong)));
            }
        }

        System.out.println("Number of markers is " + markers.size());
        if (markers.isEmpty()) {
            // No place matches the filter, and the camera bounds need at least one
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            // Bounds cover every drawn marker. With a single marker the bounds are one point and
            // the camera centres on it.
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        // Padding of 220 pixels keeps edge markers clear of the map border.
        int padding = 220; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);


        pharmMap.animateCamera(cu);

        // Set on every successful draw, replacing the previous listener, so it always reads the
        // current Globals list.
        pharmMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) {
                System.out.println("FLURRY Preserve Detail Opened");
                Intent startDetail = new Intent(getActivity(), EmbassyDetailActivity.class);

                for (int k = 0; k < globals.getPharmacies().size(); k++) {
                    Embassy currentEmbassy = globals.getPharmacies().get(k);
                    // Matches on name against the marker title. Without a break, the last place
                    // with that name wins, and if none match Globals keeps its earlier selection.
                    if (currentEmbassy.embassyName.equals(marker.getTitle())) {
                        globals.setEmbassyToLoad(currentEmbassy);
                        globals.setCurrentLocationType("Pharmacy");
                    }
                }



                // Request code 0. The detail activity reads the selected place from Globals, not
                // from the intent.
                startActivityForResult(startDetail,0);
            }
        });
    }

    /**
     * Removes the map fragment before the view goes away, so inflating the layout again does not
     * find a leftover fragment with the same id. Failures are only printed.
     */
    @Override
    public void onDestroyView() {
        Fragment fragment = (getFragmentManager().findFragmentById(R.id.mapPharm));
        if (fragment != null)
            try {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        super.onDestroyView();
    }

    /**
     * Implemented by host activities that want to receive interaction
     * events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
