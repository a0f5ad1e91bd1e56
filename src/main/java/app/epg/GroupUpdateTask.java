/*
 * Applies a finished group load to the TV player activity: it hides the buffering spinner, gives
 * the new group list to the repository and restores the chosen group. It then queues a scroll to
 * that group and loads its channels, or clears the channel UI when no usable group is known. All
 * mutable state lives on the activity. The task only carries the load result, where -1L and
 * Long.MIN_VALUE act as "no id".
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;

/**
 * GroupUpdateTask - Met à jour les groupes sur le main thread, restaure la sélection
 * et charge les chaînes du groupe ciblé.
 */
public final class GroupUpdateTask implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final ArrayList items;
    public final long targetGroupId;
    public final int targetIndex;
    public final GroupEntity targetGroup;
    public final AppDatabase db;

    public GroupUpdateTask(VideoPlayerActivity_TV activity,
                                ArrayList groups,
                                long targetGroupId,
                                int targetIndex,
                                GroupEntity targetGroup,
                                AppDatabase db) {
        this.activity = activity;
        this.items = groups;
        this.targetGroupId = targetGroupId;
        this.targetIndex = targetIndex;
        this.targetGroup = targetGroup;
        this.db = db;
    }

    @Override
    public void run() {
        // Masquer le spinner
        if (activity.bufferProgressBar != null) {
            activity.bufferProgressBar.setVisibility(View.GONE);
        }

        // Mettre à jour les groupes et restaurer la position
        if (activity.groupRepository != null) {
            activity.groupRepository.submitList(items);

            // Restaurer la position du groupe sélectionné
            if (targetGroupId != -1L) {
                activity.groupRepository.selectGroupById(targetGroupId);
            } else {
                activity.groupRepository.setSelectedPosition(targetIndex);
            }

            // Long.MIN_VALUE is never copied into the adapter's selectedGroupId, while -1L does
            // pass this check.
            if (activity.categoryAdapter2 != null && targetGroupId != Long.MIN_VALUE) {
                activity.categoryAdapter2.selectedGroupId = targetGroupId;
            }

            // When the screen was opened from favorites, -999L replaces the selection just made in
            // both the repository and the adapter. Any exception here is swallowed, so the scroll
            // and channel loading below still run.
            try {
                if (activity.isFromFavorites) {
                    activity.groupRepository.selectGroupById(-999L);
                    if (activity.categoryAdapter2 != null) activity.categoryAdapter2.selectedGroupId = -999L;
                }
            } catch (Exception ignored) {}

            // The scroll is posted to the view's queue, so it runs after this task returns rather
            // than inside it. An index of -1 skips it.
            if (targetIndex != -1 && activity.categoryRecyclerView != null) {
                activity.categoryRecyclerView.post(new ScrollFocusTask(activity, targetIndex, 3));
            }

            // Nom du groupe sélectionné (valeur non utilisée)
            if (targetGroup != null) {
                String originalName = targetGroup.getCustomName() != null ? targetGroup.getCustomName() : targetGroup.getOriginalName();
            }
        }

        

        // Charger les chaînes
        if (targetGroup != null) {
            // Channel loading prefers the group object's own id. targetGroupId is used only when
            // no group object was given and the id is neither -1L nor Long.MIN_VALUE.
            activity.loadInitialChannels(db, targetGroup.getId());
        } else if (targetGroupId != -1L && targetGroupId != Long.MIN_VALUE) {
            activity.loadInitialChannels(db, targetGroupId);
        } else {
            // Aucun groupe : masquer les spinners et vider l'UI
            if (activity.bufferProgressBar2 != null) activity.bufferProgressBar2.setVisibility(View.GONE);
            // With no group to load, both spinners are hidden, both adapters receive a null list
            // and the favorite ids are emptied, so no stale channel rows stay clickable.
            if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);

            // Clear channels to avoid phantom presses
            if (activity.categoryAdapter2 != null) activity.categoryAdapter2.submitList(null);
            activity.favoriteChannelIds.clear();
            if (activity.epgAdapter != null) activity.epgAdapter.submitList(null);

            // Reset selection and focus
            activity.selectedGroupIndex = 0;
            // The selected index is reset to 0, and focus goes back to the group list so that it
            // is not left on a cleared channel list.
            if (activity.categoryRecyclerView != null) activity.categoryRecyclerView.requestFocus();
        }
    }
}
