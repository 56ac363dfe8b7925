/*
 * Shows a fullscreen disclosure of how the app uses data as eight slides, built on the
 * material-intro IntroActivity. Every slide shares the same background colours and cannot scroll.
 * The accept button stays hidden until the last slide, where it replaces the next button. Tapping
 * accept records "dataDisclosureAccepted" as "True" in the "loginDetails" preferences and closes
 * the screen.
 */
package syvaza.android.v1;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

public class DataDisclosureActivity extends IntroActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen(true);

        super.onCreate(savedInstanceState);

        // Slides are added in display order as indices 0 to 7; the first and last share the
        // protecting-data title but carry the intro and outro texts.
        addSlide(new SimpleSlide.Builder()
                .title(R.string.protectingDataTitle)
                .description(R.string.protectingDataIntro)
                .image(R.drawable.large_icon)
                .background(R.color.disclosure_background)
                .backgroundDark(R.color.disclosure_background_dark)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.geolocationTitle)
                .description(R.string.geolocationText)
                .image(R.drawable.loc_pin_radius_2)
                .background(R.color.disclosure_background)
                .backgroundDark(R.color.disclosure_background_dark)
                .scrollable(false)
                .build());


        addSlide(new SimpleSlide.Builder()
                .title(R.string.addressTitle)
                .description(R.string.addressText)
                .image(R.drawable.gen_home)
                .background(R.color.disclosure_background)
                .backgroundDark(R.color.disclosure_background_dark)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.nameReferenceTitle)
                .description(R.string.nameReferenceText)
                .image(R.drawable.use_male_fem)
                .background(R.color.disclosure_background)
                .backgroundDark(R.color.disclosure_background_dark)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.pushNotificationsTitle)
                .description(R.string.pushNotificationsText)
                .image(R.drawable.cha_bubbles_two)
                .background(R.color.disclosure_background)
                .backgroundDark(R.color.disclosure_background_dark)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.voipPhoneTitle)
                .description(R.string.voipPhoneText)
                .image(R.drawable.tel_fixed_call)
                .background(R.color.disclosure_background)
                .backgroundDark(R.color.disclosure_background_dark)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.analyticsTitle)
                .description(R.string.analyticsText)
                .image(R.drawable.pre_pie_chart_3d)
                .background(R.color.disclosure_background)
                .backgroundDark(R.color.disclosure_background_dark)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.protectingDataTitle)
                .description(R.string.protectingDataOutro)
                .image(R.drawable.sec_padlock_key)
                .background(R.color.disclosure_background)
                .backgroundDark(R.color.disclosure_background_dark)
                .scrollable(false)
                .build());

        setButtonBackFunction(1);
        // The accept button starts hidden because ViewPager does not report the first page through
        // onPageSelected, so the listener below never sets the opening state.
        setButtonCtaVisible(false);
        setButtonCtaTintMode(2);
        setButtonCtaTintMode(1);
        setButtonCtaLabel(R.string.acceptButtonText);
        // Accepting is the only place this screen writes the disclosure flag; leaving any other
        // way records nothing.
        setButtonCtaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored as the string "True", the same form the other flags in
                // "loginDetails" are compared against; commit writes it synchronously before
                // finish closes the screen.
                getSharedPreferences("loginDetails", MODE_PRIVATE).edit().putString("dataDisclosureAccepted", "True").commit();
                finish();
            }
        });

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the last slide shows the accept button
                if(position==7){
                    setButtonNextVisible(false);
                    setButtonCtaVisible(true);
                }else{
                    // Moving back from the last slide hides accept again and brings back next.
                    setButtonNextVisible(true);
                    setButtonCtaVisible(false);
                }
            }

            // The other two callbacks are required by the interface and do nothing here.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }
}
