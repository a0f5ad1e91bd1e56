package app.epg;

import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FilmHistoryAdapter;
import app.session.SessionManager2;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runnable that selects a group in FilmsActivity and loads its content.
 *
 * <p>The last constructor argument selects the variant: 0 applies the selection inline,
 * any other value delegates to {@code FilmsActivity.selectGroup}.
 */
public final class GroupSelectTask implements Runnable {

    public final int kind;
    public final FilmsActivity activity;
    public final GroupEntity group;
    public final String name;
    public final String subtitle;

    public GroupSelectTask(FilmsActivity activity, GroupEntity group,
                     String groupName, String contentType, int kind) {
        this.kind = kind;

        this.activity = activity;
        this.group = group;
        this.name = groupName;
        this.subtitle = contentType;
    }

    @Override
    public void run() {
        // The default kind delegates to selectGroup. Case 0 applies the same selection inline and
        // loads the content itself.
        switch (kind) {
            default: {
                DecelerateInterpolator mediumInterp = FilmsActivity.DECELERATE;
                final FilmsActivity act = activity;
                long actualGroupId = group.getId();
                // This local String shadows the group field from here on. group.getId() must be
                // called before this line, and the field must be non-null.
                String group = this.name;
                String contentType = this.subtitle;
                act.selectGroup(actualGroupId, group, contentType);
                break;
            }
            case 0: {
        DecelerateInterpolator mediumInterp = FilmsActivity.DECELERATE;
        final FilmsActivity act = activity;
        long actualGroupId = group.getId();
        String group = this.name;
        String contentType = this.subtitle;

        act.currentCategory = group;
        act.contentType = contentType;
        act.currentGroupId = actualGroupId;
        act.currentCacheKey = act.buildGroupKey(actualGroupId, group, contentType);
        // The new id and the cache-key snapshot go to LoadContentTask, so results from an earlier
        // selection can be recognised after the fetch.
        long newRequestId = act.requestCounter.incrementAndGet();  // Invalider toutes les requêtes précédentes
        String expectedCacheKey = act.currentCacheKey;  // Snapshot pour vérifier après fetch
        act.currentGroupOriginalName = act.currentCategory;
        // Grid and focus state are reset so the new group starts at the top with nothing pending.
        act.itemsPerRow = 0;
        act.currentPosition2 = 0;
        act.isFocusPending = false;
        act.isMenuOpen = false;

        act.updateViewModeToggleVisibility();

        // 1. Sync to SessionManager
        long currentPlaylistId = SessionManager2.getInstance(act).getActivePlaylistId();
        // -1 means no active playlist, so there is nowhere to save the last group.
        if (currentPlaylistId != -1) {
            SessionManager2.getInstance(act).saveLastLiveGroupId(currentPlaylistId, actualGroupId);
        }

        // Persist last-shown group and selection
        act.persistLastGroupSelection(group, contentType);

        // Determine whether the content type is a navigable section
        boolean isNavigableCategory = act.isNavigableSection(contentType);

        // 2. Update state flags
        if ("Favoris".equals(group) || "Historique de lecture".equals(group)) {
            // Exact match on the displayed French labels. Renaming either label silently disables
            // these flags.
            act.isFavoritesGroup = "Favoris".equals(group);
            act.isDetailsShown = "Historique de lecture".equals(group);
        } else {
            act.isFavoritesGroup = false;
            act.isDetailsShown = false;
            // Only restore items adapter when not showing a navigable category
            if (!isNavigableCategory) {
                // The adapter and its listeners are swapped back only when another adapter is
                // installed, which avoids a needless rebind.
                if (act.recyclerView.getAdapter() != act.filmsAdapter) {
                    act.recyclerView.setAdapter(act.filmsAdapter);
                    act.filmsAdapter.setOnFocusChangeListener(act);
                    act.filmsAdapter.itemKeyHandler = act;
                    act.filmsAdapter.popupHolder = act;
                }
            }
            act.setFilterVisible(false); // Default hidden
        }

        // 3. Update UI
        act.updateClearButton();

        // Navigable sections clear the items and show grouped navigation; no media is loaded for
        // them.
        if (isNavigableCategory) {
            // Clear existing items to avoid re-populating old data
            act.allMediaItems.clear();
            // Clear details panel view but keep adapter
            act.clearDetailViews();
            // Show grouped navigation (home)
            act.toggleGroupedView();
        } else {
            // If in grouped view, exit before loading items to avoid grouping animation/state issues
            if (act.isLoading) {
                act.exitGroupedView();
            }

            RecyclerView.Adapter<?> adapter = act.recyclerView.getAdapter();
            // Clear existing items efficiently
            if (adapter instanceof FilmsAdapter) {
                // Clearing the adapter is posted to the UI thread.
                act.runOnUiThread(new FilmsListResetTask((FilmsAdapter) adapter, 2));
            } else if (adapter instanceof FilmHistoryAdapter) {
                act.runOnUiThread(new FilmsResetTask((FilmHistoryAdapter) adapter, 2));
            }

            // Load media

            ExecutorService executor = Executors.newSingleThreadExecutor();
            String loadTargetName = group;
            // A new single-thread executor is created for each selection. Calling shutdown right
            // after execute lets the queued load finish and then releases the thread. The group id
            // is passed twice.
            executor.execute(new LoadContentTask(act, currentPlaylistId, executor, loadTargetName, contentType, actualGroupId, newRequestId, actualGroupId, expectedCacheKey, 1));
            executor.shutdown();
        }
                break;
            }
        }
    }
}
