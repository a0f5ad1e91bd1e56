package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.leanback.widget.k2_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j;
import androidx.recyclerview.widget.q1_2;

import com.bumptech.glide.o_2;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import app.rx.c_2;

import e5.r_2;
import app.epg.GroupedSectionAdapter;
import app.epg.IntValueExtractor;
import app.epg.IndexListener;
import app.epg.FilmActionTask;
import app.epg.FocusCallback;
import app.epg.MarkerInterface;
import app.epg.GroupLoadCallback;
import app.epg.FilmsAdapter;
import app.epg.FilmsActivityReceiver;
import app.epg.FocusWatcher;
import app.epg.DelayedFocusTask;
import app.epg.FadeImageTarget;
import app.epg.GroupsAdapter;
import app.epg.FilmsActivityTask3;
import app.epg.RunnableWrapper;
import app.epg.TypedDelegate;
import app.epg.ActivityTask;
import app.epg.GroupCallable;
import app.epg.PagingState;

import app.adapters.FilmHistoryAdapter;

import api.IdApiClient;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import app.session.SessionManager2;

import m5.g_2;

import ub.e_2;

import v4.b_2;

import vb.a_2;

public class FilmsActivity extends BaseActivity
        implements View.OnFocusChangeListener, FocusCallback, MarkerInterface, IndexListener {
    private static final String TAG = "FilmsActivity";
    /**
     * Sentinel id of the group built by createVirtualAllGroup, tested through isVirtualAllGroup.
     */
    private static final long VIRTUAL_ALL_ID = -1000L;
    private static final long RETRY_DELAY_BASE_MS = 50;
    private static final int RETRY_COUNT = 5;

    public static final DecelerateInterpolator DECELERATE = new DecelerateInterpolator();
    public String selectedItemKey;
    public SearchView searchView;
    public ValueAnimator menuAnimator;
    public DrawerLayout drawerLayout;
    public RecyclerView groupsRecyclerView;
    public ActivityTask activityTask;
    public View menuHeaderView;
    // Content Type of the data (can be "series" or "films")
    public String contentType;
    public String currentGroupName;
    public IdApiClient apiClient;
    public ImageButton viewModeButton;
    public ExecutorService executor;
    public View viewModeContainer;
    public Handler mainHandler;
    public ImageButton leftButton;
    public AppDatabase database;
    public FocusWatcher focusWatcher;
    public GroupedSectionAdapter groupedAdapter;
    public k2_2 browseAdapter;
    public GroupDao groupDao;
    public GroupVisibilityDao groupVisibilityDao;
    public PopupWindow groupPickerPopup;
    public AlertDialog alertDialog;
    public UpdateViewModel updateViewModel;
    public PagingState pagingState;
    public FilmHistoryAdapter historyAdapter;
    public BroadcastReceiver contentReceiver;
    public BroadcastReceiver groupReceiver;
    public h_2 leanbackHelper;
    public int spanCount;
    public View lastFocusedView;
    public int visibleRowCount;
    public int itemWidth;
    public SessionManager2 sessionManager;
    public int itemHeight;
    public UserDao userDao;
    public FilmsAdapter filmsAdapter;
    public boolean isGridMode;
    public ShapeableImageView avatarView;
    public RecyclerView recyclerView;
    public TextView profileNameView;
    public String contentSource;
    public View detailsPanel;
    public LinearLayout detailsContainer;
    public String currentCategory;
    public View backdropView;
    public View gradientView;
    public TextView categoryPositionText;
    public TextView[] animatedViews;
    public AnimatorSet detailsAnimator;
    public int expandedMenuWidth;
    public RunnableWrapper runnableWrapper;
    public int collapsedMenuWidth;
    public ImageView mainFilmImage;
    public float expandedMenuOffset;
    public TextView titleView;
    public TextView yearView;
    public TextView statusMessageView;
    public TextView genresView;
    public TextView directorView;
    public TextView castView;
    public TextView summaryView;
    public h_2 secondaryLeanbackHelper;
    public View popupContentView;
    public TextView durationView;
    public GridLayoutManager gridLayoutManager;
    public RecyclerView popupRecyclerView;
    public TextView ratingTextView;
    public TextView popupTitleView;
    public View popupHeaderView;
    public RatingBar ratingBar;
    public View popupFooterView;
    public AnimatorSet fadeAnimator;
    public TextView favoriteLabel;
    public TextView activePlaylistLabel;
    public DelayedFocusTask delayedFocusTask;
    public View favoriteIndicator;
    public WeakReference pendingFocusRef;
    public GroupsAdapter groupsAdapter;
    public String lastTitle;
    public final HashMap mediaCountCache;
    public boolean isScrolling;
    public final Handler uiHandler;
    public View currentFocusedView;
    public long currentGroupId;
    public boolean isDetailsShown;
    public boolean isDialogShowing;
    public final ArrayList groupedItems;
    public boolean isGroupedLoading;
    public long lastRequestTime;
    public long lastBackPressTime;
    public final Set inFlightKeys;
    public final AtomicLong loadGeneration;
    public final TypedDelegate typedDelegate;
    public int groupedPage;
    public boolean isAnimating;
    public final Handler focusHandler;
    public final Handler scrollHandler;
    public final ArrayList currentItems;
    public boolean isFirstLoad;
    public int focusedIndex;
    public boolean isLoading;
    public boolean hasMoreItems;
    public int loadedItemCount;
    public int totalItemCount;
    public boolean isMenuOpen;
    public boolean isMenuFocused;
    public boolean isFocusPending;
    public int itemsPerRow;
    public boolean hasSavedScroll;
    public int lastFirstVisible;
    public long lastScrollTime;
    public int currentPosition;
    public int scrollOffset;
    public int selectedItemId;
    public boolean isSerie;
    public boolean isSearchMode;
    public String currentFilter;
    public String watchFilter;
    public final a_2 disposables;
    public final ConcurrentHashMap groupCountCache;
    public final ExecutorService backgroundExecutor;
    public final ArrayList groupsList;
    public boolean groupsLoaded;
    public boolean isFetching;
    public boolean isFavoritesGroup;
    public boolean hasFocusRestored;
    public boolean isOnline;
    public boolean showWatchedBadges;
    public boolean groupLocked;
    public volatile boolean isLeaving;
    public final q1_2 layoutCallback;
    public boolean isPopupShowing;
    public int popupSelectedIndex;
    public String highlightedTitle;
    public final Handler searchHandler;
    public final AtomicLong lastAnimationTime;
    public volatile boolean isRefreshing;
    public boolean isMenuVisible;
    public boolean hasPendingScroll;
    public View pendingScrollView;
    public final Handler menuHandler;
    public boolean isFirstResume;
    public long lastUpdateVersion;
    public final FilmsActivityReceiver watchedReceiver;
    public final FilmsActivityReceiver visibilityReceiver;
    public final FilmsActivityReceiver orderReceiver;
    public final a_2 subscriptions;

    public FilmsActivity() {
        new ArrayList<>();
        mediaCountCache = new HashMap<>();
        isScrolling = false;
        uiHandler = new Handler(Looper.getMainLooper());
        currentFocusedView = null;
        // -1 differs from VIRTUAL_ALL_ID, so loadGroupedView does nothing until the "all" group id
        // is set.
        currentGroupId = -1L;
        isDetailsShown = false;
        isDialogShowing = false;
        groupedItems = new ArrayList<>();
        isGroupedLoading = false;
        lastRequestTime = -1L;
        lastBackPressTime = 0L;
        inFlightKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());
        loadGeneration = new AtomicLong();
        typedDelegate = new TypedDelegate(this, 11);
        groupedPage = 0;
        isAnimating = false;
        // Handler() binds to the looper of the constructing thread, which for an activity is the
        // main thread.
        focusHandler = new Handler();
        scrollHandler = new Handler();
        currentItems = new ArrayList<>();
        isFirstLoad = true;
        focusedIndex = 0;
        isLoading = false;
        hasMoreItems = false;
        loadedItemCount = 0;
        totalItemCount = 0;
        isMenuOpen = false;
        isMenuFocused = false;
        isFocusPending = false;
        itemsPerRow = 0;
        hasSavedScroll = false;
        lastFirstVisible = -1;
        lastScrollTime = 0L;
        currentPosition = 0;
        scrollOffset = 0;
        selectedItemId = -1;
        isSerie = false;
        isSearchMode = false;
        currentFilter = "all";
        watchFilter = "all";
        disposables = new a_2(0);
        groupCountCache = new ConcurrentHashMap<>();
        // A single thread runs these tasks one at a time, in submission order.
        backgroundExecutor = Executors.newSingleThreadExecutor();
        groupsList = new ArrayList<>();
        groupsLoaded = false;
        isFetching = false;
        isFavoritesGroup = false;
        hasFocusRestored = false;
        isOnline = true;
        showWatchedBadges = true;
        groupLocked = false;
        isLeaving = false;
        layoutCallback = new q1_2(this, 2);
        isPopupShowing = false;
        popupSelectedIndex = 0;
        new Handler(Looper.getMainLooper());
        highlightedTitle = "";
        searchHandler = new Handler(Looper.getMainLooper());
        lastAnimationTime = new AtomicLong(0L);
        isRefreshing = false;
        new Handler(Looper.getMainLooper());
        isMenuVisible = false;
        hasPendingScroll = false;
        pendingScrollView = null;
        menuHandler = new Handler(Looper.getMainLooper());
        isFirstResume = true;
        lastUpdateVersion = 0L;
        watchedReceiver = new FilmsActivityReceiver(this, 5);
        visibilityReceiver = new FilmsActivityReceiver(this, 6);
        orderReceiver = new FilmsActivityReceiver(this, 0);
        subscriptions = new a_2(0);
    }

    // Ids of the groups whose item count differs between the two maps
    public static HashSet changedGroupIds(HashMap oldMap, ConcurrentHashMap newMap) {
        HashSet<Long> changedGroups = new HashSet<>();
        HashSet<Long> allKeys = new HashSet<>();

        allKeys.addAll(oldMap.keySet());
        if (newMap != null) {
            allKeys.addAll(newMap.keySet());
        }

        // Iterate through keys and compare values
        for (Long key : allKeys) {
            if (key == null) {
                continue;
            }

            // A key missing from a map counts as 0. So old {5:3} and new {5:3, 7:0} give an empty
            // set, while new {5:4} gives {5}. Values must be Integer, a null newMap means every
            // new count is 0, and oldMap must not be null.
            int oldCount = (Integer) oldMap.getOrDefault(key, 0);
            int newCount = 0;
            if (newMap != null) {
                newCount = (Integer) newMap.getOrDefault(key, 0);
            }

            if (oldCount != newCount) {
                changedGroups.add(key);
            }
        }
        return changedGroups;
    }

    public static String toSectionName(String contentType) {
        // This differs from toContentKey: LIVE becomes "chaines" here and "live" there. Other
        // types are lowercased, so "SERIES" already gives "series".
        if (contentType == null) return "films"; // Par défaut

        // Cas spécial pour VOD
        if ("VOD".equalsIgnoreCase(contentType)) {
            return "films";
        }

        // Cas spécial pour SERIE
        if ("SERIE".equalsIgnoreCase(contentType)) {
            return "series";
        }

        // Cas spécial pour LIVE
        if ("LIVE".equalsIgnoreCase(contentType)) {
            return "chaines";
        }

        // Pour les autres types, convertir en minuscules
        return contentType.toLowerCase();
    }

    public static String toContentKey(String contentType) {
        if ("VOD".equalsIgnoreCase(contentType)) return "films";
        if ("SERIE".equalsIgnoreCase(contentType) || "SERIES".equalsIgnoreCase(contentType)) return "series";
        if ("LIVE".equalsIgnoreCase(contentType)) return "live";
        // A null type falls back to "films". Locale.US keeps the lowercasing independent of the
        // device language.
        return contentType == null ? "films" : contentType.toLowerCase(Locale.US);
    }

    // Runs a database operation, retrying while the database is locked
    public static void runWithRetry(Runnable operation) {
        // Five attempts with four sleeps between them: 50, 100, 200 and 400 ms, 750 ms at worst,
        // so the 1000 ms cap is never reached at this count. Each sleep blocks the calling thread.
        int count = RETRY_COUNT;
        long delay = RETRY_DELAY_BASE_MS;

        for (int attempt = 1; attempt <= count; attempt++) {
            try {
                operation.run();
                return;
            } catch (SQLiteDatabaseLockedException e) {
                // Only a locked database is retried. Any other exception escapes on the first
                // attempt, and the fifth lock failure is rethrown to the caller.
                if (attempt == count) throw e;

                // Backoff exponentiel avec plafond
                j.r(attempt, "Database locked (attempt ", "/5)", TAG);
                SystemClock.sleep(delay);
                delay = Math.min(delay * 2, 1000); // Max 1s
            }
        }
    }

    public static ArrayList pageSlice(ArrayList list, int currentItemCount, int pageNumber) {
        // A start at or past the end yields an empty list rather than an exception.
        if (list.isEmpty() || pageNumber >= list.size()) {
            return new ArrayList<>();
        }

        int listSize = list.size();
        // The second argument is the slice length and the third is the start index. Example: 10
        // items, start 8, length 5 gives items 8 and 9. A length of 0 or less returns everything
        // from the start, and a negative start makes subList throw.
        int toIndex = currentItemCount > 0 ? Math.min(list.size(), pageNumber + currentItemCount) : listSize;

        // The result is a new list, so changing it does not alter the source list.
        return new ArrayList<>(list.subList(pageNumber, toIndex));
    }

    public static float parseFloatOrZero(String s) {
        // Null, empty or non-numeric text gives 0 instead of throwing.
        if (s == null || s.isEmpty()) return 0.0f;
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    public static EpisodeEntity findNextEpisode(
            AppDatabase database,
            long userId,
            long playlistId,
            int seriesId,
            int lastSeenSeason,
            int lastSeenEpisode) {

        EpisodeEntity next = null;

        // Step 1: Get all season numbers for this series
        ArrayList<Integer> seasonNumbers =
                database.episodeDao().getSeasonNumbers(String.valueOf(seriesId));
        Collections.sort(seasonNumbers);

        // Season 0 episode 0 means nothing has been watched yet, so the walk starts at the very
        // first episode instead of searching for a last-seen one.
        boolean reached = (lastSeenSeason == 0 && lastSeenEpisode == 0);

        // Step 2: Walk seasons from last seen → upward
        for (int seasonNumber : seasonNumbers) {
            // Seasons are sorted ascending, so earlier ones are skipped. Example: last seen S2E5
            // with seasons 1, 2 and 3: S1 is skipped, S2 is scanned up to E5, then S2E6 onward and
            // all of S3 are checked.
            if (seasonNumber < lastSeenSeason) continue;

            ArrayList<EpisodeEntity> seasonEpisodes =
                    database.episodeDao().getEpisodesBySeason(seasonNumber, String.valueOf(seriesId));

            Collections.sort(seasonEpisodes,
                    Comparator.comparingInt(new IntValueExtractor(3)));

            // Step 3: Walk episodes
            for (EpisodeEntity ep : seasonEpisodes) {
                // If the last-seen episode is not in the list, reached never turns true and every
                // episode is skipped, which ends in the first-episode fallback below.
                if (!reached) {
                    if (seasonNumber == lastSeenSeason && ep.episodeNumber == lastSeenEpisode) {
                        reached = true;
                    }
                    continue; // skip until we reach last seen
                }

                // We are now strictly AFTER last seen episode
                EpisodeProgressEntity progress =
                        database.episodeProgressDao().getProgress(
                                userId,
                                playlistId,
                                ep.episodeId);

                // If never started OR not watched → this is NEXT
                if (progress == null || !progress.isWatched()) {
                    return ep; // FIRST unwatched AFTER resume
                }
            }
        }

        // Step 4: If no unwatched episode follows → fallback to first episode
        if (!seasonNumbers.isEmpty()) {
            EpisodeDao episodeDao = database.episodeDao();
            ArrayList<EpisodeEntity> fallbackSeason =
                    episodeDao.getEpisodesBySeason(
                            seasonNumbers.get(0),
                            String.valueOf(seriesId));

            if (!fallbackSeason.isEmpty()) {
                Collections.sort(fallbackSeason,
                        Comparator.comparingInt(new IntValueExtractor(3)));
                next = fallbackSeason.get(0);
            }
        }

        return next;
    }

    // Glide options used for poster images
    public static g_2 posterOptions() {
        g_2 options = (g_2) ((g_2) new g_2().f(com.haxapps.waveiptv.R.drawable.default_image)).d(x4.j.b);
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory for
        // posters without transparency.
        b_2 format = b_2.PREFER_RGB_565;
        options = (g_2) ((g_2) options.s(r_2.f, format).s(i5.h_2.a, format)).v(false);
        options = (g_2) ((g_2) options.s(c5.a_2.b, 30000)).l(Integer.MIN_VALUE, Integer.MIN_VALUE);
        return (g_2) options.s(i5.h_2.b, Boolean.TRUE);
    }

    public static int firstFocusableId(View... views) {
        for (View v : views) {
            // Views are checked in argument order, so earlier ones win. NO_ID is returned when
            // none is visible and focusable.
            if (v == null) continue;
            if (v.getVisibility() != View.VISIBLE) continue;
            if (!v.isFocusable()) continue;
            return v.getId();
        }
        return View.NO_ID;
    }

    public static boolean hasContentForGroup(
            AppDatabase db,
            GroupEntity group,
            long userId,
            long playlistId,
            String contentType) {

        if (group == null) return false;
        long groupId = group.getId();

        // The virtual "all" group has no rows of its own and is always treated as non-empty.
        if (groupId == VIRTUAL_ALL_ID) return true;

        try {
            // Only "VOD" and "SERIE" (case ignored) are counted. Any other value, including the
            // lowercase "films" and "series" used elsewhere in this class, reaches the final
            // return true.
            if ("VOD".equalsIgnoreCase(contentType)) {

                if (group.isCustom()) {
                    return db.customGroupEntryDao().countEntries(
                            groupId, userId, playlistId, "VOD") > 0;
                } else {
                    return db.filmDao().countFilmsInGroup(
                            userId, playlistId, groupId) > 0;
                }

            } else if ("SERIE".equalsIgnoreCase(contentType)) {

                if (group.isCustom()) {
                    return db.customGroupEntryDao().countEntries(
                            groupId, userId, playlistId, "SERIE") > 0;
                } else {
                    return db.serieDao().countSeriesInGroup(
                            userId, playlistId, groupId) > 0;
                }
            }
        } catch (Exception e) {
            Log.w(TAG,
                    "hasContentForGroup: unable to determine count for groupId=" + groupId, e);
            // Errors count as "has content", so a failing count never hides a group.
            return true; // fail-open
        }

        return true;
    }

    // Number of items shown for the current group or list
    public static int countItems(FilmsActivity activity) {
        AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
        long userId = SessionManager2.getInstance(activity).getUserId();
        long playlistId = SessionManager2.getInstance(activity).getPlaylistId();
        int count = 0;
        // Without a user and playlist in the session (-1 ids) the count stays 0, as it does for a
        // null contentType or contentSource or a type other than "films" or "series".
        if (userId != -1L && playlistId != -1L) {
            if (!activity.isSearchMode && !activity.isFavoritesGroup) {
                if (activity.contentType != null && activity.contentSource != null) {
                    if (isVirtualAllGroup(activity.currentGroupId)) {
                        if (activity.contentType.equals("films")) {
                            count = database.filmDao().countFilms(userId, playlistId);
                        } else if (activity.contentType.equals("series")) {
                            count = database.serieDao().countSeries(userId, playlistId);
                        }
                    } else {
                        GroupEntity group = database.groupDao().getGroupById(activity.currentGroupId);
                        if (activity.contentType.equals("films")) {
                            // Custom groups are counted by loading each member row. Entries whose
                            // film is gone or belongs to another user or playlist are not counted.
                            count = group != null && group.isCustom()
                                    ? loadCustomFilms(database, activity.currentGroupId, userId, playlistId).size()
                                    : database.filmDao().countFilmsInGroup(userId, playlistId, activity.currentGroupId);
                        } else if (activity.contentType.equals("series")) {
                            count = group != null && group.isCustom()
                                    ? loadCustomSeries(database, activity.currentGroupId, userId, playlistId).size()
                                    : database.serieDao().countSeriesInGroup(userId, playlistId, activity.currentGroupId);
                        }
                    }
                }
            } else {
                // Search results and favorites are counted from the adapter's items, or from
                // currentItems before the adapter exists, not from a group query.
                FilmsAdapter adapter = activity.filmsAdapter;
                count = adapter != null ? adapter.items.size() : activity.currentItems.size();
            }
        }
        return count;
    }

    // Resizes the static menu to its expanded or collapsed width and shifts the drawer accordingly
    public static void updateStaticMenuWidth(FilmsActivity activity) {
        View staticMenu = activity.findViewById(com.haxapps.waveiptv.R.id.static_menu);
        if (staticMenu != null) {
            boolean expanded = activity.isMenuExpanded();
            ViewGroup.LayoutParams layoutParams = staticMenu.getLayoutParams();
            if (expanded) {
                layoutParams.width = activity.expandedMenuWidth;
                staticMenu.setLayoutParams(layoutParams);
                activity.showMenuLabels();
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    // When expanded, expandedMenuOffset is added on top of the base offset. When
                    // collapsed, the base offset is used alone.
                    drawer.setTranslationX(activity.menuBaseOffset() + activity.expandedMenuOffset);
                }
            } else {
                layoutParams.width = activity.collapsedMenuWidth;
                staticMenu.setLayoutParams(layoutParams);
                activity.hideMenuLabels();
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    drawer.setTranslationX(activity.menuBaseOffset());
                }
            }
        }
    }

    public static void setTextAlpha(View root, float targetAlpha, long duration, boolean animate) {
        if (root == null) return;

        // Buttons are TextViews too, so their alpha changes as well, while other leaf views such
        // as images keep theirs.
        if (root instanceof TextView) {
            // Cancelling first stops an earlier fade from overwriting the new alpha when it ends
            // later.
            root.animate().cancel();
            if (animate) {
                root.animate()
                        .alpha(targetAlpha)
                        .setDuration(duration)
                        .setInterpolator(new LinearInterpolator())
                        .start();
            } else {
                root.setAlpha(targetAlpha);
            }
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setTextAlpha(vg.getChildAt(i), targetAlpha, duration, animate);
            }
        }
    }

    public static boolean isVirtualAllGroup(long groupId) {
        return groupId == VIRTUAL_ALL_ID;
    }

    public static ArrayList loadCustomFilms(AppDatabase database, long groupId, long userId, long playlistId) {
        ArrayList<CustomGroupEntryEntity> entries = database.customGroupEntryDao().getEntries(groupId);
        if (entries.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<FilmEntity> films = new ArrayList<>(entries.size());
        for (CustomGroupEntryEntity entry : entries) {
            // Entries of other users or playlists are skipped, so the result holds only films of
            // the given session, in entry order.
            if (entry == null || entry.playlistId != playlistId || entry.userId != userId) {
                continue;
            }
            String entryType = entry.contentType;
            if (entryType != null && entryType.equalsIgnoreCase("VOD")) {
                // contentId is narrowed to int for the lookup. A missing film is logged and left
                // out instead of failing the whole group.
                FilmEntity film = database.filmDao().getFilm((int) entry.contentId, userId, playlistId);
                if (film != null) {
                    films.add(film);
                    continue;
                }
                Log.w("FadeMove", "loadCustomFilms: film " + entry.contentId + " introuvable pour le groupe " + groupId);
            }
        }
        return films;
    }

    // Compares two group lists by id, display name and order
    public static boolean sameGroups(ArrayList list, ArrayList list1) {
        // The same reference, including both null, counts as equal. A null first list against a
        // non-null second one does not.
        if (list == list1) {
            return true;
        }
        if (list != null) {
            if (list.size() != list1.size()) {
                return false;
            }
            for (int i = 0; i < list.size(); i++) {
                GroupEntity group = (GroupEntity) list.get(i);
                GroupEntity other = (GroupEntity) list1.get(i);
                if (group != other) {
                    if (group == null || other == null) {
                        return false;
                    }
                    if (group.getId() != other.getId()) {
                        return false;
                    }
                    // Groups are compared by their shown name, the custom name when set and
                    // otherwise the original. A rename therefore counts as a change, while fields
                    // such as visibility do not.
                    if (!Objects.equals(group.getCustomName() != null ? group.getCustomName()
                            : group.getOriginalName(),
                            other.getCustomName() != null ? other.getCustomName() : other.getOriginalName())) {
                        return false;
                    }
                    if (group.getOrder() != other.getOrder()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static ArrayList loadCustomSeries(AppDatabase database, long groupId, long userId, long playlistId) {
        ArrayList<CustomGroupEntryEntity> entries = database.customGroupEntryDao().getEntries(groupId);
        if (entries.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<SerieEntity> series = new ArrayList<>(entries.size());
        for (CustomGroupEntryEntity entry : entries) {
            if (entry == null || entry.playlistId != playlistId || entry.userId != userId) {
                continue;
            }
            String entryType = entry.contentType;
            if (entryType != null && entryType.equalsIgnoreCase("SERIE")) {
                // As with films: contentId is narrowed to int, and a missing series is logged and
                // left out.
                SerieEntity serie = database.serieDao().getSerie((int) entry.contentId, userId, playlistId);
                if (serie != null) {
                    series.add(serie);
                    continue;
                }
                Log.w("FadeMove",
                        "loadCustomSeries: s\u00e9rie " + entry.contentId + " introuvable pour le groupe " + groupId);
            }
        }
        return series;
    }

    public static String itemKey(Object obj) {
        // The prefix keeps a film and a series with the same numeric id from sharing a key. Any
        // other object gives null.
        if (obj instanceof FilmEntity) return "film_" + ((FilmEntity) obj).streamId;
        if (obj instanceof SerieEntity) return "serie_" + ((SerieEntity) obj).seriesId;
        return null;
    }

    // Loads the grouped view of the virtual "all" group in the background
    public final void loadGroupedView() {
        if (!isVirtualAllGroup(currentGroupId)) {
            return;
        }
        // This blocks a second load while one is in flight. The flag is set only when a session
        // exists, so the error path below leaves it false.
        if (isGroupedLoading) {
            return;
        }
        String type = contentType;
        if (type == null) {
            // A null type falls back to films, and anything other than films or series is not
            // grouped.
            type = "films";
        }
        if (!"films".equalsIgnoreCase(type) && !"series".equalsIgnoreCase(type)) {
            return;
        }
        SessionManager2 session = SessionManager2.getInstance(this);
        long userId = session.getUserId();
        long playlistId = session.getPlaylistId();
        if (userId != -1L && playlistId != -1L) {
            isGroupedLoading = true;
            // Old sections are cleared and the adapter notified before the load starts, so stale
            // rows never show beside the loading message.
            groupedItems.clear();
            GroupedSectionAdapter adapter = groupedAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            pagingState = null;
            groupedPage = 0;
            statusMessageView.setVisibility(View.VISIBLE);
            statusMessageView.setText(getString(com.haxapps.waveiptv.R.string.grouped_view_loading));
            // Generation, group id and name are captured now and handed to both callbacks, so they
            // carry the state the load was started for.
            long generation = loadGeneration.get();
            long groupId = currentGroupId;
            String groupName = currentGroupName;
            GroupCallable callable = new GroupCallable(this, type, 1, userId, playlistId);
            c_2 source = new cc.b_2(callable, 1).e(hc.f_2.a);
            e_2 mainScheduler = ub.b_2.a();
            ac.c_2 disposable = new c_2(source, mainScheduler, 0).b(
                    new GroupLoadCallback(this, generation, groupId, groupName, 0),
                    new GroupLoadCallback(this, generation, groupId, groupName, 1));
            // The load is kept in subscriptions so it can be disposed together with the others.
            subscriptions.b(disposable);
            return;
        }
        statusMessageView.setVisibility(View.VISIBLE);
        statusMessageView.setText(getString(com.haxapps.waveiptv.R.string.grouped_view_error));
    }

    public final void loadPoster(FilmEntity film, ImageView view) {
        // Glide refuses to start a load for a destroyed activity, so nothing is requested once the
        // activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed() && view != null) {
            String posterUrl = film.posterUrl;
            if (posterUrl != null && !posterUrl.isEmpty()) {
                // The drawable currently shown is handed to the target, so the new poster can fade
                // in from it.
                Drawable current = view.getDrawable();
                o_2 request = com.bumptech.glide.c_2.b(this).e(this).l(film.posterUrl)
                        .a(((g_2) posterOptions().d(x4.j.b)).o(com.bumptech.glide.j.HIGH));
                request.H(new FadeImageTarget(current, view, 0), null, request, q5.f_2.a);
            } else {
                // A null or empty URL shows the placeholder at once, with no request.
                view.setImageResource(com.haxapps.waveiptv.R.drawable.placeholder);
            }
        }
    }

    public final void selectItem(Object item) {
        // The key is stored before the action is queued, and becomes null for anything that is
        // neither a film nor a series.
        selectedItemKey = itemKey(item);
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            runWhenReady(new FilmActionTask(this, film, 1));
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            runWhenReady(new FilmsActivityTask3(this, serie, 1));
        }
    }

    public final GroupEntity createVirtualAllGroup(long playlistId, long userId, String typeLabel) {
        GroupEntity g = new GroupEntity();

        g.setId(VIRTUAL_ALL_ID);
        g.setPlaylistId(playlistId);
        g.userId = userId;
        g.setType(typeLabel);
        // One above Integer.MIN_VALUE, lower than any order except MIN_VALUE itself, so this group
        // comes first when groups are sorted by ascending order.
        g.setOrder(Integer.MIN_VALUE + 1);
        g.setVisible(true);
        // Example: typeLabel "FILMS" gives "virtual_all_films". typeLabel must not be null.
        g.setCategoryId("virtual_all_" + typeLabel.toLowerCase(Locale.US));

        String label = getString(com.haxapps.waveiptv.R.string.vod_group_all);
        g.setOriginalName(label);
        // Both names get the same label, so the shown name is the same whichever one is read.
        g.setCustomName(label);
        g.setAddedOn(new Date());

        return g;
    }
}
