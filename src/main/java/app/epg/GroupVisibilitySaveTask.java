package app.epg;

import android.content.Intent;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import e2.b_2;

/**
 * Stores one group's visibility choice, stamped with the fragment's lastChangeTime, then announces
 * the change.
 */
public final class GroupVisibilitySaveTask implements Runnable {
    public final GroupVisibilityListFragment fragment;
    public final boolean visible;
    public final long groupId;

    public GroupVisibilitySaveTask(GroupVisibilityListFragment fragment, long groupId, boolean visible) {
        this.fragment = fragment;
        this.groupId = groupId;
        this.visible = visible;
    }

    @Override
    public final void run() {
        long groupId = this.groupId;
        boolean visible = this.visible;
        GroupVisibilityListFragment fragment = this.fragment;
        try {
            fragment.groupVisibilityDao.insert(new GroupVisibilityEntity(fragment.lastChangeTime, groupId, visible));
            // Reached only when the insert did not throw, so listeners never hear of a change that
            // was not stored.
            b_2.a(fragment.requireContext()).c(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
        } catch (Exception exc) {
            // A detached fragment has no activity, so the failure is then dropped without any
            // message.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new GroupVisibilityRunnable(fragment, 6));
            }
        }
    }
}
