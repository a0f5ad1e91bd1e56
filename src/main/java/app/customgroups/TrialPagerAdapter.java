/*
 * Supplies the three pages of the trial presentation pager, creating a new feature fragment each
 * time a position is requested.
 */
package app.customgroups;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ui.fragments.TrialFeature1Fragment;
import com.albevo.wave_iptv.ui.fragments.TrialFeature2Fragment;
import com.albevo.wave_iptv.ui.fragments.TrialFeature3Fragment;

public final class TrialPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public TrialPagerAdapter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public final Fragment createFragment(int i) {
        // Positions 0, 1 and 2 map to the first, second and third feature fragments; any other
        // position falls back to the first.
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    return new TrialFeature1Fragment();
                }
                return new TrialFeature3Fragment();
            }
            return new TrialFeature2Fragment();
        }
        return new TrialFeature1Fragment();
    }

    @Override
    public final int getItemCount() {
        // Fixed at three, which matches the last page index of 2 that the trial button checks
        // before starting the trial.
        return 3;
    }
}
