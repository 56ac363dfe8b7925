package syvaza.android.v1;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * An example of flipping between two fragments, {@link CardFrontFragment} and {@link
 * CardBackFragment}.
 */
public class CardActivity extends Activity {
    /**
     * Recomputed from the back stack on every flip, so the value set here is never read first.
     */
    private Boolean mShowingBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Up arrow is handled as a Back press, which also pops a flipped card.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.fragment_card_container);


        setTitle(R.string.idCardTitle);
        FlurryAgent.logEvent("ID Card Opened");


        if (savedInstanceState == null) {


            // If there is no saved instance state, add a fragment representing the
            // front of the card to this activity. If there is saved instance state,
            // this fragment will have already been added to the activity.
            getFragmentManager().beginTransaction()
                    .add(R.id.cardcontainer, new CardFrontFragment())
                    .commit();
        }


        // Set up the content view to flip the card when tapped.
        findViewById(R.id.cardcontainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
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

        // Flip to the back.

        mShowingBack = true;

        // The first two animators run on this replace. The last two run when the entry is popped,
        // by Back or by a second tap.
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
         * Fills the card from the loginDetails preferences written at login. Missing keys show as
         * empty text, except the email, which falls back to a fixed services address.
         */
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_card, container, false);


            TextView topLine = view.findViewById(R.id.topLine);
            TextView bottomLine = view.findViewById(R.id.bottomLine);
            TextView middleLine = view.findViewById(R.id.middleLine);
            TextView domesticNumber = view.findViewById(R.id.domesticNumber);
            TextView internationalNumber = view.findViewById(R.id.internationalNumber);
            TextView emailAddress = view.findViewById(R.id.emailAddress);


            Activity curActivity = getActivity();

            SharedPreferences prefs = curActivity.getSharedPreferences("loginDetails", Context.MODE_PRIVATE);

            topLine.setText(prefs.getString("loginProvidedName", ""));
            bottomLine.setText(prefs.getString("loginClientName", ""));
            middleLine.setText(prefs.getString("loginAccountNumber", ""));
            domesticNumber.setText(prefs.getString("loginPhoneDomestic", ""));
            internationalNumber.setText(prefs.getString("loginPhoneInternational", ""));
            emailAddress.setText(prefs.getString("customEmail","services@portal.example") );


            TextView refNumberLabel = view.findViewById(R.id.referenceNumberLabel);
            refNumberLabel.setText(getString(R.string.ifYouRequire));

            // Only the exact value "True" switches to the country wording; a missing key keeps the
            // default label.
            if (prefs.getString("outOfCountryOnly", "").equals("True")) {
                refNumberLabel.setText(getString(R.string.ifYouRequireCountry));
            }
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Consumed without any action.
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
