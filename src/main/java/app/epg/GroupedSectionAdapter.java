/*
 * Drives a vertical list of content sections for the films screen, where each row hosts a
 * horizontal list bound to a FilmsAdapter over that section's items. holdersById maps each section
 * id to the holder currently bound to it; binding and recycling keep that map in step, and
 * readiness checks, badge toggles and scroll requests look holders up through it. Each PagingState
 * carries the section's items, its remembered item offset and an exhausted flag that guards
 * paging. scrollToSection brings a row into view, stores the clamped item index and posts focus
 * work tagged with requestCounter, while loadNextPage fetches more items in the background.
 */
package app.epg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter rendering every section as one row holding its own item list.
 */
public final class GroupedSectionAdapter extends RecyclerView.Adapter<SectionViewHolder>
        implements Readiness {

    public final FilmsActivity            activity;
    /**
     * Stored by reference, so rows reflect the activity's list; adapter positions are indices into
     * it.
     */
    public final ArrayList<PagingState>    sections;
    public final TypedDelegate typedCallback;
    public final LayoutInflater           inflater;
    /**
     * Set on attach and cleared on detach; while it is null, scroll requests are dropped.
     */
    public RecyclerView                   recyclerView;

    /**
     * Maps each section id to the holder now showing it; an entry is removed only while that same
     * holder still owns the id, so rebinding one holder cannot drop another holder's entry.
     */
    public final HashMap<Long, SectionViewHolder> holdersById = new HashMap<>();

    // State of the latest section scroll request
    public long lastRequestedId = -1;
    /**
     * Incremented on every scroll request, and its value is passed to the posted focus runnable
     * and its callback.
     */
    public int  requestCounter  = 0;
    /**
     * Copied into every item adapter as showWatchedBadges, including adapters created later in
     * onBindViewHolder.
     */
    public boolean highlightEnabled = false;

    public GroupedSectionAdapter(
            FilmsActivity activity,
            ArrayList<PagingState> sections,
            TypedDelegate typedCallback) {
        this.activity      = activity;
        this.sections      = sections;
        this.typedCallback = typedCallback;
        this.inflater      = LayoutInflater.from(activity);
    }

    // Ready as soon as one non-empty section reports its items as ready; empty sections are skipped.
    @Override
    public boolean isReady() {
        if (sections.isEmpty()) {
            return false;
        }
        for (PagingState s : sections) {
            if (s == null) continue;
            if (s.exhausted && s.items.size() == 0 || s.items.size() == 0) continue;
            // Only a bound holder's item adapter can report readiness, so a section with no bound
            // holder counts as not ready.
            SectionViewHolder holder = holdersById.get(s.id);
            boolean sectionReady = false;
            if (holder != null && holder.sectionData != null) {
                sectionReady = holder.sectionData.isReady();
            }
            if (sectionReady) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first section whose id matches, or null when none does.
     */
    public PagingState findSectionById(long sectionId) {
        PagingState result = null;
        for (int i = 0; i < sections.size(); i++) {
            PagingState s = sections.get(i);
            if (s.id == sectionId) {
                result = s;
                break;
            }
        }
        return result;
    }

    /**
     * Posts the scroll to the RecyclerView's queue so it runs after pending layout; an index of -1
     * means no request. Note the argument swap: (adapter, 42, 3) ends in scrollToSection(3, 42).
     * When detached, the scroll runs inline and returns at once.
     */
    public static void scrollWhenLaidOut(GroupedSectionAdapter adapter, long sectionId, int index) {
        if (index != -1) {
            View view = adapter.recyclerView;
            Runnable runnable = () -> adapter.scrollToSection(index, sectionId);
            if (view != null) {
                view.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Clamps an item index into the section's range, giving 0 for an empty section. Example: with
     * 5 items, raw 9 becomes 4 and raw -2 becomes 0.
     */
    public static int clampIndex(PagingState s, int raw) {
        List items = Collections.unmodifiableList(s.items);
        int result;
        if (items.isEmpty()) {
            result = 0;
        } else {
            result = Math.max(0, Math.min(raw, items.size() - 1));
        }
        return result;
    }

    /**
     * Does nothing unless attached and the id is found. Otherwise it scrolls the row into view
     * only when the row is off screen, records the item index on the section and posts focus work.
     */
    public void scrollToSection(int index, long id) {
        if (recyclerView != null) {
            PagingState target = findSectionById(id);
            if (target != null) {
                int position = sections.indexOf(target);
                if (position >= 0) {
                    // Stops any fling first, so ongoing motion cannot override the jump below.
                    recyclerView.stopScroll();
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    boolean partiallyVisible = false;
                    if (lm instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) lm;
                        // Example: with visible rows 3 to 6, a section at position 5 causes no
                        // scroll, while position 8 leads to scrollToPosition(8).
                        int firstVisible = llm.findFirstVisibleItemPosition();
                        int lastVisible  = llm.findLastVisibleItemPosition();
                        partiallyVisible = position >= firstVisible && position <= lastVisible;
                    }
                    // Only scroll when the section row is outside the visible range
                    if (!partiallyVisible) {
                        // Prefers the top-snapping manager when installed, then a plain linear
                        // manager, then the RecyclerView's own scroll.
                        TopSnappingLinearLayoutManager lastTop = null;
                        if (recyclerView != null) {
                            RecyclerView.LayoutManager currentLm = recyclerView.getLayoutManager();
                            if (currentLm instanceof TopSnappingLinearLayoutManager) {
                                lastTop = (TopSnappingLinearLayoutManager) currentLm;
                            }
                        }
                        if (lastTop != null) {
                            lastTop.scrollToPosition(position);
                        } else {
                            if (lm instanceof LinearLayoutManager) {
                                ((LinearLayoutManager) lm).scrollToPosition(position);
                            } else {
                                recyclerView.scrollToPosition(position);
                            }
                        }
                    }
                    // The offset is stored even when no scroll was needed, because
                    // onBindViewHolder restores the selection from it.
                    int clampedIdx = GroupedSectionAdapter.clampIndex(target, index);
                    target.setScrollOffset(clampedIdx);
                    lastRequestedId = id;
                    requestCounter++;
                    final long   capturedId  = id;
                    final int    capturedIdx = clampedIdx;
                    // Mutable attempt count, starting at 0, handed to the posted runnable.
                    final int    attempts[] = {0};
                    // The callback and the runnable both receive this request's requestCounter
                    // value and clamped index.
                    ItemUpdateCallback updateCallback = new ItemUpdateCallback(this, capturedId, requestCounter, capturedIdx);
                    if (recyclerView != null) {
                        recyclerView.post(new FocusRetryRunnable3(this, capturedId, updateCallback, attempts, requestCounter));
                    }
                }
            }
        }
    }

    @Override public int getItemCount() { return sections.size(); }

    /**
     * Refreshes only bound rows whose adapter holds a different value; adapters created later take
     * the flag at bind time.
     */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
        for (SectionViewHolder h : holdersById.values()) {
            if (h != null && h.sectionData != null && h.sectionData.showWatchedBadges != enabled) {
                h.sectionData.showWatchedBadges = enabled;
                h.sectionData.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tv = inflater.inflate(R.layout.item_grouped_section, parent, false);
        return new SectionViewHolder(this, tv);
    }

    /**
     * Rebinds a row. It moves the holder's map entry to the new section, restores the selected
     * item from the section's offset, creates the item adapter on first use or swaps its items
     * afterwards, and replaces the paging scroll listener.
     */
    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        PagingState s = sections.get(position);
        GroupedSectionAdapter owner = holder.adapter;
        HashMap<Long, SectionViewHolder> holders = owner.holdersById;
        // Remove the mapping for the old section id using the stored id
        if (holder.sectionId != -1
                && holders.get(holder.sectionId) == holder) {
            holders.remove(holder.sectionId);
        }
        holder.itemsView.setOnFocusChangeListener(new FocusChangeHandler2(holder, 1));

        // Removing before adding keeps a single attach listener when the holder is rebound.
        holder.itemsView.removeOnChildAttachStateChangeListener(holder.attachListener);
        holder.itemsView.addOnChildAttachStateChangeListener(holder.attachListener);
        holder.titleView.setText(s.title);
        holder.sectionId = s.id;
        holder.selectedSection = s;
        holders.put(s.id, holder);
        // A negative stored offset is treated as 0 before clamping; for example, offset 7 on a
        // 3-item section selects item 2.
        holder.updateCountText(holder.selectedPosition = clampIndex(s, Math.max(0, s.scrollOffset)));
        holder.scrollToSelection();

        // First bind of this holder: the item adapter is built once here and given its focus,
        // popup and key handling, and later binds reuse it.
        if (holder.sectionData == null) {
            List immutableItems = Collections.unmodifiableList(s.items);
            FilmsActivity ownerActivity = owner.activity;
            FilmsAdapter itemsAdapter =
                    new FilmsAdapter(ownerActivity, ownerActivity, immutableItems, 2);
            holder.sectionData = itemsAdapter;
            boolean highlight = owner.highlightEnabled;
            if (itemsAdapter.showWatchedBadges != highlight) {
                itemsAdapter.showWatchedBadges = highlight;
                itemsAdapter.notifyDataSetChanged();
            }
            holder.sectionData.setOnFocusChangeListener(
                    new androidx.media3.exoplayer.analytics.PairCallback(holder, s, 23));
            holder.sectionData.popupHolder = new FilmsItemListener(holder, s);
            holder.sectionData.itemKeyHandler =
                    ownerActivity;
            holder.sectionData.setOnItemKeyListener(new FilmsItemListener(holder));
            holder.itemsView.setAdapter(holder.sectionData);
        } else {
            // Read before setItems, so the position reflects the row as it was shown.
            int restoreFocusPos = -1;
            if (holder.itemsView.hasFocus()) {
                View focused = holder.itemsView.getFocusedChild();
                if (focused != null)
                    restoreFocusPos = holder.itemsView.getChildAdapterPosition(focused);
            }
            List immutableItems = Collections.unmodifiableList(s.items);
            holder.sectionData.setItems(immutableItems);
            holder.scrollToSelection();

            int pendingIndex = holder.pendingItemIndex;
            int finalPosition;
            // Priority: a pending focus request's section position, then the item that had focus,
            // then the stored selection; each is clamped to the new item count.
            if (pendingIndex != -1 && holder.pendingSectionPosition != -1) {
                finalPosition = clampIndex(s, holder.pendingSectionPosition);
            } else if (restoreFocusPos != -1) {
                finalPosition = restoreFocusPos;
                finalPosition = clampIndex(s, finalPosition);
            } else {
                finalPosition = holder.selectedPosition;
                finalPosition = clampIndex(s, finalPosition);
            }
            // Walks up from the row view to the enclosing RecyclerView to check whether this row
            // is its focused child.
            RecyclerView parentRv = null;
            ViewParent parentView = holder.itemView.getParent();
            while (parentView != null && !(parentView instanceof RecyclerView)) {
                parentView = parentView.getParent();
            }
            if (parentView instanceof RecyclerView) {
                parentRv = (RecyclerView) parentView;
            }
            // Defer the restore while a focus request is pending or this row holds focus
            boolean deferRestore;
            if (pendingIndex != -1) {
                deferRestore = true;
            } else if (holder.itemsView.hasFocus()) {
                deferRestore = true;
            } else {
                deferRestore = (parentRv != null
                        && parentRv.getFocusedChild() == holder.itemView);
            }
            // When deferred, the position and pending index go to a posted ActionRunner instead of
            // being applied now; otherwise the selection and the section offset are updated
            // immediately.
            if (deferRestore) {
                holder.itemsView.post(new ActionRunner(holder, finalPosition, pendingIndex, 0));
            } else {
                holder.selectedPosition = finalPosition;
                PagingState ss = holder.selectedSection;
                if (ss != null) {
                    ss.setScrollOffset(finalPosition);
                }
            }
        }

        // Removes the previous section's scroll listener, so paging fires only for the section now
        // bound.
        if (holder.pendingSection != null) {
            holder.itemsView.removeOnScrollListener(holder.pendingSection);
        }
        holder.pendingSection = new InfiniteScrollListener(holder, s);
        holder.itemsView.addOnScrollListener(holder.pendingSection);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        // Clears the reference only if it points at the view being detached.
        if (recyclerView == rv) recyclerView = null;
    }

    /**
     * Unregisters the holder and resets its selection, focus and timing state so a reused holder
     * starts fresh; the item adapter is kept and reused on the next bind.
     */
    @Override
    public void onViewRecycled(SectionViewHolder holder) {
        super.onViewRecycled(holder);

        // Remove from the map using the stored section id
        if (holdersById.get(holder.sectionId) == holder) {
            holdersById.remove(holder.sectionId);
        }
        holder.itemsView.setOnFocusChangeListener(null);
        holder.itemsView.removeOnChildAttachStateChangeListener(holder.attachListener);

        holder.selectedSection     = null;
        holder.awaitingFocus       = false;
        holder.pendingItemPosition = -1;

        holder.clearPendingFocus();
        holder.lastEventTime  = 0;
        holder.lastUpdateTime = 0;
        holder.focusAttempts  = 0;
        holder.scrollAttempts = 0;
    }



    /**
     * Loads the next page (20 items) of a section in the background: FilmPageLoader reads it and
     * MultiModeConsumer appends it (mode 0) or ends the attempt (mode 1). exhausted marks a page
     * request in flight, so scrolling on does not start a second one; both modes clear it. The
     * request counter, group id and cache key are captured now, so a page that arrives after the
     * screen moved to other content is dropped.
     */
    public final void loadNextPage(PagingState state) {
        if (state == null || state.exhausted) return;
        app.session.SessionManager2 session = app.session.SessionManager2.getInstance(activity);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        // With no active user or playlist, no page is requested and exhausted stays false.
        if (userId == -1L || playlistId == -1L) return;
        // Set before subscribing, so any call made before the result arrives returns at the guard
        // above.
        state.exhausted = true;
        String type = activity.contentType == null ? "films" : activity.contentType;
        long requestId = activity.requestCounter.get();
        long groupId = activity.currentGroupId;
        String cacheKey = activity.currentCacheKey;
        // Kept in the activity's subscriptions along with its other background work.
        activity.subscriptions.add(io.reactivex.rxjava3.core.Single
                .fromCallable(new FilmPageLoader(activity, state, type, userId, playlistId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new MultiModeConsumer(activity, state, requestId, groupId, cacheKey, 0),
                        new MultiModeConsumer(activity, state, requestId, groupId, cacheKey, 1)));
    }
}
