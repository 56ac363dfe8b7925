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
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link ConditionsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 *
 */
public class ConditionsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public ConditionsFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_conditions, container, false);

        WebView webV = v.findViewById(R.id.conditionsWebView);
        Activity curActivity = getActivity();

        SharedPreferences prefs = curActivity.getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

        // Only the exact value "True" selects a page named after the account number, so account
        // AB12 loads conditions-AB12.html. Every other account loads the URL in conditionsHTML.
        if (prefs.getString("customConditions","").equals("True")){
            webV.loadUrl("https://portal.example/app-html/conditions-" + prefs.getString("loginAccountNumber","") + ".html");
        }else {
            webV.loadUrl(getString(R.string.conditionsHTML));
        }

        FlurryAgent.logEvent("Conditions Launched");
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for hosts that don't implement the listener; mListener then stays null
        // and onButtonPressed does nothing.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity does not have to implement the listener
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }


    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
