/*
 * Inflates the welcome slide, fills its images and texts from fixed resources, makes every one of
 * them non-focusable, and plays staggered entrance animations so the elements appear one after
 * another. Logo, visual, advantages and disclaimer are null-checked, while title and description
 * are used directly, so the layout must contain those two. onViewCreated runs after onCreateView
 * returns, applies the same text start offsets again and schedules a deferred action on the root
 * view.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.haxapps.waveiptv.R;

import app.onboarding.DeferredRunnable;

/**
 * Welcome slide of onboarding
 * Displays logo, title, description and visual content
 * Modern entrance animation effects
 */
public class WelcomeSlideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_welcome_slide, container, false);

        // Only four of these lookups are null-checked below; a layout without welcome_title or
        // welcome_description fails with a NullPointerException at the first setText.
        ImageView logoView = view.findViewById(R.id.welcome_logo);
        ImageView visualView = view.findViewById(R.id.welcome_visual);
        TextView titleView = view.findViewById(R.id.welcome_title);
        TextView descriptionView = view.findViewById(R.id.welcome_description);
        TextView advantagesView = view.findViewById(R.id.welcome_advantages);
        TextView disclaimerView = view.findViewById(R.id.welcome_disclaimer);

        // Set content
        if (logoView != null) {
            logoView.setImageResource(R.drawable.logo_1024_wo_background);
            // Clearing focusability in both key and touch mode means none of these views can take
            // focus, so the slide content never holds it.
            logoView.setFocusable(false);
            logoView.setFocusableInTouchMode(false);
        }

        if (visualView != null) {
            visualView.setImageResource(R.drawable.presa);
            visualView.setFocusable(false);
            visualView.setFocusableInTouchMode(false);
        }

        titleView.setText(R.string.onboarding_welcome_title);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);

        descriptionView.setText(R.string.onboarding_welcome_description);
        descriptionView.setFocusable(false);
        descriptionView.setFocusableInTouchMode(false);

        if (advantagesView != null) {
            advantagesView.setText(R.string.onboarding_welcome_advantages);
            advantagesView.setFocusable(false);
            advantagesView.setFocusableInTouchMode(false);
        }

        if (disclaimerView != null) {
            disclaimerView.setText(R.string.onboarding_welcome_disclaimer);
            disclaimerView.setFocusable(false);
            disclaimerView.setFocusableInTouchMode(false);
        }

        // Entrance animations
        if (logoView != null) {
            // Alpha is forced to 0 before animating so the fade starts from invisible; without it
            // the view would already be opaque and the 800 ms fade, starting 200 ms in, would show
            // nothing.
            logoView.setAlpha(0f);
            logoView.animate()
                .alpha(1f)
                .setDuration(800)
                .setStartDelay(200)
                .start();
        }

        if (visualView != null) {
            visualView.setAlpha(0f);
            // The visual starts 10% enlarged and settles to normal size while fading in, from 400
            // ms to 1400 ms.
            visualView.setScaleX(1.1f);
            visualView.setScaleY(1.1f);
            visualView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(1000)
                .setStartDelay(400)
                .start();
        }

        // Each text view starts 30 px lower and slides up as it fades in, every 200 ms after the
        // last: title 800–1400 ms, description 1000–1600 ms, advantages 1200–1800 ms.
        titleView.setAlpha(0f);
        titleView.setTranslationY(30f);
        titleView.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(600)
            .setStartDelay(800)
            .start();

        descriptionView.setAlpha(0f);
        descriptionView.setTranslationY(30f);
        descriptionView.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(600)
            .setStartDelay(1000)
            .start();

        if (advantagesView != null) {
            advantagesView.setAlpha(0f);
            advantagesView.setTranslationY(30f);
            advantagesView.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(600)
                .setStartDelay(1200)
                .start();
        }

        if (disclaimerView != null) {
            disclaimerView.setAlpha(0f);
            // The disclaimer uses a smaller 20 px offset and runs from 1400 ms to 2000 ms, the
            // last animation to finish.
            disclaimerView.setTranslationY(20f);
            disclaimerView.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(600)
                .setStartDelay(1400)
                .start();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleView = view.findViewById(R.id.welcome_title);
        TextView descriptionView = view.findViewById(R.id.welcome_description);
        TextView advantagesView = view.findViewById(R.id.welcome_advantages);
        TextView disclaimerView = view.findViewById(R.id.welcome_disclaimer);

        // Keep the start offsets of the text entrance animations
        if (titleView != null) {
            // These values match the start offsets set in onCreateView, so the slide-up distances
            // stay the same.
            titleView.setTranslationY(30f);
        }
        if (descriptionView != null) {
            descriptionView.setTranslationY(30f);
        }
        if (advantagesView != null) {
            advantagesView.setTranslationY(30f);
        }
        if (disclaimerView != null) {
            disclaimerView.setTranslationY(20f);
        }

        // Deferred action once the entrance animations have played
        view.postDelayed(new DeferredRunnable(this, 0), 1500);

    }
}
