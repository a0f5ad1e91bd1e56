package androidx.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

/**
 * Page change handling of a screen's pager, chosen by kind. Kind 2: the playlist
 * loading screen relabels its load button for the new tab. Kind 3: the trial presentation
 * follows the page with its indicators and its next button.
 */
public final class ScreenPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final Object screen;
    public final int kind;

    public ScreenPageChangeCallback(Object owner, int kind) {
        this.screen = owner;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        if (kind == 2) {
            ((M3ULoadingActivity) screen).updateLoadButtonLabel(position);
            return;
        }
        PremiumTrialPresentationActivity activity = (PremiumTrialPresentationActivity) screen;
        activity.currentPage = position;
        activity.updateIndicators();
        activity.updateNextButton();
    }
}
