/*
 * Shows the pre-trip information page in a JavaScript-enabled WebView that follows links itself,
 * and logs its opening to Flurry and Firebase with the account reference.
 */
package syvaza.android.v1;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A simple {@link Fragment} subclass that shows pre-trip information
 * in a web view.
 */
public class PreTripFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private FirebaseAnalytics mFirebaseAnalytics;

    public PreTripFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pre_trip, container, false);

        WebView pretripWebView = view.findViewById(R.id.pretripWebView);

        WebSettings webSettings = pretripWebView.getSettings();
        // JavaScript is enabled because the page loaded below needs scripts to work.
        webSettings.setJavaScriptEnabled(true);

        // Setting any WebViewClient keeps link navigation inside this WebView rather than handing
        // it to an external browser.
        pretripWebView.setWebViewClient(new WebViewClient());
        pretripWebView.loadUrl("https://pretrip-info.example/ndefault.aspx?verassis=true&nativei=yes");

        FlurryAgent.logEvent("Pre-Trip Info Launched");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        // Lowercased account number from the login preferences. It is empty when no login is
        // stored.
        bundle.putString("reference_number", prefs.getString("loginAccountNumber", "").toLowerCase());
        mFirebaseAnalytics.logEvent("pre_trip_opened", bundle);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface leaves mListener null, so
            // onButtonPressed does nothing.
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
     * Implemented by host activities that want to receive interaction
     * events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    /**
     * Loads every URL into the same view itself and returns true, telling the WebView it has
     * handled the navigation.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Loads the URL into the given view and returns false.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return false;
    }
}
