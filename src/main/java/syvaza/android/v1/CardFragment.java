package syvaza.android.v1;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A Fragment that flips between a front and a back side.
 */
public class CardFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;

    private Boolean mShowingBack = false;

    /**
     * Logs the open, inflates only the container, and adds the front face on first creation. Taps
     * on the container flip the card.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Activity curActivity = getActivity();

        SharedPreferences prefs = curActivity.getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        // Lower-cased to match the reference number logged at login.
        bundle.putString("reference_number", prefs.getString("loginAccountNumber", "").toLowerCase());
        mFirebaseAnalytics.logEvent("id_card_opened",bundle);


        // Uses the same event name as CardActivity, so both screens are counted under one Flurry
        // event.
        FlurryAgent.logEvent("ID Card Opened");
        // Inflate the card container (not the card).
        View v = inflater.inflate(R.layout.fragment_card_container, container, false);

        if (savedInstanceState == null) {

            // If there is no saved instance state, add a fragment representing the
            // front of the card to this activity. If there is saved instance state,
            // this fragment will have already been added to the activity.
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.cardcontainer, new CardFrontFragment())
                    .commit();

        }

        // Set up the content view to flip the card when tapped.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        return v;
    }

    /**
     * Flips the card to the back, or back to the front if the back is showing.
     */
    private void flipCard() {
        // The Back key may have flipped the card to the front already
        mShowingBack = getFragmentManager().getBackStackEntryCount() > 0;
        // A non-empty back stack means the back face is showing, because only the flip to the back
        // adds an entry.
        if (mShowingBack) {
            getFragmentManager().popBackStack();
            mShowingBack = false;
            return;
        }
        mShowingBack = true;

        // Flip to the back.
        getFragmentManager()
                .beginTransaction()
                        // Define the flip animation.
                .setCustomAnimations(
                        R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                        R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                        // Replace any fragments currently in the container view with a
                        // fragment representing the back of the card.
                .replace(R.id.cardcontainer, new CardBackFragment())
                        // Add this transaction to the back stack, allowing users to press
                        // "Back" to get rid of the flip card animation.
                .addToBackStack(null)
                        // Commit the transaction.
                .commit();

    }

    /**
     * A fragment representing the front of the card.
     */
    public static class CardFrontFragment extends Fragment {

        /**
         * Unlike the front in CardActivity, this puts the client name on the middle line and the
         * account number on the top line.
         */
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_card, container, false);


            TextView middleLine = view.findViewById(R.id.middleLine);
            TextView topLine = view.findViewById(R.id.topLine);
            TextView domesticNumber = view.findViewById(R.id.domesticNumber);
            TextView internationalNumber = view.findViewById(R.id.internationalNumber);


            Activity curActivity = getActivity();

            SharedPreferences prefs = curActivity.getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

            middleLine.setText(prefs.getString("loginClientName", ""));
            topLine.setText(prefs.getString("loginAccountNumber", ""));
            domesticNumber.setText(prefs.getString("loginPhoneDomestic", ""));
            internationalNumber.setText(prefs.getString("loginPhoneInternational", ""));
            TextView referenceNumberLabel = view.findViewById(R.id.referenceNumberLabel);
            // With nothing stored this reads coveredBeyond, then "100 miles", then fromHome, each
            // part separated by a space.
            referenceNumberLabel.setText(getString(R.string.coveredBeyond) + " " + prefs.getString("loginDistance", "100") + " " + prefs.getString("loginUnits", "miles") + " " + getString(R.string.fromHome));
            System.out.println(referenceNumberLabel.getText());


            return view;
        }
    }

    /**
     * A fragment representing the back of the card.
     */
    public static class CardBackFragment extends Fragment {
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_card_back, container, false);
        }
    }
}
