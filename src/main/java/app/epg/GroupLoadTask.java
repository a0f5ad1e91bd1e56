/*
 * Applies a freshly loaded list of media items to a FilmsActivity, in one of five modes chosen by
 * kind. Kind 0 swaps the list contents while keeping focus and scroll position, in either the
 * history or the films adapter; kind 1 fills the films list and selects its first item; kind 2
 * fills the history list, creating its adapter on first use; kind 3 selects the first loaded item
 * if the list has any; kind 4 selects the first item and focuses its view. All modes read and
 * write the activity's shared fields (recyclerView, the adapters, allMediaItems, emptyMessage),
 * and several post follow-up tasks that run after the list has laid out.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FilmHistoryAdapter;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

public final class GroupLoadTask implements Runnable {
    public final FilmsActivity activity;
    public final int kind;
    public final ArrayList groups;

    public GroupLoadTask(FilmsActivity filmsActivity, ArrayList arrayList, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.groups = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArrayList groups = this.groups;
        FilmsActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // Focus and layout state are captured before any adapter change, since replacing
                // the items can rebind or drop the focused view.
                final View focusedChild = activity.recyclerView.findFocus();
                final Parcelable stateToRestore = activity.recyclerView.getLayoutManager() != null ? activity.recyclerView.getLayoutManager().onSaveInstanceState() : null;
                // -1 means no focused item was found; the restore below is then skipped.
                int focusedPosition = -1;
                if (focusedChild != null) {
                    RecyclerView recyclerView = activity.recyclerView;
                    // The focused view may be a child inside an item, so the containing item view
                    // is looked up first to reach its holder.
                    View itemView = recyclerView.findContainingItemView(focusedChild);
                    RecyclerView.ViewHolder holder = itemView != null ? recyclerView.getChildViewHolder(itemView) : null;
                    if (holder != null) {
                        // getAdapterPosition can be -1 when the holder has no bound position,
                        // which also skips the restore.
                        focusedPosition = holder.getAdapterPosition();
                    }
                }
                // The history branch is taken only when details are shown and the history adapter
                // has already been created.
                if (activity.isDetailsShown && activity.historyAdapter != null) {
                    // setAdapter is called only when needed, because attaching an adapter again
                    // rebinds the whole list.
                    if (activity.recyclerView.getAdapter() != activity.historyAdapter) {
                        activity.recyclerView.setAdapter(activity.historyAdapter);
                    }
                    // The adapter gets its own copy, so later changes to groups do not reach it.
                    activity.historyAdapter.updateItems(new ArrayList(groups));
                    if (groups.isEmpty()) {
                        activity.showEmptyState("Historique de lecture");
                        activity.recyclerView.setVisibility(8);
                    } else {
                        activity.emptyMessage.setVisibility(8);
                        activity.recyclerView.setVisibility(0);
                        // Posting kind 4 to the list runs it after the pending layout, so the
                        // first item's view can be found and focused.
                        activity.recyclerView.post(new GroupLoadTask(activity, groups, 4));
                    }
                } else {
                    // allMediaItems is replaced with the loaded list, not appended to.
                    activity.allMediaItems.clear();
                    activity.allMediaItems.addAll(groups);
                    // Focus, key and popup handlers are wired only when the films adapter is being
                    // attached, so they are set once per switch.
                    if (activity.recyclerView.getAdapter() != activity.filmsAdapter) {
                        activity.recyclerView.setAdapter(activity.filmsAdapter);
                        activity.filmsAdapter.setOnFocusChangeListener(activity);
                        activity.filmsAdapter.itemKeyHandler = activity;
                        activity.filmsAdapter.popupHolder = activity;
                    }
                    activity.showItems(new ArrayList(groups), true);
                    // The saved position must still fit the new list: with focus at 12 and only 10
                    // new items nothing is restored and, since the list is non-empty, a kind-4
                    // FilmsLoadErrorTask is posted instead.
                    if (focusedPosition >= 0 && activity.recyclerView.getAdapter() != null && focusedPosition < activity.recyclerView.getAdapter().getItemCount()) {
                        // Restoring the saved layout state brings back the scroll offset before
                        // focus is requested.
                        if (activity.recyclerView.getLayoutManager() != null && stateToRestore != null) {
                            activity.recyclerView.getLayoutManager().onRestoreInstanceState(stateToRestore);
                        }
                        // Focus is requested 200 ms later through the main handler, after the
                        // restored layout has had time to settle.
                        activity.mainHandler.postDelayed(new DelayedFocusTask(activity, focusedPosition, 5), 200L);
                    } else if (!groups.isEmpty()) {
                        activity.recyclerView.post(new FilmsLoadErrorTask(activity, 4));
                    }
                }
                // Runs in both branches, after the list contents have changed.
                activity.updateClearButton();
                Log.d("FadeMove", "Groupe chargé avec " + groups.size() + " éléments");
                break;
            case 1:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                activity.getClass();
                // On an empty result the empty message shows, the shared list is cleared and the
                // adapter receives the empty list itself.
                if (groups.isEmpty()) {
                    activity.showEmptyMessage();
                    activity.allMediaItems.clear();
                    activity.filmsAdapter.setItems(groups);
                    activity.updateCounter(0);
                } else {
                    activity.emptyMessage.setVisibility(8);
                    activity.recyclerView.setVisibility(0);
                    activity.filmsAdapter.getClass();
                    activity.filmsAdapter.getClass();
                    activity.allMediaItems.clear();
                    activity.allMediaItems.addAll(groups);
                    // showItems gets a copy while allMediaItems holds the same entries.
                    activity.showItems(new ArrayList(groups), true);
                    if (!groups.isEmpty()) {
                        // The first item becomes current and its details load at index 0, with the
                        // counter reset to 0.
                        Object firstItem = groups.get(0);
                        activity.setCurrentItem(firstItem);
                        activity.loadDetails(0, firstItem);
                    }
                    activity.updateCounter(0);
                    // The kind-25 FilmsActivityTask is posted so it runs after this layout pass.
                    activity.recyclerView.post(new FilmsActivityTask(activity, 25));
                }
                activity.updateClearButton();
                break;
            case 2:
                // The history adapter and its click, selection, clear-history and focus callbacks
                // are created once and reused.
                if (activity.historyAdapter == null) {
                    activity.historyAdapter = new FilmHistoryAdapter(activity);
                    activity.historyAdapter.setOnItemClickListener(new FilmsActivityCallback(activity, 4));
                    activity.historyAdapter.selectionListener = activity;
                    activity.historyAdapter.setOnClearHistoryClickListener(new FilmsActivityCallback(activity, 5));
                    activity.historyAdapter.setOnFocusChangeListener(activity);
                }
                if (activity.recyclerView.getAdapter() != activity.historyAdapter) {
                    activity.recyclerView.setAdapter(activity.historyAdapter);
                }
                // Empty history hides the list, shows the empty state and empties both the adapter
                // and allMediaItems.
                if (groups.isEmpty()) {
                    activity.showEmptyState("Historique de lecture");
                    activity.recyclerView.setVisibility(8);
                    activity.historyAdapter.updateItems(new ArrayList());
                    // The clear button flag is turned off in both branches; notifyDataSetChanged
                    // runs only when the flag actually changes.
                    if (activity.historyAdapter.showClearButton) {
                        activity.historyAdapter.showClearButton = false;
                        activity.historyAdapter.notifyDataSetChanged();
                    }
                    activity.allMediaItems.clear();
                    activity.updateCounter(0);
                } else {
                    activity.emptyMessage.setVisibility(8);
                    activity.recyclerView.setVisibility(0);
                    activity.historyAdapter.updateItems(groups);
                    if (activity.historyAdapter.showClearButton) {
                        activity.historyAdapter.showClearButton = false;
                        activity.historyAdapter.notifyDataSetChanged();
                    }
                    activity.allMediaItems.clear();
                    activity.allMediaItems.addAll(groups);
                    // The kind-27 FilmsActivityTask runs after the new history items are laid out.
                    activity.recyclerView.post(new FilmsActivityTask(activity, 27));
                }
                activity.updateClearButton();
                break;
            case 3:
                // The check is made on the adapter's item count, not on groups; with no items the
                // detail views are cleared.
                if (activity.recyclerView.getAdapter() == null || activity.recyclerView.getAdapter().getItemCount() <= 0) {
                    activity.clearDetailViews();
                } else {
                    activity.setCurrentItem(groups.get(0));
                    activity.loadDetails(0, groups.get(0));
                    activity.updateCounter(0);
                    // While an animation runs, kind 7 is posted at once; otherwise kind 8 runs
                    // after 300 ms, and only when no content type is set and the menu does not
                    // have focus.
                    if (activity.isAnimating) {
                        new Handler(Looper.getMainLooper()).post(new FilmsLoadErrorTask(activity, 7));
                    } else if (!activity.hasContentType && !activity.isMenuFocused()) {
                        new Handler(Looper.getMainLooper()).postDelayed(new FilmsLoadErrorTask(activity, 8), 300L);
                    }
                }
                break;
            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE;
                activity.getClass();
                // Selects and loads the first item, then focuses its view; an empty list clears
                // the detail views.
                if (!groups.isEmpty()) {
                    Object firstItem = groups.get(0);
                    activity.setCurrentItem(firstItem);
                    activity.loadDetails(0, firstItem);
                    activity.updateCounter(0);
                    // findViewByPosition returns null when position 0 is not laid out, and then
                    // focus is left unchanged.
                    View firstView = activity.recyclerView.getLayoutManager().findViewByPosition(0);
                    if (firstView != null) {
                        firstView.requestFocus();
                    }
                } else {
                    activity.clearDetailViews();
                }
                break;
        }
    }
}
