/*
 * Runnable for the films screen whose mode picks one of three group-selection steps. Mode 0 moves
 * the highlighted group in the integrated menu adapter and redraws the affected rows. Mode 1 loads
 * a group's content or, when there is no group, shows the empty message. Any other mode cancels a
 * pending hide and reloads the group only when its key differs from the activity's current cache
 * key. It then hides the detail panel with a follow-up task.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupSelectionTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final GroupEntity group;

    public GroupSelectionTask(FilmsActivity activity, GroupEntity group, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.group = group;
    }

    public void run() {
        GroupEntity groupEntity = this.group;
        FilmsActivity filmsActivity = this.activity;
        switch (this.mode) {
            case 0:
                FilmsGroupsAdapter groupsAdapter = filmsActivity.integratedMenuAdapter;
                Long groupId = groupEntity.getId();
                // An id missing from the adapter's current list is only logged; an id equal to the
                // current selection changes nothing.
                if (groupsAdapter.indexOfGroupId(groupId) != -1) {
                    if (!groupId.equals(groupsAdapter.selectedGroupId)) {
                        // Positions are looked up before selectedGroupId changes. Either can be
                        // null when absent, and that row is then not notified.
                        Integer old = groupsAdapter.findPositionOf(groupsAdapter.selectedGroupId);
                        Integer newPos = groupsAdapter.findPositionOf(groupId);
                        groupsAdapter.selectedGroupId = groupId;
                        if (old != null) {
                            groupsAdapter.notifyItemChanged(old);
                        }
                        if (newPos != null) {
                            groupsAdapter.notifyItemChanged(newPos);
                        }
                        Log.d("FilmsGroupsAdapter", "Groupe sélectionné mis à jour programmatiquement: " + groupId);
                    }
                } else {
                    Log.w("FilmsGroupsAdapter", "setSelectedGroupById: Groupe avec ID " + groupId + " non trouvé dans la liste actuelle.");
                }
                break;
            case 1:
                if (groupEntity != null) {
                    String contentType = FilmsActivity.toContentType(groupEntity.getType());
                    // The custom name takes precedence over the original name as the title.
                    filmsActivity.selectGroup(groupEntity.getId(), groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName(), contentType);
                } else {
                    // With no group, the empty-state text replaces the list.
                    filmsActivity.emptyMessage.setText(filmsActivity.getString(R.string.text_aucun_contenu_films_séries_disponible_pour_cette_p));
                    filmsActivity.emptyMessage.setVisibility(View.VISIBLE);
                    filmsActivity.recyclerView.setVisibility(View.GONE);
                }
                break;
            default:
                // The pending hide callback is removed so it can't fire during this selection.
                ActivityTask activityTask = filmsActivity.pendingHideTask;
                if (activityTask != null) {
                    filmsActivity.mainHandler.removeCallbacks(activityTask);
                }

                String displayName = this.group.getCustomName() != null ? this.group.getCustomName() : this.group.getOriginalName();
                // Unlike mode 1, this mode maps only "VOD" to films and every other type to
                // series. It dereferences the group without a null check, so it needs a non-null
                // group.
                String contentTypeLabel = this.group.getType().equals("VOD") ? "films" : "series";

                String groupKey = filmsActivity.buildGroupKey(
                        this.group.getId(),
                        displayName,
                        contentTypeLabel
                );

                String currentKey = filmsActivity.currentCacheKey;

                // The same key is skipped, so reopening the current group doesn't reload it.
                if (!groupKey.equals(currentKey)) {
                    // Animation is off only for this selectGroup call and is set back to true
                    // afterwards, whatever its earlier value.
                    filmsActivity.animateLayout = false;
                    filmsActivity.selectGroup(
                            this.group.getId(),
                            displayName,
                            contentTypeLabel
                    );
                    filmsActivity.animateLayout = true;
                }

                // Runs in every case, with FilmsLoadErrorTask mode 9 passed to
                // hideDetailPanelThen.
                filmsActivity.hideDetailPanelThen(new FilmsLoadErrorTask(filmsActivity, 9));
                break;
        }
    }
}
