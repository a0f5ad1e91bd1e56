package com.albevo.wave_iptv;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.leanback.widget.k2_2;
import androidx.leanback.widget.n0_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.q1_2;

import app.epg.AnimationCallback;
import app.epg.DelayedFocusTask;
import app.epg.FilmsAdapter;
import app.epg.FilmsDataConsumer;
import app.FilmsLoadErrorTask;
import app.epg.FilmsUiTask;
import app.epg.FocusCallback;
import app.GroupItemFocusTask;
import app.epg.GroupPinRunnable;
import app.epg.GroupedSectionAdapter;
import app.epg.IndexListener;
import app.epg.MarkerInterface;
import app.MediaCountTask;
import app.MediaCountsConsumer;
import app.epg.MediaGroupCountCache;
import app.epg.PagingState;
import app.epg.ResizeAnimationListener;
import app.epg.TaskSupplier;
import app.epg.TypedDelegate;

import data.ContentRepository;

import app.util.DateUtils;

import functions.ZipFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import mainthread.ObservableFactory;
import mainthread.ObservableScheduler;

import operators.ZippedSingle;

import schedulers.BackgroundSchedulers;

import app.session.SessionManager2;

import single.CallableSingle;

import sources.TaskSource;

import tasks.LoadGroupTask;

/**
 * Films and series browser screen: a collapsible side menu, a grid or list of titles (flat or
 * grouped), a details panel for the focused film, and group counts loaded in the background.
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface, IndexListener {
// === Views ===
    public DrawerLayout drawerLayout;
    public ImageButton viewModeButton;
    public RecyclerView recyclerView;
    public View emptyView;
    public View staticMenu;
    public View sidebarView;
    public TextView[] animatedViews;
    public TextView titleView;
    public TextView filmSummary;
    public TextView releaseDateView;
    public TextView genresView;
    public TextView durationView;
    public TextView directorView;
    public TextView castView;
    public TextView ratingLabel;
    public TextView activePlaylistLabel;
    public TextView customGroupsLabel;
    public TextView statusLabel;
    public RatingBar ratingBar;
// === Adapters/Managers ===
    public FilmsAdapter filmsAdapter;
    public GroupedSectionAdapter groupController;
    public k2_2 browseAdapter;
    public h_2 browseFragment;
    public ContentRepository contentRepository;
    public SessionManager2 connectivityMonitor;
    public Handler mainHandler;
    public BroadcastReceiver groupNameReceiver;
    public BroadcastReceiver groupOrderReceiver;
    public final TypedDelegate filmsCallback;
    public final q1_2 dataObserver;
    public final ExecutorService backgroundExecutor;
// === State/Data ===
    public String contentType;
    public String currentCategory;
    public String lastTitle;
    public String currentGroupOriginalName;
    public PagingState currentGroup;
    public long currentGroupId;
    public final ArrayList groups;
    public final Set inFlightKeys;
    public final AtomicLong requestCounter;
    public final ConcurrentHashMap mediaCountCache;
    public int savedX;
    public int savedY;
    public boolean hasLoaded;
    public boolean isGroupedMode;
    public int lastFocusIndex;
    public boolean isScrollNeeded;
    public boolean isLoading;
    public boolean isCountsLoading;
    public boolean needsRefresh;
    public boolean hasPendingFocus;
    public boolean isInGroupItems;
    public boolean isInGroupList;
    public boolean isScrollPending;
    public volatile boolean countsPreloaded;
// === Menu animation ===
    public AnimatorSet detailsAnimator;
    public int expandedWidth;
    public int collapsedMenuWidth;
    public float focusScale;
    public boolean isMenuVisible;
// === State for lateral focus after scroll ===
    public int pendingFocusIndex;
    public boolean isFocusPending;

    /**
     * Opens or closes the side menu by animating its width, the drawer's translation and the menu
     * label alphas together. isMenuVisible follows the requested state as soon as the call starts,
     * not when the animation ends. onComplete runs once the panel reaches its final state, right
     * away on the no-animation paths.
     */
    public final void animatePanel(boolean expand, TextView[] textsToAnimate, GroupPinRunnable onComplete) {
        float initialTrans = getSidebarWidth();

        if (this.staticMenu == null) {
            this.staticMenu = findViewById(com.haxapps.waveiptv.R.id.static_menu);
        }
        View staticMenu = this.staticMenu;

        // Without the menu or drawer views there is nothing to animate, so the end state is
        // applied at once.
        if (staticMenu == null || drawerLayout == null) {
            if (expand) {
                resetMenuItems();
            } else {
                hideMenuTexts();
            }

            View drawer = drawerLayout;
            if (drawer != null) {
                drawer.setTranslationX(initialTrans + (expand ? focusScale : 0.0F));
            }
            if (onComplete != null) {
                onComplete.run();
            }
            isMenuVisible = expand;
            return;
        }

        // A null textsToAnimate means the default animatedViews labels.
        final TextView[] targets = textsToAnimate != null ? textsToAnimate : animatedViews;

        // A running set is cancelled first so two sets never drive the same width and translation
        // at once.
        if (detailsAnimator != null) {
            detailsAnimator.cancel();
            detailsAnimator = null;
        }

        // 1. Read current width so an interrupted animation continues from where it stopped
        ViewGroup.LayoutParams params = staticMenu.getLayoutParams();
        // Explicit layout width is preferred over the measured width. After a cancel it holds the
        // last animated value, so the new run starts from there.
        int currentW = (params != null) ? params.width : staticMenu.getWidth();
        int targetW = expand ? expandedWidth : collapsedMenuWidth;

        float currentTrans = drawerLayout.getTranslationX();
        // Expanded, the drawer sits the sidebar width plus focusScale to the right; collapsed,
        // just the sidebar width.
        float targetTrans = initialTrans + (expand ? focusScale : 0.0F);

        // Check if already at target to prevent redundant animation
        if (Math.abs(currentW - targetW) < 1 && Math.abs(currentTrans - targetTrans) < 0.5f) {
            if (expand) {
                resetMenuItems();
                for (TextView v : (targets != null ? targets : new TextView[0])) {
                    if (v != null) {
                        v.setAlpha(1f);
                        v.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                hideMenuTexts();
            }
            drawerLayout.setTranslationX(targetTrans);
            isMenuVisible = expand;
            if (onComplete != null) onComplete.run();
            return;
        }

        // Set before the animation so focus handling during the 150 ms already sees the new state.
        isMenuVisible = expand;

        // 2. Animate Width using ResizeAnimationListener
        ValueAnimator widthAnim = ValueAnimator.ofInt(currentW, targetW);
        widthAnim.setDuration(150L);
        // Expanding slows into place; collapsing speeds out.
        widthAnim.setInterpolator(expand ? new DecelerateInterpolator(1.5f) : new AccelerateInterpolator(1.5f));
        widthAnim.addUpdateListener(new ResizeAnimationListener(staticMenu, 0, new int[]{currentW}));

        // On collapse the width and drawer wait 30 ms, so the 80 ms label fade is well under way
        // before the menu narrows.
        if (!expand) widthAnim.setStartDelay(30L);

        // 3. Animate Translation
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(drawerLayout, "translationX", currentTrans, targetTrans);
        transAnim.setDuration(150L);
        transAnim.setInterpolator(expand ? new DecelerateInterpolator(1.5f) : new AccelerateInterpolator(1.5f));
        if (!expand) transAnim.setStartDelay(30L);

        ArrayList<Animator> anims = new ArrayList<>();
        anims.add(widthAnim);
        anims.add(transAnim);

        // 4. Animate Text Alphas
        if (targets != null) {
            // On expand the labels fade in from 50 ms to 150 ms, ending with the width animation.
            // Labels already fully opaque are only set, not animated.
            if (expand) {
                for (TextView v : targets) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                        if (v.getAlpha() < 1.0f) {
                            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1f);
                            alphaAnim.setDuration(100L);
                            alphaAnim.setStartDelay(50L);
                            alphaAnim.setInterpolator(new LinearInterpolator());
                            anims.add(alphaAnim);
                        } else {
                            v.setAlpha(1f);
                        }
                    }
                }
            } else {
                for (TextView v : targets) {
                    if (v != null) {
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 0f);
                        alphaAnim.setDuration(80L);
                        alphaAnim.setInterpolator(new LinearInterpolator());
                        alphaAnim.addListener(new n0_2(v, 6));
                        anims.add(alphaAnim);
                    }
                }
            }
        }

        detailsAnimator = new AnimatorSet();
        detailsAnimator.playTogether(anims);
        detailsAnimator.addListener(new AnimationCallback(this, expand, onComplete, 0));
        detailsAnimator.start();
    }

    /**
     * Focuses the initial film about 200 ms after the films list has items and is ready. Until
     * then isScrollPending stays true so the focus can be retried. When another adapter is shown,
     * the pending request is dropped.
     */
    public final void scheduleInitialFocus() {
        if (recyclerView == null) {
            return;
        }
        cancelPendingFocus();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        FilmsAdapter films = filmsAdapter;
        if (adapter != films) {
            isScrollPending = false;
            return;
        }
        // Items not there yet: focus once they arrive
        if (films.items.size() == 0) {
            isScrollPending = true;
            return;
        }
        if (!filmsAdapter.isReady()) {
            isScrollPending = true;
            return;
        }
        int position = getInitialFocusPosition(filmsAdapter.items.size());
        isScrollPending = false;
        recyclerView.postDelayed(new DelayedFocusTask(this, position, 1), 200L);
    }

    /**
     * Starts two count tasks once. countsPreloaded is set only if both were started without
     * throwing; a failure is logged and a later call tries again. -1 for user or playlist means no
     * active session, and nothing is started.
     */
    public final void preloadMediaGroupCountsIfNeeded() {
        if (this.countsPreloaded) {
            return;
        }
        SessionManager2 session = SessionManager2.getInstance(getApplicationContext());
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        if (userId != -1L && playlistId != -1L) {
            AppDatabase database = AppDatabase.getInstance(this);
            try {
                ConcurrentHashMap groupCounts = MediaGroupCountCache.countsByGroup;
                MediaCountTask firstCountTask = new MediaCountTask(3, userId, playlistId, database);
                new CallableSingle(firstCountTask, 1).execute();
                MediaCountTask secondCountTask = new MediaCountTask(4, userId, playlistId, database);
                new CallableSingle(secondCountTask, 1).execute();
                this.countsPreloaded = true;
            } catch (Exception e) {
                Log.w("FadeMove", "preloadMediaGroupCountsIfNeeded: failed to warm counts", e);
            }
        }
    }

    /**
     * Moves focus into the content list, keeping the user's place where possible. Does nothing
     * when there is no adapter or no items.
     */
    public final void focusContent() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null && recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() != 0) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            boolean grouped = isGroupedMode;
            int fallback = 0;
            // Grouped mode: focus goes to an item inside a group rather than to a row position.
            if (grouped && groupController != null) {
                ArrayList groupList = groups;
                if (!groupList.isEmpty()) {
                    PagingState group = currentGroup;
                    if (!(layoutManager instanceof LinearLayoutManager)) {
                        this.recyclerView.requestFocus();
                        return;
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    // Fall back to the first visible group when the current one is gone
                    if (group == null || !groupList.contains(group)) {
                        int first = manager.f1();
                        group = first >= 0 && first < groupList.size() ? (PagingState) groupList.get(first) : (PagingState) groupList.get(0);
                        lastFocusIndex = 0;
                    }
                    int size = group.items.size();
                    // Clamps the remembered index into the group, e.g. lastFocusIndex 7 in a group
                    // of 5 gives 4.
                    int index = size > 0 ? Math.max(0, Math.min(lastFocusIndex, size - 1)) : fallback;
                    this.recyclerView.post(new GroupItemFocusTask(this, group.id, index, 0));
                    return;
                }
            }
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) layoutManager;
                int position;
                boolean alignToRow;
                // A pending lateral-focus index is clamped to the last item. It is used only while
                // it is on screen or before any layout (first is -1); otherwise the first visible
                // row is used.
                if (isFocusPending) {
                    position = Math.min(pendingFocusIndex, Math.max(0, this.recyclerView.getAdapter().getItemCount() - 1));
                    isFocusPending = false;
                    int first = manager.f1();
                    int last = manager.g1();
                    if (first == -1 || position >= first && position <= last) {
                        alignToRow = false;
                    } else {
                        position = first;
                        alignToRow = true;
                    }
                } else {
                    // Without a pending index, the first fully visible position is taken, then the
                    // first partly visible one.
                    position = manager.c1();
                    if (position == -1) {
                        position = manager.f1();
                    }
                    alignToRow = true;
                }
                if (position == -1) {
                    position = 0;
                }
                // Move to the first column of the row
                if (alignToRow) {
                    int spanCount = manager.F;
                    // Snaps to the start of the row, e.g. position 13 with 5 spans becomes 10.
                    if (spanCount > 1 && position > 0) {
                        position -= position % spanCount;
                    } else {
                        position = Math.max(0, position);
                    }
                }
                requestFocusAt(manager, position);
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int position;
                if (isFocusPending) {
                    position = Math.min(pendingFocusIndex, Math.max(0, this.recyclerView.getAdapter().getItemCount() - 1));
                    isFocusPending = false;
                    int first = manager.f1();
                    int last = manager.g1();
                    if (first != -1 && (position < first || position > last)) {
                        position = first;
                    }
                } else {
                    position = manager.f1();
                }
                requestFocusAt(manager, position != -1 ? position : fallback);
            } else {
                this.recyclerView.requestFocus();
            }
        }
    }

    /**
     * Looks up the per-user key first and falls back to the unscoped key when no per-user value is
     * stored.
     */
    public final String getStringPreference(SharedPreferences preferences, String key) {
        String value = preferences.getString(buildUserScopedKey(key), null);
        return value == null ? preferences.getString(key, null) : value;
    }

    /**
     * Going to the menu leaves both grouped-navigation states, and opens the menu if it is closed.
     */
    public final void focusMenu() {
        View view = getMenuFocusView();
        if (view != null) {
            if (isGroupedMode) {
                isInGroupList = false;
                isInGroupItems = false;
            }
            if (!isMenuVisible) {
                showMenu();
            }
            view.requestFocus();
        }
    }

    /**
     * The special categories are matched before the group id. Favourites and play history never go
     * through group loading, whatever currentGroupId holds. A blank category loads nothing.
     */
    public final void loadMediaData() {
        if (TextUtils.isEmpty(currentCategory)) {
            return;
        }
        if ("Favoris".equals(currentCategory)) {
            runOnUiThread(new FilmsUiTask(this, 18));
            return;
        }
        if (getString(com.haxapps.waveiptv.R.string.text_historique_de_lecture).equals(currentCategory)) {
            runOnUiThread(new FilmsUiTask(this, 19));
            return;
        }
        if (isGroupSelectorType(contentType)) {
            runOnUiThread(new FilmsUiTask(this, 20));
            return;
        }
        long groupId = currentGroupId;
        String category = currentCategory;
        String type = contentType;
        // A null contentType is treated as "films".
        String safeType = type == null ? "films" : type;
        // No usable group id yet: resolve it in the background first
        if (groupId <= 0L && !isVirtualGroupId(groupId)) {
            CompletableFuture.supplyAsync(new TaskSupplier(this, category, 0)).thenAccept(new FilmsDataConsumer(this, category, safeType, 0));
            return;
        }
        runOnUiThread(new LoadGroupTask(this, groupId, category, safeType, 2));
    }

    /**
     * Tries the view at the position, then the first visible view, then the RecyclerView itself.
     * Focus always lands in the list even when the target row is not laid out.
     */
    public final void requestFocusAt(LinearLayoutManager manager, int position) {
        View view = manager.s(position);
        if (view != null) {
            view.requestFocus();
            return;
        }
        int first = manager.f1();
        if (first != -1) {
            View firstView = manager.s(first);
            if (firstView != null) {
                firstView.requestFocus();
                return;
            }
        }
        recyclerView.requestFocus();
    }

    /**
     * Rebuilds the group item cache in the background when there is an adapter and an active user
     * and playlist. Otherwise the cache is cleared so stale items from an earlier session are not
     * served.
     */
    public final void refreshGroupItemCache() {
        SessionManager2 monitor = connectivityMonitor;
        long userId;
        if (monitor != null) {
            userId = monitor.getActiveUserId();
        } else {
            userId = -1L;
        }
        SessionManager2 monitor1 = connectivityMonitor;
        long playlistId;
        if (monitor1 != null) {
            playlistId = monitor1.getActivePlaylistId();
        } else {
            playlistId = -1L;
        }
        if (browseAdapter != null && userId != -1L && playlistId != -1L) {
            backgroundExecutor.execute(new androidx.media3.exoplayer.source.preload.i_2(3, userId, playlistId, this));
            return;
        }
        synchronized (mediaCountCache) {
            mediaCountCache.clear();
        }
    }

    /**
     * Returns a copy taken under the cache lock, so callers can iterate without holding it. A
     * missing or empty entry gives an empty list.
     */
    public final List getCachedGroupItems(String key) {
        ArrayList copy;
        synchronized (mediaCountCache) {
            List cached = (List) mediaCountCache.get(key);
            if (cached == null || cached.isEmpty()) {
                return Collections.emptyList();
            }
            copy = new ArrayList<>(cached);
        }
        return copy;
    }

    /**
     * Loads both count tasks in parallel on the IO scheduler and delivers the combined result on
     * the main thread.
     */
    public final void loadMediaCounts() {
        // A load is already running: ask for another one when it ends
        if (isCountsLoading) {
            needsRefresh = true;
            return;
        }
        // Counts already warmed by preloadMediaGroupCountsIfNeeded are shown without querying
        // again.
        if (countsPreloaded) {
            showMediaCounts();
            return;
        }
        isCountsLoading = true;
        countsPreloaded = false;
        SessionManager2 session = SessionManager2.getInstance(getApplicationContext());
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        AppDatabase database = AppDatabase.getInstance(this);
        ConcurrentHashMap groupCounts = MediaGroupCountCache.countsByGroup;
        // Snapshots of the current cache are taken before the load and passed to the consumer with
        // the new results. Negative cached totals are passed as 0.
        HashMap groupSnapshot = new HashMap<>(MediaGroupCountCache.countsByGroup);
        HashMap categorySnapshot = new HashMap<>(MediaGroupCountCache.countsByCategory);
        int filmCount = Math.max(0, MediaGroupCountCache.filmCount);
        int serieCount = Math.max(0, MediaGroupCountCache.serieCount);
        int channelCount = Math.max(0, MediaGroupCountCache.channelCount);
        int favoriteFilmCount = Math.max(0, MediaGroupCountCache.favoriteFilmCount);
        int favoriteSerieCount = Math.max(0, MediaGroupCountCache.favoriteSerieCount);
        int historyCount = Math.max(0, MediaGroupCountCache.historyCount);
        MediaCountTask firstCountTask = new MediaCountTask(2, userId, playlistId, database);
        CallableSingle firstSource = new CallableSingle(firstCountTask, 1);
        MediaCountTask secondCountTask = new MediaCountTask(1, userId, playlistId, database);
        CallableSingle secondSource = new CallableSingle(secondCountTask, 1);
        com.google.firebase.remoteconfig.a_2 combiner = new com.google.firebase.remoteconfig.a_2(3);
        ZipFunction zipper = new ZipFunction(combiner);
        TaskSource[] sources = {firstSource, secondSource};
        ZippedSingle zipped = new ZippedSingle(sources, zipper, 2).subscribeOn(BackgroundSchedulers.io);
        ObservableScheduler mainScheduler = ObservableFactory.mainThread();
        new ZippedSingle(zipped, mainScheduler, 0).subscribe(
                new MediaCountsConsumer(this, groupSnapshot, categorySnapshot, filmCount, serieCount, channelCount, favoriteFilmCount, favoriteSerieCount, historyCount),
                new FilmsLoadErrorTask(this, 11));
    }

    /**
     * Sidebar width used as the drawer's base offset. A positive fixed layout width comes first,
     * since MATCH_PARENT and WRAP_CONTENT are negative. Then the measured width if the sidebar is
     * visible, else 0.
     */
    public final float getSidebarWidth() {
        View sidebar = sidebarView;
        if (sidebar == null) {
            return 0.0F;
        }
        ViewGroup.LayoutParams params = sidebar.getLayoutParams();
        if (params != null) {
            int width = params.width;
            if (width > 0) {
                return width;
            }
        }
        if (sidebarView.getVisibility() == View.VISIBLE) {
            int width = sidebarView.getWidth();
            if (width > 0) {
                return width;
            }
        }
        return 0.0F;
    }

    /**
     * Fills the details panel from one film. Each row whose value is null or empty is hidden, so
     * nothing from the previous film stays visible.
     */
    public final void bindFilmDetails(FilmEntity entity) {
        View noteContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.noteContainer);
        View genresContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.genresContainer);
        View releaseDateContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.releaseDateContainer);
        View durationContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.durationContainer);
        View directorContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.directorContainer);
        View castContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.castContainer);
        this.titleView.setText(entity.title);
        this.titleView.setSelected(true);
        View title = this.titleView;
        String titleText = entity.title;
        title.setVisibility(titleText != null && !titleText.isEmpty() ? View.VISIBLE : View.GONE);
        String summary = entity.summary;
        if (summary != null && !summary.isEmpty()) {
            filmSummary.setText(entity.summary);
            filmSummary.setVisibility(View.VISIBLE);
        } else {
            filmSummary.setVisibility(View.GONE);
        }
        String rating = entity.rating;
        if (rating != null && !rating.isEmpty()) {
            try {
                // A rating that does not parse, or is 0 or below, hides the whole rating row.
                float ratingValue = Float.parseFloat(entity.rating);
                if (ratingValue > 0.0F) {
                    // Rating is out of ten, the bar shows five stars
                    float stars = ratingValue / 2.0F;
                    View bar = this.ratingBar;
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                        this.ratingBar.setRating(stars);
                    }
                    View label = this.ratingLabel;
                    if (label != null) {
                        label.setVisibility(View.VISIBLE);
                        this.ratingLabel.setText(getString(com.haxapps.waveiptv.R.string.text_1f10, Float.valueOf(ratingValue)));
                    }
                    noteContainer.setVisibility(View.VISIBLE);
                } else {
                    View bar = this.ratingBar;
                    if (bar != null) {
                        bar.setVisibility(View.GONE);
                    }
                    View label = this.ratingLabel;
                    if (label != null) {
                        label.setVisibility(View.GONE);
                    }
                    noteContainer.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                View bar = this.ratingBar;
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
                View label = this.ratingLabel;
                if (label != null) {
                    label.setVisibility(View.GONE);
                }
                noteContainer.setVisibility(View.GONE);
            }
        } else {
            View bar = this.ratingBar;
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
            View label = this.ratingLabel;
            if (label != null) {
                label.setVisibility(View.GONE);
            }
            noteContainer.setVisibility(View.GONE);
        }
        String genres = entity.genres;
        if (genres != null && !genres.isEmpty()) {
            genresView.setText(entity.genres);
            genresContainer.setVisibility(View.VISIBLE);
        } else {
            genresContainer.setVisibility(View.GONE);
        }
        String releaseDate = entity.releaseDate;
        if (releaseDate != null && !releaseDate.isEmpty()) {
            String formatted = DateUtils.formatDate(entity.releaseDate);
            releaseDateView.setText(formatted);
            releaseDateContainer.setVisibility(View.VISIBLE);
        } else {
            releaseDateContainer.setVisibility(View.GONE);
        }
        String duration = entity.duration;
        if (duration != null && !duration.isEmpty()) {
            TextView durationLabel = durationView;
            String durationText = entity.duration;
            if (durationText != null && !durationText.isEmpty()) {
                // "h:mm" becomes "XhYYmin" or "Ymin"
                String[] parts = durationText.split(":");
                if (parts.length >= 2) {
                    try {
                        int hours = Integer.parseInt(parts[0]);
                        int minutes = Integer.parseInt(parts[1]);
                        if (hours == 0) {
                            durationText = String.format("%dmin", Integer.valueOf(minutes));
                        } else {
                            durationText = String.format("%dh%02dmin", Integer.valueOf(hours), Integer.valueOf(minutes));
                        }
                    } catch (NumberFormatException e) {
                        // keep the raw value
                    }
                }
            } else {
                durationText = "";
            }
            durationLabel.setText(durationText);
            durationContainer.setVisibility(View.VISIBLE);
        } else {
            durationContainer.setVisibility(View.GONE);
        }
        String director = entity.director;
        if (director != null && !director.isEmpty()) {
            directorView.setText(entity.director);
            directorContainer.setVisibility(View.VISIBLE);
        } else {
            directorContainer.setVisibility(View.GONE);
        }
        String cast = entity.cast;
        if (cast != null && !cast.isEmpty()) {
            String[] names = entity.cast.split(",");
            // Only a list of more than three names is cut to the first three, trimmed. Three or
            // fewer are shown exactly as stored.
            String castText = names.length > 3 ? names[0].trim() + ", " + names[1].trim() + ", " + names[2].trim() : entity.cast;
            castView.setText(castText);
            castContainer.setVisibility(View.VISIBLE);
        } else {
            castContainer.setVisibility(View.GONE);
        }
    }
}
