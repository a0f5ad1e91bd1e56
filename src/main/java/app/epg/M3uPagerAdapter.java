package app.epg;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * ViewPager2 adapter of the three pages the activity creates: 0 QR code, 1 ID, 2 direct URL.
 */
public final class M3uPagerAdapter extends FragmentStateAdapter {
    public final M3ULoadingActivity activity;
    public final Fragment[] fragments = new Fragment[3];

    public M3uPagerAdapter(M3ULoadingActivity activity, M3ULoadingActivity hostActivity) {
        super(hostActivity);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each page is the activity's own fragment, so the activity and the pager share one
        // instance.
        if (fragments[position] == null) {
            fragments[position] = position == 0 ? activity.qrFragment
                    : position == 1 ? activity.idFragment : activity.directUrlFragment;
        }
        return fragments[position];
    }

}
