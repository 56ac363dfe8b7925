/*
 * Loads the services page into a WebView: a page specific to the account when the login marks
 * custom services, otherwise a shared page named by a string resource, and logs the launch to
 * Flurry.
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
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

/**
 * A simple {@link Fragment} subclass that shows the services page
 * in a web view.
 */
public class ServicesFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public ServicesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_services, container, false);

        SharedPreferences prefs = getActivity().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

        WebView servicesView = view.findViewById(R.id.servicesWebView);

        // Only the exact string "True" selects the per-account page. A missing key gives "" and
        // falls through to the shared page.
        if (prefs.getString("customServices", "").equals("True")) {
            // Page name is "services-" followed by the stored account number, which is empty if no
            // login is stored.
            servicesView.loadUrl("https://app-content.example/app-html/services-" + prefs.getString("loginAccountNumber", "") + ".html");
        } else {
            // Page file name comes from R.string.servicesHTML, so locale-specific resources can
            // pick different pages.
            servicesView.loadUrl("https://app-content.example/app-html/" + getString(R.string.servicesHTML));
        }

        FlurryAgent.logEvent("Services Launched");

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
            // A host that does not implement the interface leaves mListener null, and
            // onButtonPressed then does nothing.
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

}
