package app.epg;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * ViewPager2 adapter with exactly one page.
 */
public final class M3uPagerAdapter extends FragmentStateAdapter {
    public final M3ULoadingActivity activity;
    public final Fragment[] fragments = new Fragment[1];

    public M3uPagerAdapter(M3ULoadingActivity activity, M3ULoadingActivity hostActivity) {
        super(hostActivity);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The page fragment is created once and reused after that. An existing idFragment is
        // adopted, so the activity and the pager always share one instance.
        if (fragments[0] == null) {
            fragments[0] = (activity.idFragment != null)
                    ? activity.idFragment
                    : new IdFragment();
            activity.idFragment = (IdFragment) fragments[0];
        }
        return fragments[0];
    }

}
