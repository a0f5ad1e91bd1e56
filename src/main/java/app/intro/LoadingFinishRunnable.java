/*
 * Prepares the loading modal once the categories are known. It hands the modal to two UI-thread
 * updaters, then marks categories complete and starts a zero-progress line for each content type
 * that is present. The flags and totals come from the constructor, so a type whose flag is false
 * gets no progress line.
 */
package app.intro;

import android.widget.FrameLayout;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.epg.SwitchRunnable;

import java.util.HashMap;

/**
 * Mise à jour de la progression
 */
public final class LoadingFinishRunnable implements Runnable {
    public final LoadM3UTask controller;
    public final boolean hasFilms;
    public final boolean hasSeries;
    public final boolean hasLive;
    public final HashMap categories;
    public final int filmTotal;
    public final int seriesTotal;
    public final int liveTotal;

    public LoadingFinishRunnable(LoadM3UTask controller, boolean hasFilms, boolean hasSeries, boolean hasLive, HashMap categories, int filmTotal, int seriesTotal, int liveTotal) {
        this.controller = controller;
        this.hasFilms = hasFilms;
        this.hasSeries = hasSeries;
        this.hasLive = hasLive;
        this.categories = categories;
        this.filmTotal = filmTotal;
        this.seriesTotal = seriesTotal;
        this.liveTotal = liveTotal;
    }

    @Override
    public final void run() {
        LoadM3UTask task = this.controller;
        FrameLayout loadingModal = (FrameLayout) task.activity.findViewById(R.id.loadingModal);
        // Visibility 0 is View.VISIBLE; a missing or hidden modal is left alone.
        if (loadingModal != null && loadingModal.getVisibility() == 0) {
            task.activity.runOnUiThread(new SwitchRunnable(loadingModal, 28));
        }

        AppIntroActivity activity = this.controller.activity;
        FrameLayout loadingModal2 = (FrameLayout) activity.findViewById(R.id.loadingModal);
        if (loadingModal2 != null && loadingModal2.getVisibility() == 0) {
            // The three content flags are handed to the label updater together with the modal.
            this.controller.activity.runOnUiThread(new LabelVisibilityUpdater(loadingModal2, this.hasFilms, this.hasSeries, this.hasLive)
            );
        }

        // Categories are reported as their size out of their size with the done flag set, for
        // example 12 of 12, so that line shows as finished.
        AppIntroActivity.updateLoadingProgress(this.controller.activity, "categories", this.categories.size(), this.categories.size(), true);
        if (this.hasFilms) {
            // Each present type starts at 0 of its total with the done flag false.
            AppIntroActivity.updateLoadingProgress(this.controller.activity, "films", 0, this.filmTotal, false);
        }
        if (this.hasSeries) {
            AppIntroActivity.updateLoadingProgress(this.controller.activity, "series", 0, this.seriesTotal, false);
        }
        if (this.hasLive) {
            AppIntroActivity.updateLoadingProgress(this.controller.activity, "live", 0, this.liveTotal, false);
        }

    }
}
