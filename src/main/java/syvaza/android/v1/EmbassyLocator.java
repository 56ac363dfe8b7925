/*
 * Shows a map of embassies near the device for a country the user picks. Once the map is ready,
 * the fragment centres on the last passive location fix and subscribes to location updates, which
 * keep userLocation current. Picking a country stores it in selectedCountry and starts an
 * AsyncCallWS task. On a worker thread, kSoapXML sends a SOAP request with the location and
 * country. Back on the main thread, parseXML stores the parsed list in the Globals singleton and
 * drops one marker per embassy. Tapping a marker's info window records that embassy in Globals and
 * opens EmbassyDetailActivity.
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
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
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
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;

public class EmbassyLocator extends Fragment implements OnMapReadyCallback, LocationListener {
    private OnFragmentInteractionListener mListener;
    private static final int CHOOSE_COUNTRY_DIALOG = 0;
    /**
     * Used together by kSoapXML: NAMESPACE and METHOD_NAME build the request element, URL is the
     * endpoint the transport posts to, and SOAP_ACTION is passed with each call.
     */
    private static String SOAP_ACTION = "http://tempuri.org/IWcfService/FindEmbassiesInRange";
    private static String METHOD_NAME ="FindEmbassiesInRange";
    private static String NAMESPACE = "http://tempuri.org/";
    private static String URL="https://service.example/WcfService.svc";
    /**
     * Set in onMapReady and null until then, so showEmbassiesOnMap relies on the map having been
     * delivered before any search result arrives.
     */
    private GoogleMap embassyMap;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written by the picker's click handler just before makeWebCall, then read on the worker
     * thread by kSoapXML as the country property.
     */
    private String selectedCountry;
    /**
     * Seeded from the passive provider in onMapReady and replaced on every onLocationChanged;
     * while it is null, kSoapXML sends a request without any properties.
     */
    Location userLocation;
    private String TAG = "Status";
    /**
     * Written by kSoapXML on the worker thread and read by parseXML on the main thread after the
     * task finishes; reset to null before each call so a failed call leaves no earlier response
     * behind.
     */
    private String responseString;

    public EmbassyLocator() {
        // Required empty public constructor
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The stored account number is lower-cased for the event; a missing preference falls back
        // to an empty string, so toLowerCase never sees null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        Bundle params = new Bundle();
        params.putString("reference_number", prefs.getString("loginAccountNumber", "").toLowerCase());
        mFirebaseAnalytics.logEvent("embassy_locator_opened", params);
        super.onActivityCreated(savedInstanceState);

        // The map is a child fragment declared in this fragment's layout, so it can only be found
        // after the view exists; getMapAsync later calls onMapReady on this fragment.
        MapFragment mapFragment = (MapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        System.out.println("MAP IS " + mapFragment);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onLocationChanged(Location loc){
        System.out.println("DEBUG LOCATION CHANGED");
        System.out.println(loc);
        // Only stored, so a new position affects the next search and not the markers already on
        // the map.
        userLocation = loc;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras){
        System.out.println("DEBUG STATUS CHANGED TO " + status);
    }

    @Override
    public void onProviderEnabled(String provider){
        System.out.println("DEBUG PROVIDER ENABLED");
    }

    @Override
    public void onProviderDisabled(String provider){
        System.out.println("DEBUG PROVIDER DISABLED");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        embassyMap = map;
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // Location permission not granted; the map works without the location layer.
        }
        // The built-in my-location button is hidden while the location layer itself stays on when
        // permission allows.
        map.getUiSettings().setMyLocationButtonEnabled(false);

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria with enabledOnly true picks any enabled provider; if none is enabled
        // getBestProvider returns null, String.valueOf turns that into the text "null", and
        // requestLocationUpdates then throws IllegalArgumentException, which the catch below
        // absorbs.
        String provider = String.valueOf(lm.getBestProvider(new Criteria(), true));

        // Without either location permission, neither a starting position nor updates are
        // requested and userLocation stays null.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // The passive provider's cached fix gives a position immediately, without waiting for
            // the first update, and the camera zooms to level 8 around it.
            Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                userLocation = location;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 8f));
            }
            // Asks for updates no more often than every 400 ms and only after at least 1 metre of
            // movement; each one reaches onLocationChanged.
            lm.requestLocationUpdates(provider, 400, 1, this);
        }catch (SecurityException | IllegalArgumentException e){

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Logged each time the view is inflated, separately from the Firebase event sent in
        // onActivityCreated.
        FlurryAgent.logEvent("Embassy Locator Launched");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_embassy_locator, container, false);
        Button countryButton = v.findViewById(R.id.countryButton);
        countryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("tapped");
                showPicker();
            }
        });
        return v;
    }


    /**
     * The list opens only when a location permission is granted, because the search request is
     * built from the device position; otherwise a toast asks the user to enable access and no
     * dialog appears.
     */
    public void showPicker() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "Location permissions denied. Please enable location access in your phone's 'Settings' app.", Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog's row index maps straight into this array, so the entry's text is what gets
        // logged and sent as the country; tapping the first row, for example, sends "Bahrain".
        final String items[] = {"Bahrain", "China", "Cyprus", "Egypt", "Greece", "India", "Indonesia", "Iraq", "Jordan", "Kenya", "Kuwait", "Lebanon", "Mexico", "Morocco", "Oman", "Philippines", "Qatar", "Saudi Arabia", "Thailand", "Turkey", "Egypt", "United Arab Emirates", "United States"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.chooseCountry);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each choice is logged to both Flurry and Firebase before it is stored and
                // searched; choosing again starts a new, independent task.
                Map<String, String> pickerOpen = new HashMap<String, String>();
                pickerOpen.put("Country", items[i]);
                FlurryAgent.logEvent("Embassy Search Performed", pickerOpen);
                SharedPreferences prefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
                Bundle params = new Bundle();
                params.putString("reference_number", prefs.getString("loginAccountNumber", "").toLowerCase());
                params.putString("country", items[i]);
                mFirebaseAnalytics.logEvent("embassy_search_performed", params);
                System.out.println(items[i]);
                selectedCountry = items[i];
                makeWebCall();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A fresh AsyncCallWS is created per call because an AsyncTask instance can be executed only
     * once.
     */
    public void makeWebCall(){
        AsyncCallWS task = new AsyncCallWS();
        task.execute();
    }


    /**
     * Forwards only when onAttach found that the host activity implements
     * OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener leaves mListener null instead of failing the
        // attach.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            return;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * Runs on the AsyncCallWS worker thread, since transport.call blocks on network I/O. Builds
     * the request with latitude, longitude, a fixed range of "1000" and the selected country, all
     * as strings, and leaves the raw reply text in responseString. An IOException or
     * XmlPullParserException is printed and leaves responseString null.
     */
    public void kSoapXML() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        try {
            if (userLocation != null) {
                request.addProperty("latitude", String.valueOf(userLocation.getLatitude()));
                request.addProperty("longitude", String.valueOf(userLocation.getLongitude()));
                request.addProperty("range", "1000");
                request.addProperty("country", selectedCountry);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 serialise the request in the style .NET web services expect.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(URL);
        // debug must be on for responseDump to hold the raw response text, which parseXML consumes
        // instead of the envelope's parsed body.
        transport.debug = true;
        responseString = null;

        try {
            transport.call(SOAP_ACTION, soapEnvelope);
            responseString = transport.responseDump;
            // Removes every &#xD; carriage-return reference from the dump before it is kept for
            // parsing.
            responseString = responseString.replaceAll("&#xD;", "");
            System.out.println(responseString);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread from onPostExecute and feeds responseString through
     * XMLHandlerEmbassies. An empty result shows a download error and leaves the previous list in
     * Globals. A null responseString makes the StringReader constructor throw, so a failed call
     * reaches the catch and shows the connection toast. Parse errors and bad coordinates thrown
     * from showEmbassiesOnMap end up there as well.
     */
    private void parseXML() {

        try {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Never resolve external entities from the response.
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            XMLHandlerEmbassies handler = new XMLHandlerEmbassies();
            xmlReader.setContentHandler(handler);
            InputSource inStream = new InputSource(new StringReader(responseString));
            xmlReader.parse(inStream);
            final Globals globals =  Globals.getInstance();
            // The empty case must stop here because showEmbassiesOnMap builds LatLngBounds from
            // the markers, and building bounds with no points throws.
            if (handler.embassies.size() < 1){
                Toast.makeText(getActivity(), "Error downloading data. Please try again.", Toast.LENGTH_LONG).show();
            }else {
                globals.setEmbassies(handler.embassies);
                System.out.println("Size of Embassies Array is " + globals.getEmbassies().size());
                showEmbassiesOnMap();
            }
        } catch (Exception e) {
            System.out.println("failure error is " + e);
            Toast.makeText(getActivity(), "Connection unavailable. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears every marker, adds one per embassy in Globals, then animates the camera to fit them
     * all; it needs a ready map and a non-empty list, and parseXML ensures the list.
     */
    private void showEmbassiesOnMap(){
        embassyMap.clear();
        ArrayList<Marker> myMarkers = new ArrayList<Marker>();
        final Globals globals = Globals.getInstance();
        for (int loop=0; loop < globals.getEmbassies().size(); loop++ ){
            Embassy embassy = globals.getEmbassies().get(loop);
            // Coordinates arrive as strings and are parsed as float before widening to double; a
            // malformed value throws NumberFormatException, which parseXML catches.
            double lat = Float.parseFloat(embassy.embassyLat);
            double lng = Float.parseFloat(embassy.embassyLong);
            LatLng pos = new LatLng(lat, lng);
            // The title is the embassy name, which the info-window handler below uses to find the
            // embassy again; the snippet adds a Miles suffix to the service-supplied distance, for
            // example "12.5 Miles".
            Marker marker = embassyMap.addMarker(new MarkerOptions().title(embassy.embassyName).snippet(embassy.embassyDistance + " Miles").position(pos));
            myMarkers.add(marker);
        }
        LatLngBounds.Builder markerBuilder = new LatLngBounds.Builder();
        for (Marker marker : myMarkers){
            markerBuilder.include(marker.getPosition());
        }

        LatLngBounds markerBounds = markerBuilder.build();
        // 220 pixels of padding keep the outer markers away from the map edges; with a single
        // embassy the bounds shrink to that one point.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(markerBounds, 220);
        embassyMap.animateCamera(update);

        // The listener reads the list through globals when tapped, so it sees whatever list is
        // current at that moment.
        embassyMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                System.out.println("FLURRY Preserve Detail Opened");
                Intent i = new Intent(getActivity(), EmbassyDetailActivity.class);
                // Matches by name: with duplicate names the last match wins, and with no match
                // embassyToLoad keeps its earlier value while the detail activity still opens.
                for (int loop=0; loop < globals.getEmbassies().size(); loop++ ){
                    Embassy embassy = globals.getEmbassies().get(loop);
                    if (embassy.embassyName.equals(marker.getTitle())){
                        globals.setEmbassyToLoad(embassy);
                        globals.setCurrentLocationType("Embassy");
                    }
                }
                startActivityForResult(i, 0);
            }
        });

    }

    /**
     * Keeps the blocking SOAP call off the main thread; onPostExecute then parses on the main
     * thread, where toasts and map changes are allowed.
     */
    public class AsyncCallWS extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "doInBackground");
            kSoapXML();
            // Only leads to the log line in onProgressUpdate; no progress data is passed.
            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "onPostExecute");
            // The fragment may have been detached while the request ran; parseXML needs
            // getActivity for its toasts, so results that arrive after detaching are dropped.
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

    @Override
    public void onDestroyView() {
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // After location updates stop, so the LocationManager no longer calls this fragment, the
        // fragment under R.id.map is removed if this manager holds it; a failed commit is printed
        // rather than thrown.
        Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));
        if (fragment != null) {
            try {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }
    /**
     * Callback that a hosting activity may implement to receive
     * interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
