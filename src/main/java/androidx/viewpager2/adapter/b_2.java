package androidx.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

/**
 * Page change handling of a screen's pager, chosen by kind; b is the screen. Kind 2: the playlist
 * loading screen relabels its load button for the new tab. Kind 3: the trial presentation
 * follows the page with its indicators and its next button.
 */
public final class b_2 extends ViewPager2.OnPageChangeCallback {
    public final Object b;
    public final int kind;

    public b_2(Object owner, int kind) {
        this.b = owner;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        if (kind == 2) {
            ((M3ULoadingActivity) b).updateLoadButtonLabel(position);
            return;
        }
        PremiumTrialPresentationActivity activity = (PremiumTrialPresentationActivity) b;
        activity.currentPage = position;
        activity.updateIndicators();
        activity.updateNextButton();
    }
}
