// Stand-in for material-intro's IntroActivity: shows slides one at a time with Back/Next/CTA buttons.
package com.heinrichreimersoftware.materialintro.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends plain Activity, whereas material-intro's IntroActivity extends AppCompatActivity.
 */
public class IntroActivity extends Activity {
    private final List<Slide> slides = new ArrayList<>();
    private final List<ViewPager.OnPageChangeListener> pageListeners = new ArrayList<>();

    private boolean fullscreen;
    private int buttonBackFunction;
    private int buttonCtaTintMode;
    private boolean ctaVisible;
    private boolean nextVisible = true;
    private int ctaLabel;
    private View.OnClickListener ctaClickListener;
    private int position;

    private LinearLayout slideArea;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private LinearLayout buttonRow;
    private Button backButton;
    private Button nextButton;
    private Button ctaButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFullscreen();

        // Slides change only through the Back and Next buttons; there is no swiping pager as in
        // material-intro.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        slideArea = new LinearLayout(this);
        slideArea.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        descriptionView = new TextView(this);
        imageView = new ImageView(this);
        slideArea.addView(titleView);
        slideArea.addView(descriptionView);
        slideArea.addView(imageView);
        root.addView(slideArea, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        backButton = new Button(this);
        backButton.setText("Back");
        backButton.setOnClickListener(v -> goTo(position - 1));
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(v -> goTo(position + 1));
        ctaButton = new Button(this);
        ctaButton.setOnClickListener(v -> {
            if (ctaClickListener != null) {
                ctaClickListener.onClick(v);
            }
        });
        buttonRow.addView(backButton);
        buttonRow.addView(nextButton);
        buttonRow.addView(ctaButton);
        root.addView(buttonRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        showSlide();
        updateButtons();
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (slideArea != null) {
            applyFullscreen();
        }
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
        if (slides.size() == 1) {
            position = 0;
            showSlide();
        }
        updateButtons();
    }

    public void setButtonBackFunction(int function) {
        // Stored but never read, so Back keeps stepping back; in material-intro this setting can
        // make the button skip instead.
        buttonBackFunction = function;
    }

    public void setButtonCtaVisible(boolean visible) {
        ctaVisible = visible;
        updateButtons();
    }

    public void setButtonCtaTintMode(int tintMode) {
        // Stored but never read; material-intro uses this to tint the CTA button.
        buttonCtaTintMode = tintMode;
    }

    public void setButtonCtaLabel(int resId) {
        ctaLabel = resId;
        updateButtons();
    }

    public void setButtonCtaClickListener(View.OnClickListener listener) {
        ctaClickListener = listener;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    public void setButtonNextVisible(boolean visible) {
        nextVisible = visible;
        updateButtons();
    }

    private void goTo(int newPosition) {
        if (newPosition < 0 || newPosition >= slides.size() || newPosition == position) {
            return;
        }
        position = newPosition;
        showSlide();
        updateButtons();
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageListeners)) {
            // Listeners hear only onPageSelected, never the onPageScrolled or
            // onPageScrollStateChanged calls a ViewPager also makes.
            listener.onPageSelected(newPosition);
        }
    }

    private void showSlide() {
        if (slideArea == null || slides.isEmpty()) {
            return;
        }
        Slide slide = slides.get(position);
        titleView.setText(slide.getTitleRes() != 0 ? getString(slide.getTitleRes()) : "");
        descriptionView.setText(
                slide.getDescriptionRes() != 0 ? getString(slide.getDescriptionRes()) : "");
        imageView.setImageResource(slide.getImageRes());
        if (slide.getBackgroundRes() != 0) {
            slideArea.setBackgroundColor(getColor(slide.getBackgroundRes()));
        }
        if (slide.getBackgroundDarkRes() != 0) {
            buttonRow.setBackgroundColor(getColor(slide.getBackgroundDarkRes()));
        }
    }

    private void updateButtons() {
        if (slideArea == null) {
            return;
        }
        backButton.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(nextVisible ? View.VISIBLE : View.GONE);
        ctaButton.setVisibility(ctaVisible ? View.VISIBLE : View.GONE);
        ctaButton.setText(ctaLabel != 0 ? getString(ctaLabel) : "");
    }

    private void applyFullscreen() {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
