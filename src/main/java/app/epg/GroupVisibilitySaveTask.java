/*
 * Stores one group's visibility choice, stamped with the fragment's lastChangeTime, through the
 * fragment's DAO. It then sends a local broadcast so that in-process receivers registered for that
 * action learn of the change, and any failure is reported by posting a follow-up task to the UI
 * thread.
 */
package app.epg;

import android.content.Intent;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
            fragment.groupVisibilityDao.saveVisibility(new GroupVisibilityEntity(fragment.lastChangeTime, groupId, visible));
            // requireContext throws IllegalStateException if the fragment has detached, and the
            // catch below takes that case too.
            LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
        } catch (Exception exc) {
            // With no activity there is no UI thread to post to, so the failure is dropped.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new GroupVisibilityRunnable(fragment, 6));
            }
        }
    }
}
