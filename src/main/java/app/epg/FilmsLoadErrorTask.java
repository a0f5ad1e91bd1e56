/*
 * Runs one of many small jobs for FilmsActivity, selected by the mode passed to the constructor.
 * The jobs cover toasts for history, session and database errors, empty-state display, focus moves
 * within the lists and menu, drawer and filter actions, and group reloads. Each case returns as
 * soon as its own work is done, so one run performs exactly one job. Most cases touch views, which
 * Android requires on the UI thread. Modes 25 and 28 and the default case post their follow-up
 * work to the main thread themselves.
 */
package app.epg;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionManager2;
import app.util.FocusRunnable;
import app.util.ScrollFocusTask;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class FilmsLoadErrorTask implements Runnable {
    /**
     * Picks the case in run(). Values 0 to 28 each have their own case, and any other value
     * restores the group saved in currentCategory.
     */
    public final int mode;


    public final FilmsActivity activity;

    public FilmsLoadErrorTask(FilmsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
    case 0:
        // Toast duration 0 is Toast.LENGTH_SHORT; mode 11 passes 1, LENGTH_LONG, for the database
        // insertion error.
        Toast.makeText(this.activity, this.activity.getString(R.string.toast_history_deleted), 0).show();
        // After a history delete, the group count caches are cleared, and the history list is
        // rebuilt only when history is the category on screen.
        MediaGroupCountCache.invalidateCaches();
        this.activity.isCancelled = false;
        if (this.activity.currentCategory != null && this.activity.currentCategory.equals(this.activity.getString(R.string.text_historique_de_lecture))) {
            this.activity.showHistory();
        }
        this.activity.updateClearButton();
        return;
    case 1:
        Toast.makeText(this.activity, this.activity.getString(R.string.toast_error_deleting_history), 0).show();
        return;
    case 2:
        this.activity.emptyMessage.setText(this.activity.getString(R.string.btn_aucun_groupe_dans_cette_playlist));
        // Visibility 0 is View.VISIBLE and 8 is View.GONE, so the empty message takes the list's
        // place.
        this.activity.emptyMessage.setVisibility(0);
        this.activity.recyclerView.setVisibility(8);
        return;
    case 3:
        Toast.makeText(this.activity, this.activity.getString(R.string.text_erreur_session_utilisateur), 0).show();
        return;
    case 4:
        // Focus moves to adapter position 0 only if that item's view is laid out; otherwise focus
        // is left alone.
        View firstView = this.activity.recyclerView.getLayoutManager().findViewByPosition(0);
        if (firstView != null) {
            firstView.requestFocus();
        }
        return;
    case 5:
        Toast.makeText(this.activity, this.activity.getString(R.string.text_erreur_session_utilisateur), 0).show();
        return;
    case 6:
        // Acts only when the list does not already hold focus.
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully shown, and then
        // nothing is focused.
        if (this.activity.recyclerView != null && !this.activity.recyclerView.hasFocus()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.activity.recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisible != -1) {
                    View visibleView = layoutManager.findViewByPosition(firstVisible);
                    if (visibleView != null) {
                        visibleView.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        return;
    case 7:
        this.activity.focusContent();
        this.activity.isAnimating = false;
        this.activity.hasContentType = false;
        this.activity.logFocusState("onGroupSelected:postMenuFocus");
        return;
    case 8:
        // Unlike mode 4, this falls back to focusing the RecyclerView itself when position 0 has
        // no view.
        View firstViewRv = this.activity.recyclerView.getLayoutManager().findViewByPosition(0);
        if (firstViewRv != null) {
            firstViewRv.requestFocus();
        } else {
            this.activity.recyclerView.requestFocus();
        }
        this.activity.logFocusState("onGroupSelected:postRvFocus");
        return;
    case 9:
        this.activity.scheduleInitialFocus();
        return;
    case 10:
        Toast.makeText(this.activity, this.activity.getString(R.string.toast_group_locked_press_ok), 0).show();
        return;
    case 11:
        Toast.makeText(this.activity, this.activity.getString(R.string.error_insertion_base_donnees), 1).show();
        return;
    case 12:
        this.activity.drawerLayout.open();
        return;
    case 13:
        this.activity.showEmptyState("Erreur de session");
        Toast.makeText(this.activity, this.activity.getString(R.string.toast_session_invalide), 0).show();
        return;
    case 14:
        View menuIcon = this.activity.findStaticMenuIcon();
        if (menuIcon != null) {
            menuIcon.requestFocus();
            return;
        }
        return;
    case 15:
        try {
            // Loads film groups, then series groups, into groupsByType and then starts count
            // preloading. An exception stops the remaining steps silently, so the films entry may
            // be updated while the series entry is not.
            List<GroupEntity> filmGroups = this.activity.loadGroups(this.activity.database, "films");
            this.activity.groupsByType.put("films", filmGroups);
            this.activity.groupsByType.put("series", this.activity.loadGroups(this.activity.database, "series"));
            this.activity.preloadMediaGroupCountsIfNeeded();
            return;
        } catch (Exception e) {
            return;
        }
    case 16:
        // Closes the filter panel only when it is open.
        if (this.activity.filterOpen) {
            this.activity.setFilterVisible(false);
            return;
        }
        return;
    case 17:
        this.activity.restoreScrollPosition();
        return;
    case 18:
        this.activity.showFavorites();
        return;
    case 19:
        this.activity.showHistory();
        return;
    case 20:
        // Detail views are cleared before the grouped view is toggled.
        this.activity.clearDetailViews();
        this.activity.toggleGroupedView();
        return;
    case 21:
        this.activity.subscribeRecommendations();
        return;
    case 22:
        // Focuses the row at focusedIndex if its view holder exists, and otherwise the list as a
        // whole.
        RecyclerView.ViewHolder holder = this.activity.recyclerView.findViewHolderForAdapterPosition(this.activity.focusedIndex);
        if (holder != null && holder.itemView != null) {
            holder.itemView.requestFocus();
            return;
        } else {
            this.activity.recyclerView.requestFocus();
            return;
        }
    case 23:
        View firstViewMenu = this.activity.filmsMenuRecycler.getLayoutManager().findViewByPosition(0);
        if (firstViewMenu != null) {
            firstViewMenu.requestFocus();
            return;
        } else {
            this.activity.filmsMenuRecycler.requestFocus();
            return;
        }
    case 24:
        List<GroupEntity> allGroups = new ArrayList<>();
        if (this.activity.contentRecycler != null) {
            if (!allGroups.isEmpty()) {
                allGroups.sort(Comparator.comparingInt(new IntValueExtractor(2)));
                String groupType = "series".equalsIgnoreCase(this.activity.contentType) ? "SERIE" : "VOD";
                GroupAdapter groupAdapter = new GroupAdapter(this.activity, new ArrayList<>(allGroups), new FilmsActivityCallback(this.activity, 2), groupType);
                this.activity.contentRecycler.setAdapter(groupAdapter);
                int lastIndex = -1;
                if (this.activity.currentGroupOriginalName != null) {
                    int i = 0;
                    while (true) {
                        if (i < allGroups.size()) {
                            GroupEntity group = allGroups.get(i);
                            if (group == null || !this.activity.currentGroupOriginalName.equals(group.getCustomName() != null ? group.getCustomName() : group.getOriginalName())) {
                                i++;
                            } else {
                                lastIndex = i;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (lastIndex != -1) {
                    RecyclerView recyclerView = this.activity.contentRecycler;
                    recyclerView.post(new ScrollFocusTask(recyclerView, lastIndex, 2));
                    return;
                } else {
                    RecyclerView recyclerView2 = this.activity.contentRecycler;
                    recyclerView2.post(new FocusRunnable(recyclerView2, 5));
                    return;
                }
            }
            this.activity.contentRecycler.setAdapter(null);
            return;
        }
        return;
    case 25:
        try {
            // Loads groups for the current contentType and hands them to FilmsLoadTask5 with flag
            // 0 on the UI thread; a failure posts FilmsActivityTask with flag 7 instead.
            AppDatabase database = AppDatabase.getInstance(this.activity);
            "series".equalsIgnoreCase(this.activity.contentType);
            List<GroupEntity> groups = this.activity.loadGroups(database, this.activity.contentType);
            this.activity.runOnUiThread(new FilmsLoadTask5(this.activity, groups, 0));
            return;
        } catch (Exception e2) {
            this.activity.runOnUiThread(new FilmsActivityTask(this.activity, 7));
            return;
        }
    case 26:
        this.activity.refreshAdapters();
        return;
    case 27:
        this.activity.fadeOutTitles("series");
        return;
    case 28:
        // Clears the group count caches and the cancel flag, then leaves the rest to
        // FilmsActivityTask with flag 2 on the UI thread.
        MediaGroupCountCache.invalidateCaches();
        this.activity.isCancelled = false;
        this.activity.runOnUiThread(new FilmsActivityTask(this.activity, 2));
        return;
    default:
        try {
            AppDatabase database2 = AppDatabase.getInstance(this.activity);
            // Looks up the group named by currentCategory in the active playlist from
            // SessionManager2 and, if it is found, selects it through mainHandler with
            // GroupSelectionTask flag 0.
            long activePlaylistId = SessionManager2.getInstance(this.activity).getActivePlaylistId();
            GroupEntity saved = database2.getGroupDao().findByName(activePlaylistId, this.activity.currentCategory);
            if (saved != null) {
                this.activity.mainHandler.post(new GroupSelectionTask(this.activity, saved, 0));
            }
        } catch (Exception e3) {
            // Restoring the selected group is best effort
        }
        return;
}
    }
}
