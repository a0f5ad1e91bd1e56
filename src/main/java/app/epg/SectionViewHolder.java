/*
 * Holds one horizontal row of a grouped section list: a title, a count label and a nested
 * RecyclerView of the row's items. The constructor sets up the nested list for key navigation and
 * attaches focus and child-attach listeners. Focus placement is retried. requestItemFocus polls
 * every 80 ms, up to 12 times, for the item view. applySelection clamps and scrolls to a chosen
 * index. schedulePendingFocus keeps a single delayed callback, which clearPendingFocus cancels.
 * moveFocusBy moves to a neighbouring section through the shared GroupedSectionAdapter, whose
 * lastRequestedId blocks further moves while set. updateCountText fills the count label.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.Collections;

public final class SectionViewHolder extends RecyclerView.ViewHolder {
    public FilmsAdapter sectionData;
    public SectionItemListener itemListener;
    public PagingState selectedSection;
    /** Pager of the row's item list for its current section (GroupedSectionAdapter swaps it on bind). */
    public InfiniteScrollListener pendingSection;
    /**
     * Starts at -1 and is passed to GroupedSectionAdapter.scrollWhenLaidOut as the row's key.
     */
    public long sectionId = -1L;
    /**
     * Index of the selected item in the row. applySelection and tryFocusChild keep it in range and
     * copy it into the section's scroll offset.
     */
    public int selectedPosition = 0;
    public boolean awaitingFocus = false;
    /**
     * Deferred-focus bookkeeping in which -1 means nothing is pending. clearPendingFocus resets
     * the item index and section position.
     */
    public int pendingItemPosition = -1;
    public int pendingItemIndex = -1;
    public int pendingSectionPosition = -1;
    /**
     * The single outstanding delayed callback on itemsView. It is removed before being replaced,
     * so at most one is pending.
     */
    public DeferredCallback pendingFocusTask;
    public final TextView titleView;
    public final TextView countView;
    public final RecyclerView itemsView;
    public final StickyLinearLayoutManager layoutManager;
    public final ChildAttachListener attachListener;
    public final GroupedSectionAdapter adapter;
    /**
     * Item to focus in the next section after moveFocusBy. When it is -1, the section's saved
     * offset is used if the section is marked changed, otherwise 0.
     */
    public int itemFocusHint = 0;
    public long lastEventTime = 0;
    public long lastUpdateTime = 0;
    public int focusAttempts = 0;
    public int scrollAttempts = 0;

    public SectionViewHolder(GroupedSectionAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        titleView = itemView.findViewById(R.id.tvSectionGroupName);
        countView = itemView.findViewById(R.id.tvSectionGroupCount);
        itemsView = itemView.findViewById(R.id.rvSectionItems);

        // Configuration du RecyclerView pour la navigation Android TV
        StickyLinearLayoutManager lm = new StickyLinearLayoutManager(StickyLinearLayoutManager.HORIZONTAL);
        // The sticky settings here (3 edge items, 0.33 anchor) are overwritten just below with a
        // 0.5 anchor and 0 edge items, and those later values are the ones in effect.
        lm.stickyEnabled = true;
        lm.edgeItemCount = 3;
        lm.anchorRatio = 0.33f;
        layoutManager = lm;
        layoutManager.anchorRatio = Math.max(0f, Math.min(1f, 0.5f));
        layoutManager.edgeItemCount = Math.max(0, 0);
        itemsView.setLayoutManager(layoutManager);
        // Tells RecyclerView that its own size does not depend on adapter content, so content
        // changes do not trigger a relayout of the list itself.
        itemsView.setHasFixedSize(true);
        // A child item gets focus first; the list takes focus itself only when no descendant
        // accepts it.
        itemsView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        itemsView.setFocusable(true);
        itemsView.setFocusableInTouchMode(false); // Important pour TV
        // With animations off, item views sit at their final positions right after layout.
        itemsView.setLayoutAnimation(null);
        itemsView.setItemAnimator(null);
        // Clipping is off, so item drawing can extend past the list's padding and bounds.
        itemsView.setClipToPadding(false);
        itemsView.setClipChildren(false);

        itemsView.setOnFocusChangeListener(new FocusChangeHandler2(this, 0));

        // Listener pour les enfants attachés
        attachListener = new ChildAttachListener(this);
        // The listener is kept in a field so it stays tied to this holder's list.
        itemsView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * 12 retries spaced 80 ms apart give the item view about 960 ms to appear before the fallbacks
     * run.
     */
    private static final int MAX_FOCUS_ATTEMPTS = 12;
    private static final long FOCUS_RETRY_DELAY_MS = 80L;

    /**
     * Focuses the view at adapterPosition in this row. While that view is not laid out, it posts a
     * DelayedCall with the same arguments after 80 ms. When itemIndex is not -1, the adapter is
     * asked to scroll to that item once focus lands. attempt counts the tries made so far.
     */
    public void requestItemFocus(int adapterPosition, int itemIndex, int attempt) {
        RecyclerView rv = itemsView;
        // Uses the field when the list reports no layout manager.
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm == null) {
            lm = layoutManager;
        }

        View target = lm != null ? lm.findViewByPosition(adapterPosition) : null;
        if (target != null) {
            target.requestFocus();
            // The waiting state is cleared only when no position is pending or the pending one is
            // this position, so a request for another position keeps waiting.
            if (pendingItemPosition == -1 || pendingItemPosition == adapterPosition) {
                awaitingFocus = false;
                pendingItemPosition = -1;
            }
            // With an item index, deferred focus is cancelled and the adapter scrolls to that item
            // once it is laid out.
            if (itemIndex != -1) {
                clearPendingFocus();
                GroupedSectionAdapter.scrollWhenLaidOut(adapter, sectionId, itemIndex);
            }
            return;
        }

        if (itemIndex != -1) {
            // Before the limit, the target is recorded and the 1200 ms pending-focus callback is
            // re-armed alongside the 80 ms retry.
            if (attempt < MAX_FOCUS_ATTEMPTS) {
                pendingSectionPosition = adapterPosition;
                pendingItemIndex = itemIndex;
                schedulePendingFocus(itemIndex);
                rv.postDelayed(
                        new DelayedCall(this, adapterPosition, itemIndex, attempt, 0),
                        FOCUS_RETRY_DELAY_MS
                );
            } else {
                // At the limit the holder stops waiting, still requests the scroll, and focuses
                // the selected or first focusable child, or else the list.
                schedulePendingFocus(itemIndex);
                GroupedSectionAdapter.scrollWhenLaidOut(adapter, sectionId, itemIndex);
                awaitingFocus = false;
                if (!tryFocusChild()) {
                    rv.requestFocus();
                }
            }
        } else {
            // Without an item index only the retry is posted; no deferred focus is armed.
            if (attempt < MAX_FOCUS_ATTEMPTS) {
                rv.postDelayed(
                        new DelayedCall(this, adapterPosition, itemIndex, attempt, 1),
                        FOCUS_RETRY_DELAY_MS
                );
            } else {
                // Same fallback at the limit: a focusable child if there is one, otherwise the
                // list itself.
                awaitingFocus = false;
                if (!tryFocusChild()) {
                    rv.requestFocus();
                }
            }
        }
    }

    /**
     * Resets both pending indices and cancels the scheduled callback; with no callback pending,
     * only the indices change.
     */
    public void clearPendingFocus() {
        pendingItemIndex = -1;
        pendingSectionPosition = -1;
        if (pendingFocusTask != null) {
            itemsView.removeCallbacks(pendingFocusTask);
            pendingFocusTask = null;
        }
    }

    /**
     * Tries the view at selectedPosition first, then the first focusable child in layout order.
     * Returns false when no child can take focus.
     */
    public boolean tryFocusChild() {
        RecyclerView rv = itemsView;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm != null) {
            View target = lm.findViewByPosition(selectedPosition);
            if (target != null && target.isFocusable()) {
                target.requestFocus();
                return true;
            }
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child != null && child.isFocusable()) {
                int pos = rv.getChildAdapterPosition(child);
                // A child reporting -1 still gets focus, but the selection, offset and count are
                // left unchanged.
                if (pos != -1) {
                    selectedPosition = pos;
                    PagingState section = selectedSection;
                    if (section != null) {
                        section.setScrollOffset(pos);
                    }
                    updateCountText(pos);
                }
                child.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Selects index in the row, clamped to the item range, scrolls it into view if needed and
     * posts the focus step. A pendingFocusIndex other than -1 is also armed as deferred focus.
     */
    public void applySelection(int index, int pendingFocusIndex) {
        FilmsAdapter section = sectionData;
        // With no data bound yet, only the scroll request for the pending index is made.
        if (section == null) {
            if (pendingFocusIndex != -1) {
                GroupedSectionAdapter.scrollWhenLaidOut(adapter, sectionId, pendingFocusIndex);
            }
            return;
        }
        int size = section.items.size();
        RecyclerView rv = itemsView;
        // An empty row that is still loading asks for the next page unless the section is
        // exhausted, and keeps the pending focus armed. An empty row that is not loading drops
        // pending focus and focuses the list itself.
        if (size == 0) {
            PagingState currentLiveSection = selectedSection;
            if (currentLiveSection != null && currentLiveSection.loading) {
                if (!currentLiveSection.exhausted) {
                    adapter.loadNextPage(currentLiveSection);
                }
                if (pendingFocusIndex != -1) {
                    pendingSectionPosition = index;
                    pendingItemIndex = pendingFocusIndex;
                    schedulePendingFocus(pendingFocusIndex);
                }
            } else {
                if (pendingFocusIndex != -1) {
                    clearPendingFocus();
                    GroupedSectionAdapter.scrollWhenLaidOut(adapter, sectionId, pendingFocusIndex);
                }
                rv.requestFocus();
            }
            return;
        }

        // Clamp example: index 15 with 10 items becomes 9, and -3 becomes 0.
        int boundedIndex = Math.max(0, Math.min(index, size - 1));
        selectedPosition = boundedIndex;
        PagingState currentLiveSection = selectedSection;
        if (currentLiveSection != null) {
            currentLiveSection.setScrollOffset(boundedIndex);
        }
        updateCountText(boundedIndex);
        // Halts any running scroll so the scroll below starts from rest.
        rv.stopScroll();

        RecyclerView.LayoutManager lmCheck = rv.getLayoutManager();
        if (lmCheck != null && lmCheck instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lmCheck;
            int firstVisible = llm.findFirstVisibleItemPosition();
            int lastVisible = llm.findLastVisibleItemPosition();
            // Scrolls only when the target is outside the visible range, using the sticky scroll
            // when the manager supports it.
            if (boundedIndex < firstVisible || boundedIndex > lastVisible) {
                if (lmCheck instanceof StickyLinearLayoutManager) {
                    ((StickyLinearLayoutManager) lmCheck).scrollToPositionSticky(rv, boundedIndex);
                } else {
                    llm.scrollToPosition(boundedIndex);
                }
            }
        }

        if (pendingFocusIndex != -1) {
            pendingSectionPosition = boundedIndex;
            pendingItemIndex = pendingFocusIndex;
            schedulePendingFocus(pendingFocusIndex);
        } else {
            clearPendingFocus();
        }
        // Posted, so the focus step for the clamped index runs later on the UI thread rather than
        // inside this call.
        rv.post(new ActionRunner(this, boundedIndex, pendingFocusIndex, 1));
    }

    /**
     * Asks the outer list to move to the section delta rows away. Returns true when the key press
     * is taken, which includes while an earlier request is still pending and when the target is
     * out of range. Returns false when the holder has no position, no parent list is found, or the
     * target section is empty.
     */
    public boolean moveFocusBy(int delta) {
        if (this.adapter.lastRequestedId != -1) {
            return true;
        }
        int idx = getBindingAdapterPosition();
        if (idx == -1) {
            return false;
        }
        int targetIdx = idx + delta;
        if (targetIdx >= 0 && targetIdx < this.adapter.sections.size()) {
            RecyclerView rv = null;
            ViewParent vp = this.itemView.getParent();
            // Walks up the view parents until a RecyclerView is found.
            while (vp != null && !(vp instanceof RecyclerView)) {
                vp = vp.getParent();
            }
            if (vp instanceof RecyclerView) {
                rv = (RecyclerView) vp;
            }
            if (rv == null) {
                return false;
            }
            // Saves this row's selection so it can be restored when the row is revisited.
            if (this.selectedSection != null) {
                this.selectedSection.setScrollOffset(this.selectedPosition);
            }
            PagingState ns = (PagingState) this.adapter.sections.get(targetIdx);
            // An empty target starts a page load if more pages can come, and the move is refused,
            // so focus stays here.
            if (Collections.unmodifiableList(ns.items).isEmpty()) {
                if (ns.loading && !ns.exhausted) {
                    this.adapter.loadNextPage(ns);
                }
                return false;
            }
            rv.stopScroll();
            // If the adapter's list uses a TopSnappingLinearLayoutManager, a smooth scroll snaps
            // the target row to the top and a follow-up is posted. Otherwise the parent list jumps
            // straight to it.
            TopSnappingLinearLayoutManager topT = this.adapter.recyclerView != null &&
                    (this.adapter.recyclerView.getLayoutManager() instanceof TopSnappingLinearLayoutManager) ?
                    (TopSnappingLinearLayoutManager) this.adapter.recyclerView.getLayoutManager() : null;
            RecyclerView.LayoutManager hl = rv.getLayoutManager();
            if (topT != null) {
                androidx.recyclerview.widget.LinearSmoothScroller sm = new androidx.recyclerview.widget.TopSnapSmoothScroller(topT, rv.getContext(), 1);
                sm.setTargetPosition(targetIdx);
                topT.startSmoothScroll(sm);
                rv.post(new androidx.activity.IntArgTaskRunnable(topT, rv, targetIdx, 6));
            } else {
                if (hl instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) hl).scrollToPosition(targetIdx);
                } else {
                    rv.scrollToPosition(targetIdx);
                }
            }
            // Item to focus in the new row: itemFocusHint if set, else the saved offset when the
            // section is marked changed, else 0. clampIndex keeps it within the section.
            int pendingIdx = 0;
            if (!Collections.unmodifiableList(ns.items).isEmpty()) {
                if (this.itemFocusHint != -1) {
                    pendingIdx = GroupedSectionAdapter.clampIndex(ns, this.itemFocusHint);
                } else if (ns.changed) {
                    pendingIdx = GroupedSectionAdapter.clampIndex(ns, Math.max(0, ns.scrollOffset));
                }
            }
            long rid = ns.id;
            // Setting lastRequestedId makes the early return at the top reject further moves. The
            // incremented counter is passed to both the callback and the retry runnable as this
            // request's number.
            this.adapter.lastRequestedId = rid;
            int reqId = this.adapter.requestCounter + 1;
            this.adapter.requestCounter = reqId;
            EpgProgressCallback cb = new EpgProgressCallback(this, ns, reqId, pendingIdx);
            View av = this.adapter.recyclerView;
            if (av != null) {
                // A one-element array starting at 0, passed by reference so the posted runnable
                // can change it.
                int[] tries = new int[]{0};
                av.post(new FocusRetryRunnable3(this.adapter, rid, cb, tries, reqId));
            }
        }
        return true;
    }

    /**
     * Scrolls the row to the selected item, clamped to the item range, in a posted callback. An
     * empty row scrolls to 0 at once.
     */
    public void scrollToSelection() {
        FilmsAdapter section = sectionData;
        if (section == null) return;
        StickyLinearLayoutManager manager = layoutManager;
        if (manager == null) return;
        if (section.items.size() == 0) {
            manager.scrollToPositionSticky(itemsView, 0);
            return;
        }

        int position = Math.max(0, Math.min(selectedPosition, section.items.size() - 1));
        RecyclerView rv = itemsView;
        rv.post(new DeferredCallback(this, position, 1));
    }

    /**
     * The old callback is removed before a new DeferredCallback of kind 0 for itemIndex is posted
     * 1200 ms later.
     */
    public void schedulePendingFocus(int itemIndex) {
        if (pendingFocusTask != null) {
            itemsView.removeCallbacks(pendingFocusTask);
        }
        pendingFocusTask = new DeferredCallback(this, itemIndex, 0);
        itemsView.postDelayed(pendingFocusTask, 1200L);
    }

    /**
     * Sets the count label from two numbers: base, the 1-based selection, and availableCount, a
     * total.
     */
    public void updateCountText(int newPosition) {
        if (countView == null) {
            return;
        }
        FilmsAdapter section = sectionData;
        int itemsSize = 0;
        if (section != null) {
            itemsSize = section.items.size();
        } else {
            PagingState currentLiveSection = selectedSection;
            if (currentLiveSection != null) {
                itemsSize = currentLiveSection.items.size();
            }
        }

        // pageIndex is used as the total when positive; otherwise the section's loaded item count
        // is used.
        int totalFromServer = 0;
        PagingState liveSection = selectedSection;
        if (liveSection != null) {
            totalFromServer = liveSection.pageIndex;
            if (totalFromServer <= 0) {
                totalFromServer = liveSection.items.size();
            }
        }
        if (totalFromServer <= 0) {
            totalFromServer = Math.max(totalFromServer, itemsSize);
        }

        // Example: position 4 with 20 loaded items and pageIndex 120 gives base min(5, 120) = 5
        // and availableCount max(120, 20, 5) = 120. With no items, base is 0.
        int base = itemsSize == 0 ? 0 : Math.min(Math.max(newPosition, 0) + 1, Math.max(totalFromServer, 1));
        int availableCount = Math.max(totalFromServer, itemsSize);
        availableCount = Math.max(availableCount, base);
        if (availableCount == 0 && base > 0) {
            availableCount = base;
        }
        countView.setText(adapter.activity.getString(R.string.grouped_section_count, base, availableCount));
    }
}
