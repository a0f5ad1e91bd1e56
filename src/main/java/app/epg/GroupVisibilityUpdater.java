/*
 * Applies one visibility flag to a batch of groups and then reports back. Each entry becomes a
 * GroupVisibilityEntity built from the fragment's lastChangeTime, the entry's timestamp and the
 * flag. The whole list is written in one updateVisibilities call, and a local
 * ACTION_GROUP_VISIBILITY_CHANGED broadcast follows. The UI follow-up is then sent through the
 * activity's UI thread or the toggle button's post. If neither is available, refreshing is cleared
 * directly.
 */
package app.epg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;
import java.util.Iterator;

public final class GroupVisibilityUpdater implements Runnable {
    public final GroupVisibilityListFragment fragment;
    public final ArrayList entries;
    public final boolean visible;
    public final Context context;
    public final boolean refreshOnDone;

    public GroupVisibilityUpdater(GroupVisibilityListFragment groupVisibilityListFragment, ArrayList entries, boolean visible, Context context, boolean refreshOnDone) {
        this.fragment = groupVisibilityListFragment;
        this.entries = entries;
        this.visible = visible;
        this.context = context;
        this.refreshOnDone = refreshOnDone;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GroupVisibilityListFragment groupVisibilityListFragment = this.fragment;
        try {
            // Sized to the number of entries. An empty batch skips the DAO call but still sends
            // the broadcast.
            ArrayList arrayList = new ArrayList(this.entries.size());
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                PendingRequest request = (PendingRequest) it.next();
                arrayList.add(new GroupVisibilityEntity(groupVisibilityListFragment.lastChangeTime, request.timestamp, this.visible));
            }
            if (!arrayList.isEmpty()) {
                groupVisibilityListFragment.groupVisibilityDao.updateVisibilities(arrayList);
            }
            // Sent on the application context, so it does not depend on the fragment still being
            // attached.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.context.getApplicationContext()).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
            // A detached fragment has no usable activity, so the button's post is tried next. With
            // no button either, refreshing is reset here.
            if (groupVisibilityListFragment.isAdded() && groupVisibilityListFragment.getActivity() != null) {
                groupVisibilityListFragment.getActivity().runOnUiThread(new com.google.firebase.database.connection.GroupVisibilityUiRunnable(groupVisibilityListFragment, this.visible, this.refreshOnDone, 1));
            } else {
                View view = groupVisibilityListFragment.toggleAllButton;
                if (view != null) {
                    view.post(new GroupVisibilityTask(groupVisibilityListFragment, this.refreshOnDone, 0));
                } else {
                    groupVisibilityListFragment.refreshing = false;
                }
            }
        } catch (Exception e) {
            Log.e("GroupVisibilityListFrag", "Erreur lors du changement global de visibilité", e);
            if (groupVisibilityListFragment.getActivity() != null) {
                groupVisibilityListFragment.getActivity().runOnUiThread(new GroupVisibilityTask(groupVisibilityListFragment, this.refreshOnDone, 1));
                return;
            }
            View view2 = groupVisibilityListFragment.toggleAllButton;
            if (view2 != null) {
                view2.post(new GroupVisibilityTask(groupVisibilityListFragment, this.refreshOnDone, 1));
            } else {
                groupVisibilityListFragment.refreshing = false;
            }
        }
    }
}
