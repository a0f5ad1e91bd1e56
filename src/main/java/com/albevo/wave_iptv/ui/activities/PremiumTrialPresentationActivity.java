/*
 * Presents premium trial features as three slides in a ViewPager2, with Next and Cancel buttons
 * and three progress dots. onCreate wires the view model's LiveData, the pager, the page callback,
 * the buttons and the pager key handling to helper objects built from this activity and an integer
 * code; the public fields are what those helpers can reach. currentPage is the shared state:
 * updateIndicators and updateNextButton both read it, so both must run again after it changes. The
 * back key closes the screen.
 */
package com.albevo.wave_iptv.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager2.adapter.ScreenPageChangeCallback;
import androidx.viewpager2.widget.ViewPager2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;

import app.epg.ViewKeyRouter;
import androidx.lifecycle.ViewModelProvider;

import app.onboarding.DeferredRunnable;

import app.customgroups.TrialResultObserver;
import app.customgroups.TrialButtonClickListener;
import app.customgroups.TrialPagerAdapter;

/**
 * Activity for presenting premium features during trial period
 * Swipeable presentation with 3 slides
 */
public class PremiumTrialPresentationActivity extends BaseActivity {

    public ViewPager2 pager;
    public Button nextButton;
    public Button cancelButton;

    // Progress indicators
    public View firstIndicator;
    public View secondIndicator;
    public View thirdIndicator;

    public PremiumTrialViewModel viewModel;
    /**
     * Expected range is 0–2, one per slide; using INITIAL_STEP before its declaration compiles
     * because it is a static constant.
     */
    public int currentPage = INITIAL_STEP;

    public static final int INITIAL_STEP = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_trial_presentation);

        // Initialize views
        pager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.btnNext);
        cancelButton = findViewById(R.id.btnCancel);

        firstIndicator = findViewById(R.id.indicator1);
        secondIndicator = findViewById(R.id.indicator2);
        thirdIndicator = findViewById(R.id.indicator3);

        // Setup ViewModel
        viewModel = (PremiumTrialViewModel) new ViewModelProvider(this).get(PremiumTrialViewModel.class);

        // Observe view model state
        viewModel.trialStatusView.observe(this, new TrialResultObserver(this, 0));
        viewModel.purchaseStatusView.observe(this, new TrialResultObserver(this, 1));


        // Setup ViewPager2
        TrialPagerAdapter adapter = new TrialPagerAdapter(this);
        pager.setAdapter(adapter);
        // With three slides, a limit of 3 keeps every page created, so swiping never rebuilds a
        // slide.
        pager.setOffscreenPageLimit(3);

        // Page change listener
        pager.registerOnPageChangeCallback(new ScreenPageChangeCallback(this, 3));

        // Button click listeners
        nextButton.setOnClickListener(new TrialButtonClickListener(this, 0));
        cancelButton.setOnClickListener(new TrialButtonClickListener(this, 1));

        // Key listener for ViewPager2 to handle navigation keys at the view level
        pager.setOnKeyListener(new ViewKeyRouter(this, 20));

        // Initialize UI
        updateIndicators();
        updateNextButton();
    }

    /**
     * Closes the presentation when the back key is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back event; every other key falls through to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void updateNextButton() {
        // Index 2 is the third and last slide, so the button reads as the start action there and
        // as Next on pages 0 and 1.
        if (currentPage == 2) { // Last page
            nextButton.setText(getString(R.string.trial_start_button));
        } else {
            nextButton.setText(getString(R.string.trial_next_button));
        }

        // post runs the runnable on the UI thread after the current message, so it sees the new
        // button text.
        nextButton.post(new DeferredRunnable(this, 3));

    }


    /**
     * Updates the progress indicators based on current page
     */
    public void updateIndicators() {
        // Reset all to inactive
        firstIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        secondIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        thirdIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);

        // Set current page indicator as active
        switch (currentPage) {
            case 0:
                firstIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
            case 1:
                secondIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
            case 2:
                thirdIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
        }
    }
}
