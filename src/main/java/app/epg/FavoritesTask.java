/*
 * Runnable with two jobs, chosen by the type that each constructor fixes; payload, target, count
 * and timestamp mean different things for each job. Type 0 finishes showing a favourites list on a
 * ChannelFavoritesManager: it hides the loader, switches between the empty message and the list,
 * gives the items to the adapter, moves focus, then queues a detailed refresh of a copy on
 * refreshScheduler. Type 1 writes a new custom name for a group to the database and reports the
 * outcome on the UI thread through FragmentUpdateTask.
 */
package app.epg;

import com.albevo.wave_iptv.entity.GroupEntity;

import android.util.Log;

import com.albevo.wave_iptv.GroupListFragment;

import java.io.Serializable;
import java.util.ArrayList;

public final class FavoritesTask implements Runnable {

    /**
     * 0 selects the favourites job; the switch treats every other value as the group rename.
     */
    public final int type;
    public final Serializable payload;
    public final Object target;
    /**
     * For type 0, the position to focus; for type 1, the list position passed on to
     * FragmentUpdateTask.
     */
    public final int count;
    /**
     * For type 0, the load's start time used in the total-duration log; for type 1, the id of the
     * group to rename.
     */
    public final long timestamp;

    public FavoritesTask(ChannelFavoritesManager channelFavoritesManager, ArrayList arrayList, int n,
            long l) {
        this.type = 0;
        this.target = channelFavoritesManager;
        this.payload = arrayList;
        this.count = n;
        this.timestamp = l;
    }
	   /**
	    * Rename constructor: the new name travels in payload and the group id in timestamp.
	    */
	   public FavoritesTask(GroupListFragment target, long timestamp, String baseUrl, int position) {
	       this.type = 1;
	       this.target = target;
	       this.timestamp = timestamp;
	       this.payload = baseUrl; // on stocke la string ici
	       this.count = position;
	   }

    @Override
    public final void run() {
        long currentTimeMillis;
        switch (this.type) {
            case 0:
                ChannelFavoritesManager channelFavoritesManager = (ChannelFavoritesManager) this.target;
                ArrayList arrayList = (ArrayList) this.payload;
                int n = this.count;
                long l = this.timestamp;
                currentTimeMillis = System.currentTimeMillis();
                // All UI work is skipped once the activity is finishing or destroyed, so a late
                // task does not touch dead views.
                if (!channelFavoritesManager.activity.isFinishing() && !channelFavoritesManager.activity.isDestroyed()) {
                    if (channelFavoritesManager.loadingIndicator != null) {
                        // 8 is View.GONE and 0 is View.VISIBLE.
                        channelFavoritesManager.loadingIndicator.setVisibility(8);
                    }
                    if (arrayList.isEmpty()) {
                        if (channelFavoritesManager.emptyMessage != null) {
                            channelFavoritesManager.emptyMessage.setVisibility(0);
                        }
                        channelFavoritesManager.recyclerView.setVisibility(8);
                        // With no favourites, an open panel is closed.
                        if (channelFavoritesManager.visible) {
                            channelFavoritesManager.hidePanel();
                        }
                    } else {
                        if (channelFavoritesManager.emptyMessage != null) {
                            channelFavoritesManager.emptyMessage.setVisibility(8);
                        }
                        channelFavoritesManager.recyclerView.setVisibility(0);
                    }
                    // Items are set even when the list is empty, so the adapter drops the earlier
                    // list.
                    channelFavoritesManager.adapter.setItems(arrayList);
                    channelFavoritesManager.hasItems = true;
                    Log.d("ChannelFavManager", "[PERF] Phase 1 UI: Affichage initial favoris (placeholders): " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                    // Focus moves to item n 100 ms later, posted on the RecyclerView after the new
                    // items are set; with an empty list the visible empty message takes focus
                    // instead.
                    if (channelFavoritesManager.recyclerView.getVisibility() == 0 && channelFavoritesManager.adapter.getItemCount() > 0) {
                        channelFavoritesManager.recyclerView.postDelayed(new DelayedFocusRunnable(channelFavoritesManager, n, 0), 100L);
                    } else if (arrayList.isEmpty() && channelFavoritesManager.emptyMessage != null && channelFavoritesManager.emptyMessage.getVisibility() == 0) {
                        channelFavoritesManager.emptyMessage.requestFocus();
                    }
                    if (!arrayList.isEmpty()) {
                        long currentTimeMillis2 = System.currentTimeMillis();
                        // The refresh gets its own copy, so later changes to arrayList do not
                        // reach it.
                        ArrayList arrayList2 = new ArrayList(arrayList);
                        channelFavoritesManager.refreshScheduler.execute(new PlaylistUpdateTask(channelFavoritesManager, arrayList2, 1));
                        Log.d("ChannelFavManager", "[PERF] Phase 2: Lancement chargement EPG détaillé (appel): " + (System.currentTimeMillis() - currentTimeMillis2) + "ms");
                    }
                    Log.d("ChannelFavManager", "[PERF] TOTAL loadFavoritesData (jusqu'au lancement EPG): " + (System.currentTimeMillis() - l) + "ms");
                    return;
                }
                return;
            default:
                long currentTimeMillis3 = this.timestamp;
                String aSERVER_BASE_URL = (String) this.payload;
                final GroupListFragment fragment = (GroupListFragment) this.target;
                boolean success = false;

                try {
                    // The group's custom name is its shown name; GroupDao writes the whole row.
                    GroupEntity renamed = fragment.database.getGroupDao().getGroupById(currentTimeMillis3);
                    if (renamed != null) {
                        renamed.customName = aSERVER_BASE_URL;
                        fragment.database.getGroupDao().updateGroup(renamed);
                        success = true;
                    }
                } catch (Exception e) {
                    // A database exception counts as failure, just as a missing group does.
                    success = false;
                }

                // The fragment may have been detached while the database call ran; in that case no
                // result is posted.
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    final boolean finalSuccess = success;
                    fragment.getActivity().runOnUiThread(new FragmentUpdateTask(fragment, finalSuccess, this.count, aSERVER_BASE_URL));
                }
                return;
        }
    }
}
