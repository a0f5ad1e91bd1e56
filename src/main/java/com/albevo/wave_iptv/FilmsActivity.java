/*
 * Drives a D-pad browser for films and series. It shows an expanding side menu, a main grid that
 * becomes a sectioned list on the virtual All group, a details panel for the focused item, and an
 * integrated group menu with counts. State lives in fields shared by main-thread handlers and
 * background executors. selectGroup bumps requestCounter before LoadContentTask runs, and
 * isRequestCurrent lets a late result see that the screen has moved on. Focus moves are posted or
 * delayed so they run after layout. onCreate wires views, observers and receivers, onPause
 * unregisters the receivers and saves the last group, and onResume registers them again and
 * reloads through startLoad.
 */
package com.albevo.wave_iptv;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import androidx.leanback.app.ListScrollListener;
import androidx.leanback.widget.GroupRepositoryOrReport;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j;
import androidx.recyclerview.widget.ScreenAdapterObserver;

import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;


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
import app.epg.FilmsGroupsAdapter;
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




import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import android.content.res.Resources;
import android.view.animation.AccelerateDecelerateInterpolator;
import androidx.leanback.widget.d0;
import androidx.media3.exoplayer.video.DeferredStepRunnable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.epg.FilmsActionTask;
import app.epg.GroupAdapter;
import app.epg.BackgroundLoadTask;
import app.epg.PlaybackSeekTask;
import app.epg.FilmsRefreshTask;
import app.epg.FilmsActivityCallback;
import app.epg.WidthAnimatorListener2;
import app.epg.SlideAnimListener;
import java.util.List;
import android.content.SharedPreferences;
import android.widget.Toast;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;
import app.epg.FilmsSelectionHandler;
import app.epg.ResetFocusCallback;
import app.epg.FilmEntityRunnable;
import app.epg.StickyHeaderDecoration;
import app.epg.GroupLockAction;
import app.epg.FilmsListResetTask;
import app.epg.FilmsResetTask;
import app.epg.LoadContentTask;
import app.epg.ContentTask;
import app.epg.FilmsLoadTask4;
import app.epg.FavoriteToggleTask;
import app.epg.SerieOpenRunnable;
import app.epg.GroupPinRunnable;
import app.epg.DetailsConsumer;
import app.epg.FavoriteRemover;
import app.session.FilmDaoImpl;
import app.popups.PopupListComponent;
import app.util.MappingFunction;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import androidx.leanback.widget.ViewAnimationEndListener;
import app.epg.AnimationCallback;
import app.epg.FilmsDataConsumer;
import app.epg.WatchedStatusCallback;
import app.epg.GroupVisibilityFilter;
import app.epg.FilmsLoadErrorTask;
import app.epg.MediaGroupCountCache;
import app.epg.ResizeAnimationListener;
import app.epg.TaskSupplier;
import data.ContentRepository;
import app.util.DateUtils;
import java.util.concurrent.CompletableFuture;
import android.view.KeyEvent;
import app.epg.EntityFilter;
import app.epg.FilmsActivityTask;
import ui.GroupPredicate;
import app.epg.Readiness;
import app.epg.StringUpdateTask;
import app.epg.TaskRunnable;
import app.epg.ViewActionRunnable3;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;
import android.content.Context;
import android.content.Intent;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import androidx.recyclerview.widget.SimpleItemAnimator;
import app.anim.AlphaUpdateListener;
import app.listeners.ViewsAnimatorListener;
import app.util.IptvUtils;
import com.bumptech.glide.Glide;
import app.epg.DismissClickListener;
import app.epg.FilmsMenuClickListener;
import app.epg.FocusRunnable;
import app.epg.SerieDetailsLauncher;
import app.epg.FilmsFocusTask;
import app.tagged.MultiWrapper;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.lifecycle.ViewModelStoreOwner;
import app.util.FocusChangeHandler;
import app.epg.FilmsActionClickListener;
import app.epg.FilmsFocusListener;
import app.epg.MenuFocusListener;
import app.epg.FilmsKeyListener;
import app.epg.EpisodeProgressInserter;
import app.epg.ViewDrawerListener;
import app.epg.FavoritesManager;
import app.epg.FilmsObserver;
import androidx.lifecycle.ViewModelProvider;
import app.util.TextFieldUtil;
import app.task.HandlerTask;
import app.update.UpdateState;
import app.update.UpdateStatus;
import android.view.animation.AnimationUtils;
import androidx.recyclerview.widget.EndActionAnimatorListener;
import app.epg.PendingIdQueue;
import anim.ViewAnimatorListener;
import android.widget.CompoundButton;
import androidx.appcompat.widget.SwitchCompat;
import app.epg.SectionViewHolder;
import app.epg.FilmsLoadTask2;
import app.epg.FilmSortComparator;
import app.epg.ChannelHistoryManager;
import app.epg.GroupLoadTask;
import app.epg.DeferredAction;
import app.epg.FilmsActivityTask2;
import app.epg.FilmsCleanupTask;

/**
 * Films and series browser screen: a collapsible side menu, a grid or list of titles (flat or
 * grouped), a details panel for the focused film, and group counts loaded in the background.
 *
 * Films screen of the app: builds the static side menu, the film list with its detail panel and
 * the integrated groups menu, and reacts to favorites, progress, playlist, user and group
 * broadcasts while it is alive.
 *
 * Grid screen for films or series with a group drawer. Receivers are registered in onResume and
 * removed in onPause, and onDestroy repeats the removal.
 */
public class FilmsActivity extends BaseActivity
        implements View.OnFocusChangeListener, FocusCallback, MarkerInterface, IndexListener {
    /**
     * Tag for the retry and group-count log lines. Most other log calls in the class pass the
     * literal "FilmsActivity" or "FadeMove" instead, so filtering on this tag alone misses them.
     */
    private static final String TAG = "FilmsActivity";
    /**
     * Id of the synthetic All group that createVirtualAllGroup builds. isVirtualAllGroup,
     * hasContentForGroup, countItems and loadMediaData single it out. It is distinct from the -1
     * that currentGroupId holds while no group has been chosen.
     */
    private static final long VIRTUAL_ALL_ID = -1000L;
    /**
     * First wait of runWithRetry. It doubles after each locked attempt, which gives waits of 50,
     * 100, 200 and 400 ms spread over RETRY_COUNT attempts.
     */
    private static final long RETRY_DELAY_BASE_MS = 50;
    /**
     * Number of attempts runWithRetry makes. The last locked attempt rethrows instead of sleeping,
     * so at most four sleeps happen.
     */
    private static final int RETRY_COUNT = 5;

    /**
     * One shared interpolator instance, reused by both halves of the animateDetailsThen fade on
     * every focus change instead of allocating a new one each time.
     */
    public static final DecelerateInterpolator DECELERATE = new DecelerateInterpolator();
    /**
     * Key from itemKey ("film_<streamId>" or "serie_<seriesId>") of the item last passed to
     * selectItem. It stays set until the next selectItem call.
     */
    public String selectedItemKey;
    public SearchView searchView;
    public ValueAnimator menuAnimator;
// === Views ===
    public DrawerLayout drawerLayout;
    public RecyclerView groupsRecyclerView;
    public ActivityTask activityTask;
    public View menuHeaderView;
// === State/Data ===
    // Content Type of the data (can be "series" or "films")
    public String contentType; // "series" ou "films"
    /**
     * Read only by matchesCurrentGroup. While this is null, every group name counts as matching.
     */
    public String currentGroupName;
    public IdApiClient apiClient;
    public ImageButton viewModeButton;
    /**
     * Worker pool created with four threads in onCreate. runInBackground recreates four threads
     * and startLoad one thread when they find it null or shut down. onDestroy shuts it down, and
     * shutdown lets queued tasks finish.
     */
    public ExecutorService executor;
    public View viewModeContainer;
    /**
     * Main-looper handler set in onCreate. loadFilmAsync builds a temporary one while this is
     * still null, and onResume posts FocusWatcher on it.
     */
    public Handler mainHandler;
    public ImageButton leftButton;
    public AppDatabase database;
    public FocusWatcher focusWatcher;
    /**
     * Adapter that loadGroupedView notifies after emptying groupedItems, so stale sections leave
     * the screen before the new load completes.
     */
    public GroupedSectionAdapter groupedAdapter;
    /**
     * refreshGroupItemCache refreshes the custom-group cache only when this is set. onCreate
     * builds it from the database before calling refreshGroupItemCache.
     */
    public GroupRepositoryOrReport browseAdapter;
    public GroupDao groupDao;
    public GroupVisibilityDao groupVisibilityDao;
    /**
     * The add-to-group popup. showGroupPicker dismisses the previous one before opening another,
     * and onPause and onDestroy dismiss it, so a popup does not stay open once the screen pauses.
     */
    public PopupWindow groupPickerPopup;
    public AlertDialog alertDialog;
    // Dependencies
    public UpdateViewModel updateViewModel;
    /**
     * Reset to null at the start of each grouped load by loadGroupedView, together with
     * groupedPage going back to 0.
     */
    public PagingState pagingState;
    /**
     * Adapter of the playback history list. showHistory, updateCounter and updateClearButton
     * compare the attached adapter with it or read its items.
     */
    public FilmHistoryAdapter historyAdapter;
    public BroadcastReceiver contentReceiver;
    public BroadcastReceiver groupReceiver;
    public ListScrollListener leanbackHelper;
    public int spanCount;
    /**
     * Preferred focus target of restoreFocus2 and of the refocus in onActivityResult. After a
     * profile screen returns (request 4), onActivityResult points it at the profile menu entry
     * held in detailsContainer.
     */
    public View lastFocusedView;
    public int visibleRowCount;
    public int itemWidth;
    public SessionManager2 sessionManager;
    public int itemHeight;
    public UserDao userDao;
// === Adapters/Managers ===
    public FilmsAdapter filmsAdapter;
    public boolean isGridMode;
    public ShapeableImageView avatarView;
    /**
     * Main content list (rvFilmThumbnails). It uses a six-column GridLayoutManager normally and a
     * vertical TopSnappingLinearLayoutManager while the grouped view is on. Several focus helpers
     * cast its layout manager by type to tell the two apart.
     */
    public RecyclerView recyclerView;
    public TextView profileNameView;
    public String contentSource;
    public View detailsPanel;
    public LinearLayout detailsContainer;
    /**
     * Display name of the shown category. The literal "Favoris" and the localized history title
     * make loadMediaData pick the special lists. onPause saves it as lastGroup, and clearContent
     * resets it to null.
     */
    public String currentCategory;
    public View backdropView;
    public View gradientView;
    /**
     * Header line. updateCounter fills it with "TITLE (pos/total)" in the flat grid, and
     * updateGroupTitle fills it while the grouped view is on.
     */
    public TextView categoryPositionText;
    /**
     * The eight side-menu labels in menu order, assigned in onCreate. animatePanel fades these
     * when its caller passes no array of its own.
     */
    public TextView[] animatedViews;
// === Menu animation ===
    public AnimatorSet detailsAnimator;
    /**
     * Width updateStaticMenuWidth gives the static menu while isMenuVisible is set.
     */
    public int expandedMenuWidth;
    public RunnableWrapper runnableWrapper;
    /**
     * Collapsed static-menu width, 56 dp converted to pixels in onCreate. menuBaseOffset returns
     * it as the drawer's resting shift.
     */
    public int collapsedMenuWidth;
    public ImageView mainFilmImage;
    /**
     * Extra drawer shift updateStaticMenuWidth adds on top of menuBaseOffset while the menu is
     * expanded.
     */
    public float expandedMenuOffset;
    public TextView titleView;
    public TextView yearView;
    public TextView statusMessageView;
    public TextView genresView;
    public TextView directorView;
    public TextView castView;
    public TextView summaryView;
    public ListScrollListener secondaryLeanbackHelper;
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
    /**
     * Weak reference to the view whose focus scheduled pendingFocusRunnable. A later focus loss
     * cancels the task only when it comes from this same view, and the weak reference keeps a
     * recycled item view from being held.
     */
    public WeakReference<View> pendingFocusRef;
    /**
     * Group adapter that showMediaCounts passes the cached film and series counts to.
     */
    public FilmsGroupsAdapter groupsAdapter;
    public String lastTitle;
    /**
     * Custom groups stored under a type key ("VOD" or "SERIE") and read by getCachedGroupItems for
     * the add-to-group picker. Every access shown here synchronizes on the map itself, because
     * refreshGroupItemCache can clear it from another code path.
     */
    public final HashMap mediaCountCache;
    public boolean isScrolling;
    /**
     * Main-looper handler behind runWhenReady and the 50 ms follow-up of handleMenuKeyEvent.
     * onDestroy removes every callback queued on it.
     */
    public final Handler uiHandler;
    public View currentFocusedView;
    /**
     * Id of the shown group. It is -1 when none is chosen and VIRTUAL_ALL_ID for the synthetic All
     * group. loadMediaData first resolves any other id of zero or less by name before loading.
     */
    public long currentGroupId;
    /**
     * Set while the playback history is shown (by showHistory and selectGroup).
     * findStaticMenuIcon, updateCounter, updateClearButton and countItems branch on it.
     */
    public boolean isDetailsShown;
    public boolean isDialogShowing;
    /**
     * Items of the grouped view. loadGroupedView empties it before each load starts.
     */
    public final ArrayList groupedItems;
    /**
     * Keeps loadGroupedView from starting a second load while one is still running.
     */
    public boolean isGroupedLoading;
    public long lastRequestTime;
    public long lastBackPressTime;
    /**
     * Keys of the detail fetches in progress. loadMediaDetails starts a fetch only when add
     * succeeds, so each item has at most one request running. The set is backed by a
     * ConcurrentHashMap because completion callbacks run off the main thread.
     */
    public final Set<String> inFlightKeys;
    /**
     * Load generation counter. requestCounter is this same object, so an increment in selectGroup
     * also changes the value that loadGroupedView captures.
     */
    public final AtomicLong loadGeneration;
    public final TypedDelegate typedDelegate;
    public int groupedPage;
    public boolean isAnimating;
    public final Handler focusHandler;
    public final Handler scrollHandler;
    /**
     * Groups currently listed in the left group list (contentRecycler). applyFilmList compares
     * each new list with it to decide whether anything changed.
     */
    public final ArrayList<GroupEntity> currentItems;
    public boolean isFirstLoad;
    /**
     * Position of the grid item that last gained focus. resolveSelectedIndex tries it before
     * pendingFocusIndex.
     */
    public int focusedIndex;
    /**
     * Also gates poster loading and the counter. While it is set, loadFilmPoster and
     * loadSeriePoster delay their loads by 600 ms, and updateCounter writes nothing.
     */
    public boolean isLoading; // mode groupé actif
    public boolean hasMoreItems;
    public int loadedItemCount;
    public int totalItemCount;
    /**
     * subscribeRecommendations sets this before its load starts, so a second call returns early
     * while the first is in flight. selectGroup clears it.
     */
    public boolean isMenuOpen;
    public boolean isMenuFocused;
    /**
     * Required by subscribeRecommendations. focusContent uses pendingFocusIndex only while it is
     * set and clears it afterwards.
     */
    public boolean isFocusPending;
    public int itemsPerRow;
    /**
     * Checked by hideDetailPanel, hideDetailPanelThen, handleMenuKeyEvent, handleBackPress and
     * onBackPressed before they act on the integrated group panel. While it is false, those paths
     * leave the panel alone.
     */
    public boolean hasSavedScroll;
    public int lastFirstVisible;
    public long lastScrollTime;
    public int currentPosition;
    public int scrollOffset;
    /**
     * streamId or seriesId of the last opened item, set by openEntity. selectItemById searches for
     * it, and a value of zero or less means there is nothing to find.
     */
    public int selectedItemId;
    /**
     * Tells selectItemById whether selectedItemId is a seriesId (true) or a film streamId (false).
     * A film and a series with the same number are therefore never confused.
     */
    public boolean isSerie;
    public boolean isSearchMode;
    public String currentFilter;
    public String watchFilter;
    /**
     * Subscriptions of loadMediaCounts. onDestroy disposes them, which drops a count query that
     * has not finished.
     */
    public final CompositeDisposable disposables;
    public final ConcurrentHashMap groupCountCache;
    /**
     * Single-thread executor for refreshGroupItemCache, so two refreshes run one after the other.
     * onDestroy calls shutdownNow on it, which also interrupts a task that is running.
     */
    public final ExecutorService backgroundExecutor;
    public final ArrayList groupsList;
    public boolean groupsLoaded;
    /**
     * Set while loadMediaCounts has a query in flight. A call arriving meanwhile sets isScrolling
     * instead of starting a second query.
     */
    public boolean isFetching;
    /**
     * Set while favourites are shown. It selects the favourites header titles in updateCounter and
     * the favourites clear-all action in updateClearButton.
     */
    public boolean isFavoritesGroup;
    public boolean hasFocusRestored;
    public boolean isOnline;
    public boolean showWatchedBadges;
    /**
     * Set by showLockedGroup and cleared by showEmptyState. canUseSpecialGroup refuses while it is
     * set.
     */
    public boolean groupLocked;
    public volatile boolean isLeaving;
    public final ScreenAdapterObserver layoutCallback;
    public boolean isPopupShowing;
    public int popupSelectedIndex;
    public String highlightedTitle;
    public final Handler searchHandler;
    /**
     * uptimeMillis of the latest fadeOutTitles. updateGroups drops a retry whose requestVersion no
     * longer equals it, so only the retry of the newest fade is applied.
     */
    public final AtomicLong lastAnimationTime;
    public volatile boolean isRefreshing;
    /**
     * Whether the static menu is expanded. animatePanel sets it when an animation starts rather
     * than when it ends, so it already reports the target state mid-animation.
     */
    public boolean isMenuVisible;
    public boolean hasPendingScroll;
    /**
     * View that restoreFocus scrolls back to first. It is reset to null when used, so it is
     * consumed once.
     */
    public View pendingScrollView;
    public final Handler menuHandler;
    public boolean isFirstResume;
    /**
     * lastCheckedTimestamp of the last completed update that caused a reload. onCreate and
     * onResume reload only for an update newer than this one.
     */
    public long lastUpdateVersion;
    public final FilmsActivityReceiver watchedReceiver;
    public final FilmsActivityReceiver visibilityReceiver;
    public final FilmsActivityReceiver orderReceiver;
    /**
     * Holds the grouped-view and recommendation loads. disposables2 and extraDisposables are this
     * same object, so disposing extraDisposables in onDestroy disposes these loads.
     */
    public final CompositeDisposable subscriptions;
    /**
     * Key (from itemKey) of the item the details panel shows. It is null after clearDetailViews,
     * which makes every isHighlightedTitle check return false until a new item is shown.
     */
    public String currentQuery;
    /**
     * Width animator of the integrated panel's close in hideDetailPanel and hideDetailPanelThen.
     * fadeOutTitles cancels it before starting its own fade.
     */
    public ValueAnimator detailAnimator;
    /**
     * Left group list (recyclerViewGroups), filled by applyFilmList through GroupAdapter and moved
     * through by handleDpadNavigation.
     */
    public RecyclerView contentRecycler;
    public ActivityTask pendingHideTask;
    /**
     * Cache key from buildGroupKey for the shown list. isRequestCurrent compares it, so a load
     * started under another key is ignored.
     */
    public String currentCacheKey;
    /**
     * API client loadMediaDetails uses to fetch missing film or series details. While it is null,
     * the panel only shows what the entity already holds.
     */
    public IdApiClient pageLoader;
    public FocusWatcher pendingShowTask;
    /**
     * Adapter of the grouped view. toggleGroupedView creates it once and keeps it across later
     * toggles.
     */
    public GroupedSectionAdapter groupController;
    /**
     * Section that last held focus in the grouped view. restoreScrollPosition falls back to the
     * first section and focusContent to the first visible one when this section is no longer in
     * groups.
     */
    public PagingState currentGroup;
    public int savedGroupKey;
    /**
     * Session manager, whatever the name suggests. User and playlist ids come from it, and -1
     * means not set. buildUserScopedKey fills it lazily when it is still null.
     */
    public SessionManager2 connectivityMonitor;
    public TextView menuProfileName;
    public View firstFocusView;
    public View staticMenu;
    public RunnableWrapper pendingPosterTask;
    public int savedItemPosition;
    public TextView filmSummary;
    public TextView releaseDateView;
    /**
     * Container of the integrated films menu. When it is null, hideDetailPanelThen runs its
     * callback at once and fadeOutTitles does nothing.
     */
    public View dimOverlay;
    public TextView ratingLabel;
    public String lastSearchQuery;
    /**
     * Handler of the 400 ms focus debounce in onItemFocusChanged. cancelPendingFocus removes
     * pending tasks from it.
     */
    public final Handler mainHandler2;
    public boolean isBackPressed;
    /**
     * Sections of the grouped view, shared with groupController. exitGroupedView clears it.
     */
    public final ArrayList<PagingState> groups;
    public boolean usePosterMode;
    /**
     * Index inside currentGroup to focus again. It is clamped to the section's size before use and
     * reset to 0 when the section changes.
     */
    public int lastFocusIndex;
    /**
     * Main-looper handler, whatever the name suggests. It holds the 600 ms delayed poster load of
     * loadFilmPoster and loadSeriePoster.
     */
    public final Handler backgroundHandler;
    /**
     * Grid position saved when DPAD_UP leaves the first row for the toolbar. restoreScrollPosition
     * returns to it while it is still inside the list.
     */
    public int lastFocusedPosition;
    public boolean episodesLoaded;
    public String lastIndexLetter;
    public String savedQuery;
    public boolean hasContentType;
    /**
     * Full width of the integrated panel, 250 dp converted to pixels in onCreate. The close
     * animation shrinks from this width to 0.
     */
    public int menuExpandedWidth;
    public String activeItemTitle;
    public final Handler animHandler;
    public volatile boolean animationRunning;
    public final CompositeDisposable disposables2;
    public ImageButton customTabButton;
    public AppDatabase locationRepo;
    public GroupRepositoryOrReport rowPresenter;
    public ListScrollListener scrollListener;
    /**
     * Grid padding saved by toggleGroupedView before the sticky-header padding replaces it.
     * exitGroupedView restores it together with the clip-to-padding flag kept in isLoading2.
     */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public boolean isLoading2;
    public String currentGroupOriginalName;
    /**
     * Expanded static-menu width, 160 dp in pixels. showStaticMenu and animatePanel grow the menu
     * to it.
     */
    public int expandedWidth;
    public int currentSelectedGroupIndex;
    /**
     * Expanded minus collapsed menu width (160 − 56 = 104 dp in pixels). This is the extra drawer
     * shift while the menu is open.
     */
    public float focusScale;
    public TextView emptyMessage;
    // MENU FILMS
    public ListScrollListener groupsFragment;
    /**
     * Recycler inside the integrated menu that lists groups. fadeOutHeaders fades its attached
     * rows and resetMenuAlpha restores them.
     */
    public RecyclerView filmsMenuRecycler;
    public View contentView;
    public AnimatorSet focusAnimatorSet;
    public TextView customGroupsLabel;
    public WeakReference targetRef;
    /**
     * Adapter of the integrated menu's groups. updateGroups creates it on first use and updates it
     * in place afterwards.
     */
    public FilmsGroupsAdapter integratedMenuAdapter;
    /**
     * Set by onPause and onActivityResult. onResume then clears it and calls restoreFocus once.
     */
    public boolean isFilterActive;
    /**
     * Value of the watched_movies_badge_enabled preference. onResume reads it again and passes it
     * to filmsAdapter and to the grouped adapters.
     */
    public boolean watchedBadgeEnabled;
    /**
     * Alias of loadGeneration. selectGroup increments it once per request.
     */
    public final AtomicLong requestCounter;
    public final TypedDelegate filmsCallback;
    /**
     * Set by toggleGroupedView after saving the grid padding and cleared by exitGroupedView after
     * restoring it. The padding is therefore saved once per grouped session, even if
     * toggleGroupedView runs more than once.
     */
    public boolean isSearching; // padding d'origine sauvegardé
    /**
     * Full item list of the current category. exitGroupedView refills the grid from it, sortItems
     * sorts a copy of it, and setItemFavorite updates the films it holds.
     */
    public final ArrayList<Object> allMediaItems;
    /**
     * Total used by updateCounter instead of the on-screen count when it is positive and history
     * is not shown. selectGroup resets it to 0.
     */
    public int currentPosition2;
    public boolean isCustomSearchMode;
    public final CompositeDisposable contentTypes;
    public boolean isLongPressMode;
    public boolean detailsPending;
    public View viewBottom;
    public View emptyView;
    public View sidebarView;
    public TextView statusLabel;
    public ListScrollListener browseFragment;
    public ContentRepository contentRepository;
    public BroadcastReceiver groupNameReceiver;
    public BroadcastReceiver groupOrderReceiver;
    /**
     * Observer registered on filmsAdapter in setupRecyclerView and unregistered in onDestroy.
     */
    public final RecyclerView.AdapterDataObserver dataObserver;
    public int savedX;
    public int savedY;
    public boolean hasLoaded;
    /** Set once the session's user was checked (FilmsObserver). */
    public boolean playlistChecked;
    /** The group row to focus once the drawer has opened; -1 when none (ViewDrawerListener). */
    public int pendingDrawerFocusPosition = -1;
    /**
     * Asks restoreGridFocus to move focus into the grid. It is set when a right press arrives
     * before the grid is ready or when focusItemAt gives up.
     */
    public boolean isScrollNeeded;
    public boolean isCountsLoading;
    public boolean needsRefresh;
    public boolean hasPendingFocus;
    public boolean isInGroupItems;
    public boolean isInGroupList;
    /**
     * Set by scheduleInitialFocus when the grid has no items or is not ready yet, so focus can
     * still be placed once items arrive.
     */
    public boolean isScrollPending;
    public volatile boolean countsPreloaded;
// === State for lateral focus after scroll ===
    public int pendingFocusIndex;
    public boolean lastIsSearching;
    /**
     * Group lists cached under "films" or "series" by loadGroup's tasks. clearContent empties it
     * so the next loadGroup reads the database again.
     */
    public final HashMap<String, List<GroupEntity>> groupsByType;
    public View filmsMenuView;
    public View footerView;
    public DelayedFocusTask pendingFocusRunnable;
    public boolean filterOpen;
    public TextView secondaryLabel;
    public TextView[] menuLabels;
    /**
     * Set while restoreFocus waits for an adapter that is not ready and retries every 150 ms.
     */
    public boolean waitingForAdapter;
    public ShapeableImageView detailsPoster;
    public View backButtonContainer;
    public RunnableWrapper backgroundTask;
    public TextView tvEmptyMessage;
    /**
     * hideEmptyMessage acts only while this is set.
     */
    public boolean isEmptyMessageShown;
    public final Handler delayHandler;
    public boolean isMenuAlreadyIntegrated;
    public boolean isLayoutChanging;
    public int lastGroupPosition;
    public boolean isMovingItems;
    /**
     * Set once the media group counts are warm. preloadMediaGroupCountsIfNeeded then returns at
     * once, and loadMediaCounts only shows the cache. startLoad and refreshMediaCounts clear it so
     * counts are queried again.
     */
    public volatile boolean isCancelled;
    public ListScrollListener secondaryScrollListener;
    /**
     * The three receivers registered locally in onCreate and onResume, for ACTION_GROUPS_UPDATED,
     * ACTION_GROUP_VISIBILITY_CHANGED and ACTION_CONTENT_WATCHED, and removed in onPause.
     */
    public final FilmsActivityReceiver contentWatchReceiver;
    public final FilmsActivityReceiver groupVisibilityReceiver;
    public final FilmsActivityReceiver contentWatchedReceiver;
    /**
     * Favourites filter: "all", "films" or "series". It chooses the empty message, the header
     * title and the checked option of showFilterDialog.
     */
    public String contentFilter = "all";
    public View favorisIndicator;
    public View historyIndicator;
    public GroupedSectionAdapter controller;
    /**
     * The exit confirmation dialog. showExitDialog does nothing while it is showing.
     */
    public AlertDialog exitDialog;
    public View paneContent;
    public ShapeableImageView posterImage;
    public View paneFilterContent;
    public AnimatorSet menuAnimatorSet;
    public float animationOffset;
    public TextView titleText;
    public GridLayoutManager layoutManager;
    public RecyclerView categoryRecycler;
    public TextView subtitleText;
    public TextView statusText;
    /**
     * Emptied by startLoad at the start of each load.
     */
    public final HashMap contentCache;
    /**
     * Compared with the request token in isNewerThan.
     */
    public long lastRequestKey;
    /**
     * When set, showItems plays the fall-down layout animation, except while the grouped view is
     * on.
     */
    public boolean animateLayout;
    public int savedPosition;
    /**
     * When set, onResume reloads the category once and clears it.
     */
    public boolean isFavoritesShown;
    public boolean pendingRestore;
    /**
     * Same object as subscriptions. Disposing it in onDestroy disposes the grouped-view and
     * recommendation loads.
     */
    public final CompositeDisposable extraDisposables;
    public View favoritesView;
    public ShapeableImageView ivMenuAvatar;
    public TextView tvMenuProfileName;
    public TextView descriptionView;
    public TextView header;
    public FilmsActivityTask filmsRefreshTask;
    public int retryCount;
    /**
     * History filter ("all", "films" or "series"), used by showFilterDialog2 and by
     * updateCounter's history titles.
     */
    public String historyFilter = "all";
    public boolean historyOpen;
    /**
     * True from registration until onPause. onResume registers the receivers again only when
     * onPause has removed them, which avoids registering them twice after onCreate.
     */
    private boolean receiversRegistered;

    public FilmsActivity() {
        new ArrayList<>();
        mediaCountCache = new HashMap<>();
        isScrolling = false;
        uiHandler = new Handler(Looper.getMainLooper());
        currentFocusedView = null;
        // -1 marks no group chosen yet. loadMediaData treats it as an id to resolve by name
        // because it is below 1 and differs from VIRTUAL_ALL_ID.
        currentGroupId = -1L;
        isDetailsShown = false;
        isDialogShowing = false;
        groupedItems = new ArrayList<>();
        isGroupedLoading = false;
        lastRequestTime = -1L;
        lastBackPressTime = 0L;
        // Concurrent set, because detail fetches add their keys on the main thread and completion
        // callbacks come from other threads.
        inFlightKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());
        loadGeneration = new AtomicLong();
        // typedDelegate and filmsCallback are separate instances built with the same arguments.
        // filmsCallback is the one handed to GroupedSectionAdapter.
        typedDelegate = new TypedDelegate(this, 11);
        groupedPage = 0;
        isAnimating = false;
        // The no-argument Handler binds to the looper of the constructing thread, which is the
        // main thread when the system creates the activity. focusHandler holds pendingShowTask.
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
        disposables = new CompositeDisposable();
        groupCountCache = new ConcurrentHashMap<>();
        // A single worker, so refreshGroupItemCache tasks queue one after another instead of
        // overlapping.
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
        // layoutCallback and dataObserver are separate ScreenAdapterObserver instances built with
        // the same arguments. dataObserver is the one registered on filmsAdapter.
        layoutCallback = new ScreenAdapterObserver(this, 2);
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
        subscriptions = new CompositeDisposable();
        mainHandler2 = new Handler(Looper.getMainLooper());
        groups = new ArrayList<>();
        backgroundHandler = new Handler(Looper.getMainLooper());
        animHandler = new Handler(Looper.getMainLooper());
        // Alias: disposables2 refers to subscriptions, so additions through either name go into
        // one composite.
        disposables2 = subscriptions;
        // One counter: loadGroupedView captures it and isRequestCurrent compares it.
        requestCounter = loadGeneration;
        filmsCallback = new TypedDelegate(this, 11);
        allMediaItems = new ArrayList<>();
        contentTypes = new CompositeDisposable();
        dataObserver = new ScreenAdapterObserver(this, 2);
        groupsByType = new HashMap<>();
        delayHandler = new Handler(Looper.getMainLooper());
        contentWatchReceiver = new FilmsActivityReceiver(this, 5);
        groupVisibilityReceiver = new FilmsActivityReceiver(this, 6);
        contentWatchedReceiver = new FilmsActivityReceiver(this, 0);
        contentCache = new HashMap<>();
        // A third name for subscriptions. onDestroy disposes the shared composite through it.
        extraDisposables = subscriptions;
    }

    // Ids of the groups whose item count differs between the two maps
    public static HashSet changedGroupIds(HashMap oldMap, ConcurrentHashMap newMap) {
        HashSet<Long> changedGroups = new HashSet<>();
        HashSet<Long> allKeys = new HashSet<>();

        // Keys come from both maps, so a group present in only one of them is compared against a
        // count of 0.
        allKeys.addAll(oldMap.keySet());
        if (newMap != null) {
            allKeys.addAll(newMap.keySet());
        }

        // Iterate through keys and compare values
        for (Long key : allKeys) {
            // Null keys are skipped. A HashMap can hold one, a ConcurrentHashMap cannot.
            if (key == null) {
                continue;
            }

            // A missing key counts as 0. For example, old {1:3, 2:0} against new {1:4} reports
            // only group 1, because group 2 is 0 on both sides. Values must be Integers or the
            // cast throws.
            int oldCount = (Integer) oldMap.getOrDefault(key, 0);
            int newCount = 0;
            // A null newMap is treated as all zeros, so every group with a non-zero old count is
            // reported.
            if (newMap != null) {
                newCount = (Integer) newMap.getOrDefault(key, 0);
            }

            if (oldCount != newCount) {
                changedGroups.add(key);
            }
        }
        return changedGroups;
    }

    /**
     * Section name for a content type. "VOD" gives "films", "SERIE" gives "series", "LIVE" gives
     * "chaines", and null gives "films". Anything else is lower-cased in the default locale, so
     * "Kids" gives "kids". Unlike toContentKey, LIVE maps to "chaines" here rather than "live".
     */
    public static String toSectionName(String contentType) {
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

    /** Shows the details of a film or a series. */
    public final void bindDetails(Object item) {
        // Any other object, null included, leaves the panel unchanged.
        if (item instanceof FilmEntity) {
            bindFilmDetails((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            fillSerieDetails((SerieEntity) item);
        }
    }

    /** Queues an action on the main thread, after the work already posted there. */
    public final void runWhenReady(Runnable action) {
        uiHandler.post(action);
    }

    /** Shows the content grid in place of the empty or locked message. */
    public final void showGrid() {
        hideEmptyMessage();
        // Shown even when hideEmptyMessage returned early because no message was flagged as shown.
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
    }

    /** Drops a focus move that is still waiting to run. */
    public final void cancelPendingFocus() {
        if (pendingFocusRunnable != null) {
            // The task is removed from both queues because it may have been posted on either
            // mainHandler2 or the grid itself.
            mainHandler2.removeCallbacks(pendingFocusRunnable);
            if (recyclerView != null) recyclerView.removeCallbacks(pendingFocusRunnable);
            pendingFocusRunnable = null;
        }
    }

    /**
     * True for a section that has no films or series of its own (selectGroup then only refreshes the
     * grouped view); the films and series sections load their group's items through LoadContentTask.
     */
    public static boolean isNavigableSection(String type) {
        // Examples: "VOD" gives "films", so false. "SERIE" gives "series", so false. "LIVE" gives
        // "live", so true. null gives "films", so false.
        String key = toContentKey(type);
        return !"films".equals(key) && !"series".equals(key);
    }

    /** Shows the menu labels that hideMenuTexts hides. */
    public final void showMenuLabels() {
        int[] ids = {R.id.tvMenuProfileName, R.id.tvMenuFilmsText, R.id.tvMenuSeriesText, R.id.tvMenuChainesText,
                R.id.tvMenuFavorisText, R.id.tvMenuHistoryText, R.id.tvMenuSearchText, R.id.tvMenuSettingsText};
        // Only visibility changes here. Alpha stays at whatever the last fade set, unlike
        // resetMenuItems, which also sets alpha back to 1.
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    /** A rating as a number: a numeric value as is, text parsed, NaN when it does not parse. */
    public static float parseRating(Object rating) {
        // Numbers skip parsing. Text is trimmed first, so " 7.5 " gives 7.5, while "N/A" gives
        // NaN, which callers can tell apart from a real 0 rating.
        if (rating instanceof Number) return ((Number) rating).floatValue();
        if (rating == null) return Float.NaN;
        try {
            return Float.parseFloat(rating.toString().trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** The title shown for a film (its name) or a series (its title); null for anything else. */
    public static String getMediaTitle(Object item) {
        if (item instanceof FilmEntity) return ((FilmEntity) item).name;
        if (item instanceof SerieEntity) return ((SerieEntity) item).title;
        return null;
    }

    /** True for the key of the item the details show (currentQuery, as DelayedFocusTask and setCurrentItem set it). */
    public final boolean isHighlightedTitle(String title) {
        return title != null && title.equals(currentQuery);
    }

    /** Deferred detail tasks (FilmEntityRunnable, SerieOpenRunnable) run only for the highlighted title. */
    public final boolean matchesFilter(String title) {
        return isHighlightedTitle(title);
    }

    /** Loads the current category (the films refresh task's name for loadMediaData). */
    public final void loadFilms() {
        loadMediaData();
    }

    /** Warms the group counts once (preloadMediaGroupCountsIfNeeded). */
    public final void preloadMediaGroupCounts() {
        preloadMediaGroupCountsIfNeeded();
    }

    /** One page of a list: pageSize items from offset (see pageSlice). */
    public static ArrayList paginate(ArrayList list, int pageSize, int offset) {
        // Argument order matters: pageSize becomes pageSlice's item count and offset becomes its
        // start index. For example, paginate(list, 20, 40) returns items 40 to 59 of a long enough
        // list.
        return pageSlice(list, pageSize, offset);
    }

    /** Reloads the screen for a new session, as a profile change does (onActivityResult). */
    public final void reloadContent() {
        // clearContent sets currentCategory to null before its own loadMediaData call, so that
        // call returns at once. The actual reload comes from loadInitialContent.
        clearContent();
        loadInitialContent();
    }

    /** After the count caches were invalidated: counts load again and the menu shows them. */
    public final void refreshMediaCounts() {
        // Clearing the flag makes loadMediaCounts query the database again instead of only showing
        // the cached counts.
        isCancelled = false;
        loadMediaCounts();
    }

    /** A group picked in the integrated menu opens behind its lock check (addItemToGroup). */
    public final void selectGroup(GroupEntity group, boolean isHistoryGroup, Long groupId, Runnable onSuccess, Runnable onFailure) {
        addItemToGroup(group, isHistoryGroup, groupId, onSuccess, onFailure);
    }

    /** Details of the item at a position (loadMediaDetails). */
    public final void loadDetails(int position, Object item) {
        loadMediaDetails(position, item);
    }

    /** The film's poster into a view (loadPoster). */
    public final void loadMainImage(FilmEntity film, ImageView view) {
        loadPoster(film, view);
    }

    /** Empties the detail panel (clearDetailViews). */
    public final void clearDetails() {
        clearDetailViews();
    }

    /** The "films"/"series"/"live" key of a group type (toContentKey). */
    public static String toContentType(String groupType) {
        return toContentKey(groupType);
    }

    /** The content key a group type filters on (toContentKey). */
    public static String typeFilterForGroupType(String groupType) {
        return toContentKey(groupType);
    }

    /** The favourites key of a group type (toContentKey). */
    public static String favorisIndicator(String groupType) {
        return toContentKey(groupType);
    }

    /** The episode to resume a series at (findNextEpisode). */
    public static EpisodeEntity resolveEpisode(AppDatabase database, long userId, long playlistId, int seriesId, int season, int episode) {
        return findNextEpisode(database, userId, playlistId, seriesId, season, episode);
    }

    /** The id of the first menu entry present, or View.NO_ID when none is. */
    public static int findNextFocusId(View... candidates) {
        for (View candidate : candidates) {
            if (candidate != null) return candidate.getId();
        }
        return View.NO_ID;
    }

    /** The drawer's shift with the menu collapsed: the collapsed menu's width. */
    public final float menuBaseOffset() {
        return collapsedMenuWidth;
    }

    /**
     * Normalises a type to a lowercase key. "VOD" gives "films", "SERIE" or "SERIES" gives
     * "series", "LIVE" gives "live", and null gives "films". Anything else is lower-cased with
     * Locale.US, so "KIDS" gives "kids" whatever the device language, including locales with
     * special casing rules for the letter i.
     */
    public static String toContentKey(String contentType) {
        if ("VOD".equalsIgnoreCase(contentType)) return "films";
        if ("SERIE".equalsIgnoreCase(contentType) || "SERIES".equalsIgnoreCase(contentType)) return "series";
        if ("LIVE".equalsIgnoreCase(contentType)) return "live";
        return contentType == null ? "films" : contentType.toLowerCase(Locale.US);
    }

    // Runs a database operation, retrying while the database is locked
    public static void runWithRetry(Runnable operation) {
        int count = RETRY_COUNT;
        long delay = RETRY_DELAY_BASE_MS;

        // Each attempt that fails on a locked database sleeps on the calling thread, so a failing
        // operation blocks for 750 ms in total (50 + 100 + 200 + 400) before its fifth try. Any
        // other exception propagates at once without a retry.
        for (int attempt = 1; attempt <= count; attempt++) {
            try {
                operation.run();
                return;
            } catch (SQLiteDatabaseLockedException e) {
                // On the fifth locked attempt the exception reaches the caller instead of another
                // wait.
                if (attempt == count) throw e;

                // Backoff exponentiel avec plafond
                j.r(attempt, "Database locked (attempt ", "/5)", TAG);
                SystemClock.sleep(delay);
                // The 1000 ms cap does not bind with five attempts, because the longest wait
                // actually slept is 400 ms.
                delay = Math.min(delay * 2, 1000); // Max 1s
            }
        }
    }

    /**
     * Returns a copy of the sublist that starts at index pageNumber and holds at most
     * currentItemCount items, or everything from that index when the count is zero or negative.
     * For example, with size 10, count 4 and start 8 it returns items 8 and 9. A start at or past
     * the end gives an empty list.
     */
    public static ArrayList pageSlice(ArrayList list, int currentItemCount, int pageNumber) {
        if (list.isEmpty() || pageNumber >= list.size()) {
            return new ArrayList<>();
        }

        int listSize = list.size();
        int toIndex = currentItemCount > 0 ? Math.min(list.size(), pageNumber + currentItemCount) : listSize;

        // Copied, so callers can change the page without touching the source list.
        return new ArrayList<>(list.subList(pageNumber, toIndex));
    }

    /**
     * Unlike parseRating, null, empty and unparseable text all give 0, so "abc" and "0" look the
     * same to the caller.
     */
    public static float parseFloatOrZero(String s) {
        if (s == null || s.isEmpty()) return 0.0f;
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    /**
     * Finds the first episode after the last seen one that has no progress or is not watched,
     * walking seasons in ascending order. When nothing qualifies it returns the first episode of
     * the lowest season, and null when the series has no seasons or that season is empty. Each
     * step queries the database on the calling thread, one progress lookup per candidate episode.
     */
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
                database.getEpisodeDao().getSeasons(String.valueOf(seriesId));
        Collections.sort(seasonNumbers);

        // 0/0 means nothing has been watched yet, so every episode is a candidate from the start.
        boolean reached = (lastSeenSeason == 0 && lastSeenEpisode == 0);

        // Step 2: Walk seasons from last seen → upward
        for (int seasonNumber : seasonNumbers) {
            // Seasons before the last seen one cannot hold the next episode.
            if (seasonNumber < lastSeenSeason) continue;

            ArrayList<EpisodeEntity> seasonEpisodes =
                    database.getEpisodeDao().getEpisodesBySeason(seasonNumber, String.valueOf(seriesId));

            // Sorted with IntValueExtractor(3), so episodes are visited in a fixed order within
            // the season and "after" has a stable meaning.
            Collections.sort(seasonEpisodes,
                    Comparator.comparingInt(new IntValueExtractor(3)));

            // Step 3: Walk episodes
            for (EpisodeEntity ep : seasonEpisodes) {
                if (!reached) {
                    // The resume point is matched only inside lastSeenSeason. If that episode is
                    // missing there, reached stays false through later seasons and the method
                    // falls back to the first episode. For example, with last seen S1E3, episodes
                    // E1 to E3 are skipped and S1E4 is the first one checked for progress.
                    if (seasonNumber == lastSeenSeason && ep.episodeNumber == lastSeenEpisode) {
                        reached = true;
                    }
                    continue; // skip until we reach last seen
                }

                // We are now strictly AFTER last seen episode
                EpisodeProgressEntity progress =
                        database.getEpisodeProgressDao().getProgress(
                                userId,
                                playlistId,
                                String.valueOf(ep.episodeId));

                // If never started OR not watched → this is NEXT
                if (progress == null || !progress.isWatched()) {
                    return ep; // FIRST unwatched AFTER resume
                }
            }
        }

        // Step 4: If no unwatched episode follows → fallback to first episode
        if (!seasonNumbers.isEmpty()) {
            EpisodeDao episodeDao = database.getEpisodeDao();
            ArrayList<EpisodeEntity> fallbackSeason =
                    episodeDao.getEpisodesBySeason(
                            seasonNumbers.get(0),
                            String.valueOf(seriesId));

            // The fallback ignores progress, so a series watched to the end starts again at its
            // first episode.
            if (!fallbackSeason.isEmpty()) {
                Collections.sort(fallbackSeason,
                        Comparator.comparingInt(new IntValueExtractor(3)));
                next = fallbackSeason.get(0);
            }
        }

        return next;
    }

    // Glide options used for poster images
    public static RequestOptions posterRequestOptions() {
        // Caches both source and decoded images on disk and shows default_image while loading.
        RequestOptions options = new RequestOptions().placeholder(com.haxapps.waveiptv.R.drawable.default_image).diskCacheStrategy(DiskCacheStrategy.ALL);
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving poster memory at the
        // cost of transparency.
        DecodeFormat format = DecodeFormat.PREFER_RGB_565;
        options = options.format(format).skipMemoryCache(false);
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so posters decode at their own size.
        // Loads time out after 30 s.
        options = options.timeout(30000).override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // dontAnimate switches off Glide's own transition when the image arrives.
        return options.dontAnimate();
    }

    /**
     * Like findNextFocusId, but a candidate must also be VISIBLE and focusable. Returns View.NO_ID
     * when none qualifies.
     */
    public static int firstFocusableId(View... views) {
        for (View v : views) {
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

        // The synthetic All group has content by definition, so no query runs for it.
        if (groupId == VIRTUAL_ALL_ID) return true;

        try {
            // Custom groups count their membership entries of the type. Regular groups count the
            // films or series filed under the group id. Any count above 0 keeps the group.
            if ("VOD".equalsIgnoreCase(contentType)) {

                if (group.isCustom()) {
                    return db.getCustomGroupEntryDao().countEntriesOfType(
                            groupId, userId, playlistId, "VOD") > 0;
                } else {
                    return db.getFilmDao().countFilmsInCategory(
                            userId, playlistId, groupId) > 0;
                }

            } else if ("SERIE".equalsIgnoreCase(contentType)) {

                if (group.isCustom()) {
                    return db.getCustomGroupEntryDao().countEntriesOfType(
                            groupId, userId, playlistId, "SERIE") > 0;
                } else {
                    return db.getSerieDao().countMatching(
                            userId, playlistId, groupId) > 0;
                }
            }
        } catch (Exception e) {
            Log.w(TAG,
                    "hasContentForGroup: unable to determine count for groupId=" + groupId, e);
            return true; // fail-open
        }

        // Types other than VOD and SERIE, such as LIVE, are not checked and count as having
        // content.
        return true;
    }

    // Number of items shown for the current group or list
    public static int countItems(FilmsActivity activity) {
        AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
        long userId = SessionManager2.getInstance(activity).getActiveUserId();
        long playlistId = SessionManager2.getInstance(activity).getActivePlaylistId();
        int count = 0;
        // Without a user and playlist in the session (-1 ids) the count stays 0, as it does for a
        // null contentType or currentCategory or a type other than "films" or "series".
        if (userId != -1L && playlistId != -1L) {
            if (!activity.isSearchMode && !activity.isFavoritesGroup) {
                if (activity.contentType != null && activity.currentCategory != null) {
                    // The All group counts the whole playlist. A custom group counts the entries
                    // that still resolve to films or series, loading each one in full. A regular
                    // group counts by category.
                    if (isVirtualAllGroup(activity.currentGroupId)) {
                        if (activity.contentType.equals("films")) {
                            count = database.getFilmDao().countFilms(userId, playlistId);
                        } else if (activity.contentType.equals("series")) {
                            count = database.getSerieDao().countAll(userId, playlistId);
                        }
                    } else {
                        GroupEntity group = database.getGroupDao().getGroupById(activity.currentGroupId);
                        if (activity.contentType.equals("films")) {
                            count = group != null && group.isCustom()
                                    ? loadCustomGroupFilms(database, activity.currentGroupId, userId, playlistId).size()
                                    : database.getFilmDao().countFilmsInCategory(userId, playlistId, activity.currentGroupId);
                        } else if (activity.contentType.equals("series")) {
                            count = group != null && group.isCustom()
                                    ? loadCustomGroupSeries(database, activity.currentGroupId, userId, playlistId).size()
                                    : database.getSerieDao().countMatching(userId, playlistId, activity.currentGroupId);
                        }
                    }
                }
            } else {
                // In search or favourites mode the count is what is on screen: the adapter's
                // items, or currentItems when there is no adapter yet.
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
            boolean expanded = activity.isMenuVisible;
            ViewGroup.LayoutParams layoutParams = staticMenu.getLayoutParams();
            // Expanded: the menu is set to expandedMenuWidth and the drawer shifted by
            // collapsedMenuWidth + expandedMenuOffset. Collapsed: the menu is set to
            // collapsedMenuWidth and the drawer shifted by collapsedMenuWidth alone. The shift is
            // applied at once, without animation.
            if (expanded) {
                layoutParams.width = activity.expandedMenuWidth;
                staticMenu.setLayoutParams(layoutParams);
                activity.showMenuLabels();
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    drawer.setTranslationX(activity.menuBaseOffset() + activity.expandedMenuOffset);
                }
            } else {
                layoutParams.width = activity.collapsedMenuWidth;
                staticMenu.setLayoutParams(layoutParams);
                activity.hideMenuTexts();
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    drawer.setTranslationX(activity.menuBaseOffset());
                }
            }
        }
    }

    /**
     * Sets or animates the alpha of every TextView under root, depth first, and leaves containers
     * and other views at their own alpha. For example, a menu row holding an icon and a label
     * fades only the label.
     */
    public static void setTextAlpha(View root, float targetAlpha, long duration, boolean animate) {
        if (root == null) return;

        if (root instanceof TextView) {
            // The running view animation is cancelled first, so the new target replaces a
            // half-finished fade instead of competing with it.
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

    /**
     * Films of a custom group, in entry order. Entries of another user or playlist, or of a type
     * other than VOD, are skipped. An entry whose film no longer exists is logged and dropped.
     * Runs its database queries on the calling thread.
     */
    public static ArrayList loadCustomGroupFilms(AppDatabase database, long groupId, long userId, long playlistId) {
        ArrayList<CustomGroupEntryEntity> entries = database.getCustomGroupEntryDao().getEntries(groupId);
        if (entries.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<FilmEntity> films = new ArrayList<>(entries.size());
        for (CustomGroupEntryEntity entry : entries) {
            if (entry == null || entry.playlistId != playlistId || entry.userId != userId) {
                continue;
            }
            String entryType = entry.contentType;
            if (entryType != null && entryType.equalsIgnoreCase("VOD")) {
                // contentId is narrowed to int for the lookup.
                FilmEntity film = database.getFilmDao().findFilm((int) entry.contentId, userId, playlistId);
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
        // Identity covers both lists being the same object, including both being null.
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
                // Two entries match when they are the same object, or share id, shown name (custom
                // name, else original name) and order. Renaming or moving a group therefore counts
                // as a change that needs a rebind.
                if (group != other) {
                    if (group == null || other == null) {
                        return false;
                    }
                    if (group.getId() != other.getId()) {
                        return false;
                    }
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

    /**
     * Series counterpart of loadCustomGroupFilms: only SERIE entries of this user and playlist are
     * kept, and series that no longer exist are logged and dropped.
     */
    public static ArrayList loadCustomGroupSeries(AppDatabase database, long groupId, long userId, long playlistId) {
        ArrayList<CustomGroupEntryEntity> entries = database.getCustomGroupEntryDao().getEntries(groupId);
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
                SerieEntity serie = database.getSerieDao().findOne((int) entry.contentId, userId, playlistId);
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

    /**
     * The prefix keeps a film and a series with the same number apart. The same keys fill
     * currentQuery, lastTitle, selectedItemKey and inFlightKeys. Any other object gives null.
     */
    public static String itemKey(Object obj) {
        if (obj instanceof FilmEntity) return "film_" + ((FilmEntity) obj).streamId;
        if (obj instanceof SerieEntity) return "serie_" + ((SerieEntity) obj).seriesId;
        return null;
    }

    // Loads the grouped view of the virtual "all" group in the background
    public final void loadGroupedView() {
        // Only the synthetic All group of films or series has a grouped view. Any other call
        // returns without a change.
        if (!isVirtualAllGroup(currentGroupId)) {
            return;
        }
        if (isGroupedLoading) {
            return;
        }
        String type = contentType;
        if (type == null) {
            type = "films";
        }
        if (!"films".equalsIgnoreCase(type) && !"series".equalsIgnoreCase(type)) {
            return;
        }
        SessionManager2 session = SessionManager2.getInstance(this);
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        if (userId != -1L && playlistId != -1L) {
            isGroupedLoading = true;
            // Old sections are cleared and the adapter notified before the load, so stale rows do
            // not stay on screen while it runs.
            groupedItems.clear();
            GroupedSectionAdapter adapter = groupedAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            pagingState = null;
            groupedPage = 0;
            // statusMessageView is used here and below without a check, so it must be bound before
            // this runs.
            statusMessageView.setVisibility(View.VISIBLE);
            statusMessageView.setText(getString(com.haxapps.waveiptv.R.string.grouped_view_loading));
            // Generation, group id and cache key are captured now and handed to both callbacks, so they
            // carry the state the load was started for.
            long generation = loadGeneration.get();
            long groupId = currentGroupId;
            String groupName = currentCacheKey;
            // GroupCallable runs on the I/O scheduler. The two GroupLoadCallback instances (codes
            // 0 and 1) receive its result and its error on the main thread, together with the
            // captured generation, group id and key.
            GroupCallable callable = new GroupCallable(this, type, 1, userId, playlistId);
            Disposable disposable = Single.fromCallable(callable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new GroupLoadCallback(this, generation, groupId, groupName, 0),
                            new GroupLoadCallback(this, generation, groupId, groupName, 1));
            // Added to subscriptions, so onDestroy disposes a load that has not finished.
            subscriptions.add(disposable);
            return;
        }
        // Without an active user and playlist the grouped view shows its error text instead of
        // loading.
        statusMessageView.setVisibility(View.VISIBLE);
        statusMessageView.setText(getString(com.haxapps.waveiptv.R.string.grouped_view_error));
    }

    public final void loadPoster(FilmEntity film, ImageView view) {
        // Glide refuses to start a load for a destroyed activity, so finishing or destroyed
        // screens skip the load. A null view is skipped as well.
        if (!isFinishing() && !isDestroyed() && view != null) {
            String posterUrl = film.getLogoUrl();
            if (posterUrl != null && !posterUrl.isEmpty()) {
                // The drawable already in the view is handed to FadeImageTarget together with the
                // view.
                Drawable current = view.getDrawable();
                Glide.with(this).load(posterUrl)
                        .apply(posterRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(com.bumptech.glide.Priority.HIGH))
                        .into(new FadeImageTarget(current, view, 0));
            } else {
                // With no URL the placeholder shows at once and nothing is requested.
                view.setImageResource(com.haxapps.waveiptv.R.drawable.placeholder);
            }
        }
    }

    public final void selectItem(Object item) {
        // The key is recorded before posting. The action then runs through runWhenReady, after any
        // main-thread work already queued.
        selectedItemKey = itemKey(item);
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            runWhenReady(new FilmActionTask(this, film, 1));
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            runWhenReady(new FilmsActivityTask3(this, serie, 1));
        }
    }

    /**
     * Builds the synthetic All group: id VIRTUAL_ALL_ID, visible, order Integer.MIN_VALUE + 1
     * (lower than every order except MIN_VALUE itself), and a category id such as
     * "virtual_all_vod". loadGroups adds it to the list it returns.
     */
    public final GroupEntity createVirtualAllGroup(long playlistId, long userId, String typeLabel) {
        GroupEntity g = new GroupEntity();

        g.setId(VIRTUAL_ALL_ID);
        g.setPlaylistId(playlistId);
        g.userId = userId;
        g.setType(typeLabel);
        g.setOrder(Integer.MIN_VALUE + 1);
        g.setVisible(true);
        g.setCategoryId("virtual_all_" + typeLabel.toLowerCase(Locale.US));

        String label = getString(com.haxapps.waveiptv.R.string.vod_group_all);
        g.setOriginalName(label);
        // The same localized label is used for both names, so getGroupDisplayName and sameGroups
        // read the same text whichever name they look at.
        g.setCustomName(label);
        g.setAddedOn(new Date());

        return g;
    }

    public final void loadSerieImage(SerieEntity item, ImageView view) {
        if (!isFinishing() && !isDestroyed() && view != null) {
            // For series, groupTitle carries the image URL. loadSeriePoster and focusItemAt read
            // the same field.
            String imageUrl = item.groupTitle;
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Drawable currentDrawable = view.getDrawable();
                Glide.with(this).load(item.groupTitle)
                        .apply(posterRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(com.bumptech.glide.Priority.HIGH))
                        .into(new FadeImageTarget(currentDrawable, view, 1));
            } else {
                view.setImageResource(com.haxapps.waveiptv.R.drawable.placeholder);
            }
        }
    }

    /**
     * Puts a group list into the left group list (contentRecycler). cachedItemsMap must not be
     * null. An unchanged list with entries in the map only triggers refreshAdapters. A changed
     * list is diffed into the existing GroupAdapter, or a new adapter is created, and focus then
     * moves to the first row.
     */
    public final void applyFilmList(HashMap<?, ?> cachedItemsMap, List<GroupEntity> groupList) {
        if (contentRecycler == null) return;

        // Copied, so later changes to the caller's list do not reach currentItems or the adapter.
        ArrayList<GroupEntity> safeGroups = (groupList != null) ? new ArrayList<>(groupList) : new ArrayList<>();

        String resolvedType = "VOD";
        // GroupAdapter receives the stored type: "series" gives SERIE, and any other content type
        // gives VOD.
        if ("series".equalsIgnoreCase(contentType)) resolvedType = "SERIE";

        GroupAdapter adapter = (contentRecycler.getAdapter() instanceof GroupAdapter) ?
                (GroupAdapter) contentRecycler.getAdapter() : null;

        // Without an adapter the list counts as changed even when currentItems matches, so the
        // adapter gets created.
        boolean isSameList = (adapter != null) && sameGroups(currentItems, safeGroups);

        // ⚡ Update currentItems SEULEMENT si nécessaire
        if (!isSameList) {
            currentItems.clear();
            currentItems.addAll(safeGroups);
        }

        // ⚡ Adapter différemment selon si c’est une liste existante
        if (adapter != null) {
            adapter.contentType = resolvedType;

            if (!isSameList) {
                ArrayList<GroupEntity> newGroups = new ArrayList<>(safeGroups);
                if (adapter.groups != newGroups) {
                    boolean isSame = true;

                    // Second comparison, against the adapter's own list, by id, order and shown
                    // name. DiffUtil runs only when something visible differs.
                    if (adapter.groups == null || adapter.groups.size() != newGroups.size()) {
                        isSame = false;
                    } else {
                        for (int i = 0; i < adapter.groups.size(); i++) {
                            GroupEntity oldF = (GroupEntity) adapter.groups.get(i);
                            GroupEntity newF = newGroups.get(i);
                            if (oldF != newF && (oldF == null || newF == null ||
                                    oldF.getId() != newF.getId() ||
                                    oldF.getOrder() != newF.getOrder() ||
                                    !Objects.equals(oldF.getCustomName() != null ? oldF.getCustomName() : oldF.getOriginalName(),
                                            newF.getCustomName() != null ? newF.getCustomName() : newF.getOriginalName()))) {
                                isSame = false;
                                break;
                            }
                        }
                    }

                    if (!isSame) {
                        // DiffUtil works out the moves, inserts and removals from the old list to
                        // the new one. The new list is stored before dispatch, so the adapter
                        // reports the new rows when it is notified.
                        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new d0(adapter.groups, newGroups));
                        adapter.groups = newGroups;
                        diffResult.dispatchUpdatesTo(adapter);
                    }
                }
            }

        } else {
            // ⚡ Créer un nouvel adapter s'il n'en existe pas encore
            adapter = new GroupAdapter(this, safeGroups,
                    new FilmsActivityCallback(this, 6), resolvedType);
            contentRecycler.setAdapter(adapter);

            currentItems.clear();
            currentItems.addAll(safeGroups);
        }

        // ⚡ Gestion recréation ou scroll
        if (isSameList) {
            // Pas de scroll si la liste est identique
            if (!cachedItemsMap.isEmpty()) {
                refreshAdapters();
            }
            return;
        }

        // ⚡ Focus isolé pour liste différente
        if (!currentItems.isEmpty()) {
            // min(0, size − 1) is 0 for any non-empty list, so focus goes to the first group row.
            int targetPos = Math.max(0, Math.min(0, currentItems.size() - 1));

            // Posted, so the focus move runs after the adapter update has been laid out.
            contentRecycler.post(new DelayedFocusTask(this, targetPos, 4));
        }
    }

    public final void clearDetailViews() {
        // Clearing currentQuery first makes deferred detail tasks for the old item fail
        // isHighlightedTitle, so they do not refill the panel.
        currentQuery = null;
        titleView.setText("");
        filmSummary.setText("");
        genresView.setText("");
        releaseDateView.setText("");
        durationView.setText("");
        directorView.setText("");
        castView.setText("");
        ratingBar.setVisibility(View.GONE);
        ratingLabel.setVisibility(View.GONE);
        // The detail views are used without checks, so this must run only after onCreate has bound
        // them.
        mainFilmImage.setImageResource(com.haxapps.waveiptv.R.drawable.default_image);
    }

    public final void loadFilmAsync(long movieId) {
        // Charge le film en arrière-plan puis publie le résultat via le handler principal
        ExecutorService executor = this.executor != null ? this.executor : Executors.newSingleThreadExecutor();
        Handler handler = mainHandler != null ? mainHandler : new Handler(Looper.getMainLooper());
        executor.execute(new DeferredStepRunnable(this, movieId, handler, 3));
    }

    /**
     * Records item as the one the details panel shows (currentQuery holds its key, as
     * showFilmDetails/showSerieDetails set it; clearDetailViews resets it).
     */
    public final void setCurrentItem(Object item) {
        currentQuery = itemKey(item);
    }

    public final void showFilmDetails(FilmEntity item) {
        if (item == null) return;

        // currentQuery is set before the fade, so the deferred swap and any detail fetch compare
        // against the new item.
        currentQuery = itemKey(item);
        animateDetailsThen(new FilmActionTask(this, item, 2));
    }

    public final void hideDetailPanel() {
        // Cleared before the open check, so it is false afterwards whether or not a close follows.
        animationRunning = false;
        if (!hasSavedScroll) return;

        // Pending show and hide tasks and a running close are cancelled, so the new 200 ms close
        // starts from the full width without racing them.
        if (pendingShowTask != null) {
            focusHandler.removeCallbacks(pendingShowTask);
            pendingShowTask = null;

        }

        if (pendingHideTask != null) {
            animHandler.removeCallbacks(pendingHideTask);
            pendingHideTask = null;
        }

        if (detailAnimator != null && detailAnimator.isRunning()) {
            detailAnimator.cancel();
        }

        // The headers fade out in 80 ms while the width shrinks from menuExpandedWidth to 0 with
        // an accelerate-decelerate curve.
        fadeOutHeaders();

        detailAnimator = ValueAnimator.ofInt(menuExpandedWidth, 0);
        detailAnimator.setDuration(200);
        detailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        detailAnimator.addUpdateListener(new WidthAnimatorListener2(this, 0));
        detailAnimator.addListener(new SlideAnimListener(this, 1));
        detailAnimator.start();
    }

    public final void showHistory() {
        isFavoritesGroup = false;
        isDetailsShown = true;
        currentCategory = "Historique de lecture";
        contentType = "historique";
        // buildGroupKey returns "special:history:historique" only when the localized history
        // string equals this literal. Otherwise the key is "historique#-2".
        currentCacheKey = buildGroupKey(-2, currentCategory, contentType);
        // isLoading is the grouped-view flag, so history always leaves the grouped view and shows
        // flat.
        if (isLoading) exitGroupedView();

        // This check only logs. The refresh tasks below run for whichever of the two list adapters
        // is attached.
        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        if (currentAdapter != historyAdapter && currentAdapter != filmsAdapter) {
            Log.d("FadeMove", "Adaptateur actuel dans RecyclerView: " +
                    (currentAdapter != null ? currentAdapter.getClass().getSimpleName() : "null"));
        }

        if (currentAdapter instanceof FilmsAdapter && currentAdapter == filmsAdapter) {
            runOnUiThread(new FilmsRefreshTask(this, 2));
        } else if (currentAdapter instanceof FilmHistoryAdapter && currentAdapter == historyAdapter) {
            runOnUiThread(new FilmsRefreshTask(this, 3));
        }
        // The history load runs on the executor after the UI reset tasks have been queued.
        executor.execute(new FilmsRefreshTask(this, 4));
    }

    public final void loadFilmPoster(FilmEntity item, boolean alllow_delay) {
        if (item.coverUrl != null && !item.coverUrl.isEmpty()) {
            // While the grouped view is on, poster loads are debounced: each call replaces the
            // queued one and waits 600 ms. Scrolling past three items within that time loads only
            // the third poster.
            if (alllow_delay && isLoading) {
                Runnable delayedTask = new FilmActionTask(this, item, 3);
                if (pendingPosterTask != null) backgroundHandler.removeCallbacks(pendingPosterTask);
                pendingPosterTask = new RunnableWrapper(delayedTask, 0);
                backgroundHandler.postDelayed(pendingPosterTask, 600);
            } else {
                loadPoster(item, mainFilmImage);
            }
        } else {
            // With no cover URL the default image shows at once.
            mainFilmImage.setImageResource(com.haxapps.waveiptv.R.drawable.default_image);
        }
    }

    /**
     * Closes the integrated panel like hideDetailPanel but runs onComplete afterwards. When the
     * panel is not open or its container is missing, onComplete runs immediately and nothing
     * animates.
     */
    public final void hideDetailPanelThen(Runnable onComplete) {
        animationRunning = false;
        if (!hasSavedScroll) {
            onComplete.run();
            return;
        }

        if (pendingHideTask != null) {
            animHandler.removeCallbacks(pendingHideTask);
            pendingHideTask = null;
        }

        if (detailAnimator != null && detailAnimator.isRunning()) {
            detailAnimator.cancel();
        }

        if (dimOverlay == null) {
            onComplete.run();
            return;
        }

        if (pendingShowTask != null) {
            focusHandler.removeCallbacks(pendingShowTask);
            pendingShowTask = null;
        }

        fadeOutHeaders();
        // Set during the close. logFocusState reports it under the label
        // disableStaticMenuAnimation.
        isMenuFocused = true;

        detailAnimator = ValueAnimator.ofInt(menuExpandedWidth, 0);
        detailAnimator.setDuration(200);
        detailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        detailAnimator.addUpdateListener(new WidthAnimatorListener2(this, 2));
        // listeners.FilmsTask (code 2) receives onComplete for the end of the close.
        detailAnimator.addListener(new listeners.FilmsTask(this, onComplete, 2));
        detailAnimator.start();
    }

    /**
     * Debug line with the focused view's resource name, or "unknown-<hex id>" when the id has no
     * name, plus three flags under their log labels: isAnimating as forceInitialStaticMenuFocus,
     * hasContentType as suppressRecyclerViewFocusOnce, and isMenuFocused as
     * disableStaticMenuAnimation.
     */
    public final void logFocusState(String eventOrMethodName) {
        View focused = getCurrentFocus();
        String focusedName;
        if (focused == null) {
            focusedName = "null";
        } else {
            try {
                focusedName = getResources().getResourceEntryName(focused.getId());
            } catch (Resources.NotFoundException e) {
                focusedName = "unknown-" + Integer.toHexString(focused.getId());
            }
        }

        j.v(new StringBuilder("[FOCUS] ").append(eventOrMethodName)
                        .append(" | current=").append(focusedName)
                        .append(", forceInitialStaticMenuFocus=").append(isAnimating)
                        .append(", suppressRecyclerViewFocusOnce=").append(hasContentType)
                        .append(", disableStaticMenuAnimation="),
                isMenuFocused, "FilmsActivity");
    }

    /**
     * Writes "All • <section> (pos/total)" while the grouped view is on. total is the section's
     * pageIndex when positive, else its loaded item count. For example, pageIndex 0 with 12 items
     * and absoluteIndex 3 gives (4/12), and an index past the end is clamped to total.
     */
    public final void updateGroupTitle(PagingState group, int absoluteIndex) {
        if (!isLoading || categoryPositionText == null) return;
        if (group == null) {
            categoryPositionText.setText("");
            return;
        }

        int total = group.pageIndex;
        if (total <= 0) {
            total = group.items.size();
        }
        int position = total == 0 ? 0 : Math.min(absoluteIndex + 1, total);

        categoryPositionText.setText(String.format(Locale.getDefault(), "%s • %s (%d/%d)", getString(com.haxapps.waveiptv.R.string.vod_group_all), group.title, position, total));
    }

    public final void refreshViewCount() {

        if (activePlaylistLabel == null || connectivityMonitor == null) return;

        // The label text is filled off the main thread by FilmsActionTask (code 2). -1 means no
        // playlist, and the label is cleared instead.
        long activePlaylistId = connectivityMonitor.getActivePlaylistId();

        if (activePlaylistId == -1) {
            activePlaylistLabel.setText("");
            return;
        }


        executor.execute(new FilmsActionTask(this, activePlaylistId, 2));
    }

    /**
     * Wires D-pad moves between the search view, the view-mode button and the sort button. Right
     * from search goes to sort, or to the view-mode button when useContainer is true, and left
     * from sort mirrors that choice. The inner search text and plate views get the same targets,
     * because focus may sit on them instead of on the SearchView.
     */
    public final void configureToolbarFocusTargets(boolean useContainer) {
        Log.d("FilmsActivity", "=== configureToolbarFocusTargets ===");
        Log.d("FilmsActivity", "viewModeAvailable: " + useContainer);
        Log.d("FilmsActivity", "nextRightTarget ID: 2131427573 (" + (useContainer ? "btnViewMode" : "btnSort") + ")");
        Log.d("FilmsActivity", "searchView != null: " + (searchView != null));
        Log.d("FilmsActivity", "btnViewMode != null: " + (viewModeButton != null));
        j.v(new StringBuilder("btnSort != null: "), leftButton != null, "FilmsActivity");

        // Détailler l'état de btnViewMode
        if (viewModeButton != null) {
            Log.d("FilmsActivity", "btnViewMode.isFocusable(): " + viewModeButton.isFocusable());
            Log.d("FilmsActivity", "btnViewMode.getVisibility(): " + viewModeButton.getVisibility());
            Log.d("FilmsActivity", "btnViewMode.isEnabled(): " + viewModeButton.isEnabled());
        }

        if (viewModeContainer != null) {
            Log.d("FilmsActivity", "viewModeContainer.getVisibility(): " + viewModeContainer.getVisibility());
            Log.d("FilmsActivity", "viewModeContainer.isFocusable(): " + viewModeContainer.isFocusable());
        }

        // searchView -> nextFocusRight
        if (searchView != null) {
            searchView.setNextFocusRightId(com.haxapps.waveiptv.R.id.btnSort);
            searchView.setNextFocusForwardId(com.haxapps.waveiptv.R.id.btnSort);
            Log.d("FilmsActivity", "SearchView nextFocusRight set to: 2131427573");

            // Également au niveau des vues internes
            View searchSrcText = searchView.findViewById(com.haxapps.waveiptv.R.id.search_src_text);
            if (searchSrcText != null) {
                searchSrcText.setNextFocusRightId(com.haxapps.waveiptv.R.id.btnSort);
                searchSrcText.setNextFocusForwardId(com.haxapps.waveiptv.R.id.btnSort);
                Log.d("FilmsActivity", "SearchText nextFocusRight set to: 2131427573");
            }

            // Et au niveau de la plate forme
            View searchPlate = searchView.findViewById(com.haxapps.waveiptv.R.id.search_plate);
            if (searchPlate != null) {
                searchPlate.setNextFocusRightId(com.haxapps.waveiptv.R.id.btnSort);
                Log.d("FilmsActivity", "SearchPlate nextFocusRight set to: 2131427573");
            }

            // FORCER nextFocusRight vers btnViewMode si disponible
            if (useContainer) {
                View actualBtnViewMode = findViewById(com.haxapps.waveiptv.R.id.btnViewMode);
                if (actualBtnViewMode != null) {
                    searchView.setNextFocusRightId(actualBtnViewMode.getId());
                    Log.d("FilmsActivity", "FORCE: SearchView nextFocusRight set directly to actual btnViewMode: " + actualBtnViewMode.getId());

                    View searchSrcText2 = searchView.findViewById(com.haxapps.waveiptv.R.id.search_src_text);
                    if (searchSrcText2 != null) {
                        searchSrcText2.setNextFocusRightId(actualBtnViewMode.getId());
                        Log.d("FilmsActivity", "FORCE: SearchEditText nextFocusRight set to: " + actualBtnViewMode.getId());
                    }
                }
            }
        }

        // btnViewMode.RIGHT -> btnSort (si le viewModeButton est présent)
        if (viewModeButton != null) {
            viewModeButton.setNextFocusLeftId(com.haxapps.waveiptv.R.id.searchView);
            viewModeButton.setNextFocusRightId(com.haxapps.waveiptv.R.id.btnSort);
            viewModeButton.setNextFocusDownId(com.haxapps.waveiptv.R.id.rvFilmThumbnails);
            // Up from the view-mode button targets the button itself, so D-pad up leaves focus
            // where it is.
            viewModeButton.setNextFocusUpId(com.haxapps.waveiptv.R.id.btnViewMode);
            Log.d("FilmsActivity", "btnViewMode navigation configured: LEFT->searchView, RIGHT->btnSort");
        }

        // btnSort.LEFT -> searchView si ViewMode n'est pas disponible
        if (leftButton != null) {
            int sortLeftTarget = useContainer ?
                    com.haxapps.waveiptv.R.id.btnViewMode :
                    com.haxapps.waveiptv.R.id.searchView;
            leftButton.setNextFocusLeftId(sortLeftTarget);
            Log.d("FilmsActivity", "btnSort nextFocusLeft set to: " + sortLeftTarget +
                    " (" + (useContainer ? "btnViewMode" : "searchView") + ")");
        }
    }

    public final void subscribeRecommendations() {
        // Requires a pending focus, no load in flight (isMenuOpen) and the flat view. The second
        // check also rules out favourites and history.
        if (!isFocusPending || isMenuOpen || isLoading || contentType == null) {
            return;
        }

        if (isFavoritesGroup || isDetailsShown || isLoading || isMenuOpen || !isFocusPending) {
            return;
        }

        SessionManager2 session = SessionManager2.getInstance(this);
        long profileId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();

        // Without a session the pending flag is dropped, so later calls stop trying.
        if (profileId == -1 || playlistId == -1) {
            isFocusPending = false;
            return;
        }

        // Marks a load in flight before subscribing. selectGroup clears the mark.
        isMenuOpen = true;

        BackgroundLoadTask groupsOperation =
                new BackgroundLoadTask(5, profileId, playlistId, this);

        FilmsActivityCallback onNext = new FilmsActivityCallback(this, 0);
        FilmsActivityCallback onError = new FilmsActivityCallback(this, 1);

        Disposable consumer = Single.fromCallable(groupsOperation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
        // Kept with the other subscriptions, so it is disposed with them.
        disposables2.add(consumer);
    }

    public final void loadSeriePoster(SerieEntity item, boolean alllow_delay) {
        // Same debounce as loadFilmPoster, keyed on groupTitle, which holds the series image URL.
        if (item.groupTitle != null && !item.groupTitle.isEmpty()) {
            if (alllow_delay && isLoading) {
                Runnable delayedTask = new FilmsActivityTask3(this, item, 2);
                if (pendingPosterTask != null) backgroundHandler.removeCallbacks(pendingPosterTask);
                pendingPosterTask = new RunnableWrapper(delayedTask, 0);
                backgroundHandler.postDelayed(pendingPosterTask, 600);
            } else {
                loadSerieImage(item, mainFilmImage);
            }
        } else {
            mainFilmImage.setImageResource(com.haxapps.waveiptv.R.drawable.default_image);
        }
    }

    public final void resetProfileView() {
        // Acts only when both views are bound. The name is hidden and the avatar returns to the
        // placeholder.
        if (menuProfileName != null && avatarView != null) {
            menuProfileName.setText(getString(com.haxapps.waveiptv.R.string.text_profil));
            menuProfileName.setVisibility(View.GONE);
            avatarView.setImageResource(com.haxapps.waveiptv.R.drawable.ic_profile_placeholder);
        }
    }

    public final void restoreScrollPosition() {
        // Nothing to restore for a missing or empty list.
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return;
        }

        RecyclerView.LayoutManager layoutMgr = recyclerView.getLayoutManager();
        if (layoutMgr == null) return;

        // --- Cas spécial : vue groupée ---
        if (isLoading && groupController != null && !groups.isEmpty()) {
            // The grouped view focuses again inside a section: currentGroup while it is still
            // listed, otherwise the first section with the inner index reset to 0.
            PagingState group = (currentGroup != null && groups.contains(currentGroup)) ? currentGroup : groups.get(0);

            if (currentGroup == null || !groups.contains(currentGroup)) {
                lastFocusIndex = 0;
            }

            if (group.items.isEmpty()) {
                // An empty section receives FilmsActionTask (code 1) with its id instead of a
                // focus move.
                recyclerView.post(new FilmsActionTask(this, group.id, 1));
                return;
            }

            // Clamped into the section: lastFocusIndex 9 in a section of 5 items gives 4.
            int safeGroupId = Math.max(0, Math.min(lastFocusIndex, group.items.size() - 1));
            recyclerView.post(new PlaybackSeekTask(this, group.id, safeGroupId, 1));
        } else {
            int itemCount = recyclerView.getAdapter().getItemCount();
            // A saved position outside the list falls back to 0.
            int safeFocusIndex = (lastFocusedPosition >= 0 && lastFocusedPosition < itemCount) ? lastFocusedPosition : 0;

            if (layoutMgr instanceof GridLayoutManager) {
                GridLayoutManager gridManager = (GridLayoutManager) layoutMgr;
                gridManager.scrollToPosition(safeFocusIndex);
                // The scroll happens first and the focus is posted, so it runs after the scroll
                // has been laid out.
                recyclerView.post(new androidx.activity.IntArgTaskRunnable(this, gridManager, safeFocusIndex, 12));
            } else if (layoutMgr instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutMgr;
                linearManager.scrollToPosition(safeFocusIndex);
                recyclerView.post(new androidx.activity.IntArgTaskRunnable(this, linearManager, safeFocusIndex, 13));
            } else {
                // Fallback générique
                layoutMgr.scrollToPosition(safeFocusIndex);
                recyclerView.requestFocus();
            }
        }
    }

    public final void showSerieDetails(SerieEntity item) {
        if (item == null) return;

        // Same order as showFilmDetails: the key first, then the faded swap through
        // FilmsActivityTask3 (code 3).
        currentQuery = itemKey(item);
        animateDetailsThen(new FilmsActivityTask3(this, item, 3));
    }

    /**
     * Affiche les détails d'un film ou d'une série ; les charge depuis l'API
     * lorsque des informations manquent.
     */
    public final void loadMediaDetails(int position, Object item) {
        boolean isFilm = item instanceof FilmEntity;
        Set<String> keys = inFlightKeys;
        if (isFilm) {
            FilmEntity film = (FilmEntity) item;
            String title = itemKey(film);
            // A film counts as complete only when description, cast, director, genre, release
            // date, duration, country and backdrop are all non-empty and lengthMs is positive. Any
            // gap triggers a fetch.
            if (film != null
                    && film.description != null && !film.description.isEmpty()
                    && film.cast != null && !film.cast.isEmpty()
                    && film.director != null && !film.director.isEmpty()
                    && film.genre != null && !film.genre.isEmpty()
                    && film.releaseDate != null && !film.releaseDate.isEmpty()
                    && film.duration != null && !film.duration.isEmpty() && film.lengthMs > 0
                    && film.country != null && !film.country.isEmpty()
                    && film.backdropUrl != null && !film.backdropUrl.isEmpty()) {
                runOnUiThread(new FilmEntityRunnable(this, title, film, 0));
                return;
            }
            IdApiClient client = pageLoader;
            if (client == null) {
                // With no API client, FilmEntityRunnable (code 1) shows what the entity already
                // holds.
                runOnUiThread(new FilmEntityRunnable(this, title, film, 1));
            } else {
                // While the fetch runs, the highlighted item shows its partial data at once
                // instead of an empty panel.
                if (isHighlightedTitle(title)) {
                    runOnUiThread(new FilmActionTask(this, film, 0));
                }
                // Une seule requête en cours par élément
                String key = "film_" + film.streamId;
                // add returns false while the key is in flight, so focusing the same item again
                // starts no second request.
                if (keys.add(key)) {
                    // DetailsConsumer receives the fetched info with the position. exceptionally
                    // maps a failure, and whenComplete runs after success and failure alike,
                    // receiving the key.
                    client.fetchVodInfo(film.streamId).thenAccept(new DetailsConsumer(this, film, title, position, 1))
                            .exceptionally(new MappingFunction(7))
                            .whenComplete(new FavoriteRemover(this, key, 1));
                }
            }
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            String title = itemKey(serie);
            // A series counts as complete with plot, air date and cast list. Otherwise the same
            // rules as for films apply, through SerieOpenRunnable.
            if (serie != null
                    && serie.plot != null && !serie.plot.isEmpty()
                    && serie.airDate != null && !serie.airDate.isEmpty()
                    && serie.castList != null && !serie.castList.isEmpty()) {
                runOnUiThread(new SerieOpenRunnable(this, title, serie, 0));
                return;
            }
            IdApiClient client = pageLoader;
            if (client == null) {
                runOnUiThread(new SerieOpenRunnable(this, title, serie, 1));
            } else {
                if (isHighlightedTitle(title)) {
                    runOnUiThread(new SerieOpenRunnable(this, title, serie, 0));
                }
                String key = "serie_" + serie.seriesId;
                if (keys.add(key)) {
                    client.fetchSeriesInfo(serie.seriesId).thenAccept(new DetailsConsumer(this, serie, title, position, 0))
                            .exceptionally(new MappingFunction(6))
                            .whenComplete(new FavoriteRemover(this, key, 0));
                }
            }
        }
    }

    public final void updateViewModeToggleVisibility() {
        String type = (contentType != null) ? toContentKey(contentType) : "films";

        boolean isCurrentGroupVirtualAll = isVirtualAllGroup(currentGroupId);
        boolean isAllGroupFeatureEnabled = isVodAllGroupEnabled(type) || isVirtualAllGroup(currentGroupId);
        // isAllGroupFeatureEnabled is true whenever the current group is the All group, so
        // viewModeAvailable equals isCurrentGroupVirtualAll. The preference result only shows up
        // in the logs below.
        boolean viewModeAvailable = isCurrentGroupVirtualAll && isAllGroupFeatureEnabled;

        Log.d("FilmsActivity", "=== updateViewModeToggleVisibility ===");
        Log.d("FilmsActivity", "currentGroup: " + currentCategory);
        Log.d("FilmsActivity", "currentGroupId: " + currentGroupId);
        Log.d("FilmsActivity", "Constants.ALL_VOD_GROUP_ID: -1000");
        Log.d("FilmsActivity", "type: " + type);
        Log.d("FilmsActivity", "isCurrentGroupVirtualAll(): " + isCurrentGroupVirtualAll);
        Log.d("FilmsActivity", "isAllGroupFeatureEnabled(): " + isAllGroupFeatureEnabled);
        Log.d("FilmsActivity", "viewModeAvailable: " + viewModeAvailable);
        Log.d("FilmsActivity", "isAllGroupToggleEnabled(): " + isVodAllGroupEnabled(type));

        if (viewModeContainer != null) {
            viewModeContainer.setVisibility(isCurrentGroupVirtualAll ? View.VISIBLE : View.GONE);
            Log.d("FilmsActivity", "viewModeContainer visibility set to: " + (isCurrentGroupVirtualAll ? "VISIBLE" : "GONE"));
        }
        // Leaving the All group while the grouped view is on returns to the flat grid.
        if (!isCurrentGroupVirtualAll && isLoading) {
            exitGroupedView();
        }
        ImageView button = viewModeButton;
        if (button != null) {
            // The icon shows the mode a press switches to: grid while grouped, grouped while flat.
            button.setImageResource(isLoading
                    ? R.drawable.ic_view_grid_mode
                    : R.drawable.ic_view_group_mode);
            viewModeButton.setEnabled(viewModeAvailable);
            viewModeButton.setFocusable(viewModeAvailable);
            viewModeButton.setFocusableInTouchMode(viewModeAvailable);
            // A disabled button stays visible at 35% opacity.
            viewModeButton.setAlpha(viewModeAvailable ? 1.0f : 0.35f);

            Log.d("FilmsActivity", "btnViewMode focusable set to: " + viewModeAvailable);
        }

        // Configurer le focus de la toolbar selon l'état d'activation du viewMode
        configureToolbarFocusTargets(viewModeAvailable);
        Log.d("FilmsActivity", "configureToolbarFocusTargets called with: " + viewModeAvailable);
    }

    /**
     * Opens a group picked in the integrated menu. A group whose id is in FilmDaoImpl's id cache
     * for this user and playlist succeeds at once, unless isNewerThan reports the request stale.
     * Any other group goes through isWatchedAsync and GroupLockAction, which receives both
     * callbacks. With no active user a toast shows and onFailure runs.
     */
    public final void addItemToGroup(GroupEntity group,
                                     boolean isHistoryGroup,
                                     Long groupId,
                                     Runnable onSuccess,
                                     Runnable onFailure) {
        long userId = SessionManager2.getInstance(this).getActiveUserId();
        if (userId == -1L) {
            Toast.makeText(this, getString(R.string.toast_erreur_utilisateur_impossible_de), Toast.LENGTH_SHORT)
                    .show();
            onFailure.run();
            return;
        }
        long playlistId = group.getPlaylistId();
        FilmDaoImpl dao = FilmDaoImpl.getInstance(this);
        long id = group.getId();
        // Identifiants déjà en cache pour cet utilisateur et cette playlist
        Set idCache = (Set) ((ConcurrentHashMap) dao.getGroupIdCache()).get(FilmDaoImpl.keyOf(userId, playlistId));
        if (idCache != null && idCache.contains(id)) {
            if (isNewerThan(groupId, group.getId())) {
                // A stale request returns without calling either callback.
                return;
            }
            showGrid();
            onSuccess.run();
            return;
        }
        dao.isWatchedAsync(userId, playlistId, group.getId(),
                new GroupLockAction(this, groupId, group, dao, userId, playlistId, onSuccess, isHistoryGroup, onFailure));
    }

    /**
     * Shows the counts already in MediaGroupCountCache (warmed by
     * preloadMediaGroupCountsIfNeeded) on both group lists, without querying again.
     */
    public final void showMediaCounts() {
        if (groupsAdapter != null) {
            groupsAdapter.updateCounts(MediaGroupCountCache.filmCountsById, MediaGroupCountCache.serieCountsById);
        }
        if (integratedMenuAdapter != null) {
            integratedMenuAdapter.updateCounts(MediaGroupCountCache.filmCountsById, MediaGroupCountCache.serieCountsById);
        }
    }

    /** Brings the toolbar (view-mode button and its focus targets) in line with the current group. */
    public final void refreshToolbarState() {
        updateViewModeToggleVisibility();
    }

    /**
     * True when the section's content is shown as the grouped view: a films/series section on its
     * virtual All group with the grouped view on (isLoading is the grouped-view flag, set by
     * toggleGroupedView and cleared by exitGroupedView).
     */
    public final boolean isGroupSelectorType(String type) {
        String key = toContentKey(type);
        return ("films".equals(key) || "series".equals(key)) && isVirtualAllGroup(currentGroupId) && isLoading;
    }

    /**
     * Rebinds the left group list when a GroupAdapter is attached and calls updateCounts(null,
     * null) on the integrated menu adapter.
     */
    public final void refreshAdapters() {
        RecyclerView recycler = contentRecycler;
        if (recycler != null && recycler.getAdapter() instanceof GroupAdapter) {
            ((GroupAdapter) contentRecycler.getAdapter()).refreshItems();
        }
        FilmsGroupsAdapter menuAdapter = integratedMenuAdapter;
        if (menuAdapter != null) {
            menuAdapter.updateCounts(null, null);
        }
    }

    /**
     * Writes value under the user-scoped key and removes the global one. For example, "lastGroup"
     * becomes "lastGroup_u3_p7" for user 3 and playlist 7. getStringPreference still falls back to
     * the global key while the scoped one is absent.
     */
    public final void migratePrefKey(SharedPreferences.Editor editor, String globalKey, String value) {
        editor.putString(buildUserScopedKey(globalKey), value);
        editor.remove(globalKey);
    }

    public final void ensureContentFocus() {
        if (recyclerView == null) return;
        // Focusability is restored first, because requestFocus does nothing on a view that is not
        // focusable.
        if (!recyclerView.isFocusable()) recyclerView.setFocusable(true);
        if (!recyclerView.isFocusableInTouchMode()) recyclerView.setFocusableInTouchMode(true);
        if (!recyclerView.hasFocus()) recyclerView.requestFocus();
    }

    public final void showGroupPicker(View anchor, Object mediaItem) {
        String typeStr;
        // Series use the SERIE custom groups and films the VOD ones. Any other item is ignored.
        if (mediaItem instanceof SerieEntity) {
            typeStr = "SERIE";
        } else if (mediaItem instanceof FilmEntity) {
            typeStr = "VOD";
        } else {
            typeStr = null;
        }

        if (typeStr != null) {
            List customGroups = getCachedGroupItems(typeStr);
            // With no custom groups cached for the type, counts are reloaded and a toast explains
            // the empty picker.
            if (customGroups.isEmpty()) {
                loadMediaCounts();
                Toast.makeText(this, R.string.custom_groups_picker_empty, Toast.LENGTH_SHORT).show();
            } else {
                // At most one picker popup is open. The previous one is dismissed before the next
                // is shown.
                PopupWindow popup = groupPickerPopup;
                if (popup != null) {
                    popup.dismiss();
                    groupPickerPopup = null;
                }
                groupPickerPopup = PopupListComponent.show(this, anchor,
                        getString(R.string.custom_groups_select_group_title,
                                typeStr.equals("SERIE") ? getString(R.string.custom_groups_type_series)
                                        : getString(R.string.custom_groups_type_movies)),
                        customGroups,
                        new FilmsSelectionHandler(this, mediaItem, typeStr),
                        new ResetFocusCallback(this, anchor));
            }
        }
    }

    /**
     * Switches the grid to the grouped view on the All group. When the grouped view is already on
     * it only refreshes, and returning to the flat grid goes through exitGroupedView. Outside the
     * All group it only updates the toolbar.
     */
    public final void toggleGroupedView() {
        if (isLoading) {
            refreshAdapters();
            updateViewModeToggleVisibility();
            return;
        }

        // The second clause repeats the first, so isVirtualAllGroup alone decides.
        if (isVirtualAllGroup(currentGroupId)
                && (isVodAllGroupEnabled(contentType) || isVirtualAllGroup(currentGroupId))) {
            isLoading = true;
            ImageView button = viewModeButton;
            if (button != null) {
                button.setImageResource(R.drawable.ic_view_grid_mode);
            }

            // The grid adapter is detached and its animations cleared before the layout manager
            // and padding change.
            recyclerView.setAdapter(null);
            clearRecyclerAnimations();

            // Sauvegarde du padding d'origine
            if (!isSearching) {
                // Padding is saved once per grouped session, and isSearching records that it has
                // been saved.
                if (recyclerView != null) {
                    paddingLeft = recyclerView.getPaddingLeft();
                    paddingTop = recyclerView.getPaddingTop();
                    paddingRight = recyclerView.getPaddingRight();
                    paddingBottom = recyclerView.getPaddingBottom();
                    isLoading2 = recyclerView.getClipToPadding();
                    isSearching = true;
                }
            }

            // The grid's scroll listeners are removed, and exitGroupedView adds them back.
            if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
            if (groupsFragment != null) recyclerView.removeOnScrollListener(groupsFragment);

            TopSnappingLinearLayoutManager lm = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(lm);

            int stickyHeight = getResources().getDimensionPixelSize(R.dimen.vod_grouped_sticky_header_height);

            // The top padding leaves room for the sticky section header, and turning
            // clip-to-padding off lets rows scroll under it.
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(paddingLeft, stickyHeight, paddingRight, paddingBottom);

            if (groupController == null) {
                groupController = new GroupedSectionAdapter(this, groups, filmsCallback);
                groupController.setHighlightEnabled(watchedBadgeEnabled);
            }
            recyclerView.setAdapter(groupController);

            // Any earlier StickyHeaderDecoration is removed before adding one. The loop walks from
            // the end, so a removal does not shift the indexes still to check.
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }

            recyclerView.addItemDecoration(new StickyHeaderDecoration(groupController));

            if (categoryPositionText != null) {
                // The flat-grid counter is hidden. updateGroupTitle fills its text while the
                // grouped view is on.
                categoryPositionText.setVisibility(View.GONE);
            }

            refreshAdapters();
            updateViewModeToggleVisibility();
            return;
        }
        updateViewModeToggleVisibility();
    }

    /**
     * Switches the screen to a group. It records the group, bumps requestCounter so
     * isRequestCurrent rejects older loads, and saves the choice. Sections other than films and
     * series then go to toggleGroupedView, while films and series reset the grid and start
     * LoadContentTask on a new thread.
     */
    public final void selectGroup(long groupId, String groupName, String type) {
        // Validation et normalisation des entrées
        if (type == null || type.trim().isEmpty()) {
            type = (contentType != null) ? contentType : "films";
        }

        currentCategory = groupName;
        contentType = type;

        // Sauvegarde silencieuse de l'ID du groupe sélectionné
        long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
        // The group id is saved through saveLastLiveGroupId for any type, whenever a playlist is
        // active.
        if (playlistId != -1L) {
            SessionManager2.getInstance(this).saveLastLiveGroupId(playlistId, groupId);
        }

        // Favourites and history only set their flags. Every other group clears them, attaches
        // filmsAdapter again for films and series, and hides the favourites filter.
        boolean currentIsSerieMode = isNavigableSection(type);

        if ("Favoris".equals(groupName) || "Historique de lecture".equals(groupName)) {
            isFavoritesGroup = "Favoris".equals(groupName);
            isDetailsShown = "Historique de lecture".equals(groupName);
        } else {
            isFavoritesGroup = false;
            isDetailsShown = false;
            if (!currentIsSerieMode && recyclerView.getAdapter() != filmsAdapter) {
                recyclerView.setAdapter(filmsAdapter);
                filmsAdapter.setOnFocusChangeListener(this);
                filmsAdapter.itemKeyHandler = this;
                filmsAdapter.popupHolder = this;
            }
            setFilterVisible(false);
        }

        // Mise à jour de l'état global du contenu
        currentCategory = groupName;
        contentType = type;
        currentGroupId = groupId;
        currentCacheKey = buildGroupKey(groupId, groupName, type);
        // Captured with the cache key for LoadContentTask. A later selectGroup increments the
        // counter again, so this load's result then fails isRequestCurrent.
        long requestId = requestCounter.incrementAndGet();
        String cacheKey = currentCacheKey;

        // Réinitialisation de la position de scroll
        itemsPerRow = 0;
        isMenuOpen = false;
        isFocusPending = false;
        currentPosition2 = 0;

        // Mise à jour de la visibilité du bouton de mode de vue
        updateViewModeToggleVisibility();
        currentGroupOriginalName = currentCategory;

        // Persistance de la sélection
        persistLastGroupSelection(groupName, type);

        if (currentIsSerieMode) {
            // Sections other than films and series (see isNavigableSection) drop the item list and
            // the details and go through toggleGroupedView instead of loading items.
            allMediaItems.clear();
            clearDetailViews();
            toggleGroupedView();
            updateClearButton();
            return;
        }

        // Sortie du mode groupé s'il était actif
        if (isLoading) {
            exitGroupedView();
        }

        updateClearButton();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof FilmsAdapter) {
            // Two reset passes (codes 0, then 1) run on the UI thread for whichever list adapter
            // is attached.
            runOnUiThread(new FilmsListResetTask((FilmsAdapter) adapter, 0));
        } else if (adapter instanceof FilmHistoryAdapter) {
            runOnUiThread(new FilmsResetTask((FilmHistoryAdapter) adapter, 0));
        } else {
            // With neither list adapter attached, the flags are set from the group name again.
            isFavoritesGroup = "Favoris".equals(groupName);
            isDetailsShown = "Historique de lecture".equals(groupName);
        }

        RecyclerView.Adapter finalAdapter = recyclerView.getAdapter();
        if (finalAdapter instanceof FilmsAdapter) {
            runOnUiThread(new FilmsListResetTask((FilmsAdapter) finalAdapter, 1));
        } else if (finalAdapter instanceof FilmHistoryAdapter) {
            runOnUiThread(new FilmsResetTask((FilmHistoryAdapter) finalAdapter, 1));
        }

        // A new single-thread executor for each selection. shutdown lets the submitted task finish
        // and then releases the thread.
        final ExecutorService local = Executors.newSingleThreadExecutor();
        local.execute(new LoadContentTask(this, playlistId, local, groupName, type, groupId, requestId, groupId, cacheKey, 0));
        local.shutdown();
    }

    public final void persistItemAsync(Object item) {
        long userId = SessionManager2.getInstance(this).getActiveUserId();
        long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
        // Needs an active user and playlist. Otherwise FilmsLoadErrorTask (code 5) runs on the UI
        // thread. ContentTask receives its own single-thread executor.
        if (userId != -1L && playlistId != -1L) {
            final ExecutorService local = Executors.newSingleThreadExecutor();
            local.execute(new ContentTask(this, item, userId, playlistId, local));
            return;
        }
        runOnUiThread(new FilmsLoadErrorTask(this, 5));
    }

    public final void exitGroupedView() {
        // Acts only while grouped. It clears the sections and the loaded flag, so the next grouped
        // session starts empty.
        if (!isLoading) return;

        isLoading = false;
        ImageView button = viewModeButton;
        if (button != null) {
            button.setImageResource(R.drawable.ic_view_group_mode);
        }

        groups.clear();
        groupsLoaded = false;
        currentGroup = null;
        lastFocusIndex = 0;

        // The grid layout manager is restored only when setupRecyclerView has created one.
        if (gridLayoutManager != null) recyclerView.setLayoutManager(gridLayoutManager);

        // Restauration du padding d'origine
        if (isSearching) {
            if (recyclerView != null) {
                recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                recyclerView.setClipToPadding(isLoading2);
                isSearching = false;
            }
        }

        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }

        // filmsAdapter is attached again with this activity as focus listener, key handler and
        // popup holder, the same wiring as in selectGroup.
        recyclerView.setAdapter(filmsAdapter);
        filmsAdapter.setOnFocusChangeListener(this);
        filmsAdapter.itemKeyHandler = this;
        filmsAdapter.popupHolder = this;

        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        if (groupsFragment != null) {
            recyclerView.addOnScrollListener(groupsFragment);
        }

        // The grid is refilled from allMediaItems and the counter reset to the first item. With no
        // items, the empty message shows instead.
        if (!allMediaItems.isEmpty()) {
            filmsAdapter.setItems(allMediaItems);
            updateCounter(0);
            emptyMessage.setVisibility(View.GONE);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(getString(R.string.text_aucun_contenu_disponible));
        }

        if (categoryPositionText != null) {
            categoryPositionText.setVisibility(View.VISIBLE);
        }

        updateViewModeToggleVisibility();
    }

    public final void updateItemFlagAsync(Object item, boolean isFavorite) {
        long userId = SessionManager2.getInstance(this).getActiveUserId();
        long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
        // FavoriteToggleTask goes through runInBackground. Without a session, FilmsLoadErrorTask
        // (code 3) runs on the UI thread.
        if (userId != -1L && playlistId != -1L) {
            runInBackground(new FavoriteToggleTask(this, item, isFavorite, userId, playlistId));
            return;
        }
        runOnUiThread(new FilmsLoadErrorTask(this, 3));
    }

    public final void showStaticMenu() {
        View menu = findViewById(R.id.static_menu);
        if (menu == null) return;

        ViewGroup.LayoutParams params = menu.getLayoutParams();
        // Sets the expanded width (160 dp) and shifts the drawer by the sidebar width plus
        // focusScale (104 dp), without animation.
        params.width = expandedWidth;
        menu.setLayoutParams(params);

        resetMenuItems();
        if (drawerLayout != null) {
            drawerLayout.setTranslationX(getSidebarWidth() + focusScale);
        }
        isMenuVisible = true;
    }

    public final void fadeOutTitles(String currentTitle) {
        if (dimOverlay == null) return;
        // Annule l'animation de détail en cours avant d'en lancer une nouvelle
        if (detailAnimator != null && detailAnimator.isRunning()) {
            detailAnimator.cancel();
        }
        // highlightedTitle and the start time kept in lastAnimationTime identify this fade.
        // GroupPinRunnable receives both and is handed to animatePanel as its completion.
        highlightedTitle = currentTitle;
        animationRunning = true;
        long startTime = SystemClock.uptimeMillis();
        lastAnimationTime.set(startTime);
        GroupPinRunnable onEnd = new GroupPinRunnable(this, currentTitle, startTime);
        animatePanel(false, animatedViews, onEnd);
    }

    public final void fadeOutHeaders() {
        if (favoriteLabel != null) setTextAlpha(favoriteLabel, 0f, 80L, true);
        if (filmsMenuRecycler != null) {
            // Only attached rows fade. Rows scrolled off and bound again later keep their own
            // alpha.
            for (int i = 0; i < filmsMenuRecycler.getChildCount(); i++) {
                setTextAlpha(filmsMenuRecycler.getChildAt(i), 0f, 80L, true);
            }
        }
    }

    public final void scheduleRefresh(String group) {
        long playlistId = connectivityMonitor.getActivePlaylistId();
        long userId = connectivityMonitor.getActiveUserId();
        // Nothing runs without an active playlist and user.
        if (playlistId != -1L && userId != -1L) {
            // FilmsLoadTask4 reads its userId slot as the playlist (groups) and its playlistId slot as the user (visibility).
            executor.execute(new FilmsLoadTask4(this, playlistId, userId, group, 1));
        }
    }

    public final void persistLastGroupSelection(String groupName, String type) {
        if (groupName == null || type == null) return;
        // Saved under the normalized key ("films", "series", "live"). The type-specific
        // lastGroup_films or lastGroup_series key is also written, so loadInitialContent can
        // restore a group per type.
        String normalizedType = toContentKey(type);
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE).edit();
            migratePrefKey(editor, "lastGroup", groupName);
            migratePrefKey(editor, "lastContentType", normalizedType);

            if ("films".equalsIgnoreCase(normalizedType)) {
                migratePrefKey(editor, "lastGroup_films", groupName);
            } else if ("series".equalsIgnoreCase(normalizedType)) {
                migratePrefKey(editor, "lastGroup_series", groupName);
            }
            editor.apply();
            Log.d("FilmsActivity", "persistLastGroupSelection: saved group='" + groupName + "' type=" + normalizedType);
        } catch (Exception e) {
            // A preferences failure is only logged, and the selection is not saved.
            Log.w("FilmsActivity", "persistLastGroupSelection: unable to persist selection", e);
        }
    }

    public final void scrollToSelectedGroup() {
        if (filmsMenuRecycler == null || integratedMenuAdapter == null) return;

        Long selectedGroupId = integratedMenuAdapter.selectedGroupId;

        if (selectedGroupId == null) {
            // Aucun groupe choisi : on revient en haut du menu
            filmsMenuRecycler.post(new FilmsLoadErrorTask(this, 23));
            return;
        }

        // A selected id that is no longer in the menu leaves scroll and focus unchanged.
        int position = integratedMenuAdapter.indexOfGroupId(selectedGroupId);
        if (position < 0) return;

        RecyclerView.LayoutManager layoutManager = filmsMenuRecycler.getLayoutManager();
        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
            ((StickyFocusLinearLayoutManager) layoutManager)
                    .scrollToPositionCentered(filmsMenuRecycler, position);
        } else {
            filmsMenuRecycler.scrollToPosition(position);
        }
        // The focus move is posted, so it runs after the scroll has been laid out.
        filmsMenuRecycler.post(new DelayedFocusTask(this, position, 11));
    }

    /**
     * Expands or collapses the static menu in one AnimatorSet. The width goes to expandedWidth or
     * collapsedMenuWidth, the drawer shift to the sidebar width plus focusScale or plus 0, and the
     * labels fade in or out. AnimationCallback receives the target state and onComplete.
     */
    public final void animatePanel(boolean expand, TextView[] textsToAnimate, GroupPinRunnable onComplete) {
        float initialTrans = getSidebarWidth();

        if (this.staticMenu == null) {
            this.staticMenu = findViewById(com.haxapps.waveiptv.R.id.static_menu);
        }
        View staticMenu = this.staticMenu;

        // With views missing it jumps straight to the end state and runs onComplete synchronously.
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

        final TextView[] targets = textsToAnimate != null ? textsToAnimate : animatedViews;

        if (detailsAnimator != null) {
            detailsAnimator.cancel();
            detailsAnimator = null;
        }

        // 1. Read current width so an interrupted animation continues from where it stopped
        ViewGroup.LayoutParams params = staticMenu.getLayoutParams();
        // The layout width is read when set, so an animation interrupted halfway continues from
        // the width reached.
        int currentW = (params != null) ? params.width : staticMenu.getWidth();
        int targetW = expand ? expandedWidth : collapsedMenuWidth;

        float currentTrans = drawerLayout.getTranslationX();
        float targetTrans = initialTrans + (expand ? focusScale : 0.0F);

        // Check if already at target to prevent redundant animation
        if (Math.abs(currentW - targetW) < 1 && Math.abs(currentTrans - targetTrans) < 0.5f) {
            // Already at the target within 1 px and 0.5 px: the end state is applied at once and
            // onComplete runs synchronously.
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

        // Set at the start, so isMenuVisible already reports the target while the animation runs.
        isMenuVisible = expand;

        // 2. Animate Width using ResizeAnimationListener
        ValueAnimator widthAnim = ValueAnimator.ofInt(currentW, targetW);
        widthAnim.setDuration(150L);
        widthAnim.setInterpolator(expand ? new DecelerateInterpolator(1.5f) : new AccelerateInterpolator(1.5f));
        // ResizeAnimationListener receives the menu and a one-element array seeded with the start
        // width.
        widthAnim.addUpdateListener(new ResizeAnimationListener(staticMenu, 0, new int[]{currentW}));

        // A collapse waits 30 ms, so the 80 ms label fade is under way before the width shrinks.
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
            if (expand) {
                for (TextView v : targets) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                        if (v.getAlpha() < 1.0f) {
                            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1f);
                            alphaAnim.setDuration(100L);
                            // Labels fade in over 100 ms after a 50 ms delay, once the menu has
                            // started to widen. Labels already opaque are only set.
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
                        // ViewAnimationEndListener (code 6) is attached to each label's fade-out.
                        alphaAnim.addListener(new ViewAnimationEndListener(v, 6));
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

    public final void scheduleInitialFocus() {
        if (recyclerView == null) {
            return;
        }
        // Any older pending focus move is dropped before a new one is scheduled.
        cancelPendingFocus();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        FilmsAdapter films = filmsAdapter;
        // When the grid is not showing, no focus is scheduled and nothing waits for one.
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
        // Focus goes 200 ms later to focusedIndex or pendingFocusIndex, whichever is first in
        // range, else to 0.
        int position = resolveSelectedIndex(filmsAdapter.items.size());
        isScrollPending = false;
        recyclerView.postDelayed(new DelayedFocusTask(this, position, 1), 200L);
    }

    /**
     * Warms the media group counts once, blocking the calling thread on two BackgroundLoadTask
     * queries (codes 3, then 4). Success sets isCancelled, so later calls return at once. A
     * failure is logged and leaves the flag clear for a retry. Nothing runs without a session.
     */
    public final void preloadMediaGroupCountsIfNeeded() {
        if (this.isCancelled) {
            return;
        }
        SessionManager2 session = SessionManager2.getInstance(getApplicationContext());
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        if (userId != -1L && playlistId != -1L) {
            AppDatabase database = AppDatabase.getInstance(this);
            try {
                ConcurrentHashMap groupCounts = MediaGroupCountCache.filmCountsById;
                BackgroundLoadTask firstCountTask = new BackgroundLoadTask(3, userId, playlistId, database);
                Single.fromCallable(firstCountTask).blockingGet();
                BackgroundLoadTask secondCountTask = new BackgroundLoadTask(4, userId, playlistId, database);
                Single.fromCallable(secondCountTask).blockingGet();
                this.isCancelled = true;
            } catch (Exception e) {
                Log.w("FadeMove", "preloadMediaGroupCountsIfNeeded: failed to warm counts", e);
            }
        }
    }

    /**
     * Puts focus back into the content list. The grouped view focuses inside the current or first
     * visible section. The grid uses pendingFocusIndex while it is on screen, otherwise the first
     * column of the first visible row. A linear list uses the pending or first visible position.
     */
    public final void focusContent() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null && recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() != 0) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            boolean grouped = isLoading;
            int fallback = 0;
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
                        int first = manager.findFirstVisibleItemPosition();
                        group = first >= 0 && first < groupList.size() ? (PagingState) groupList.get(first) : (PagingState) groupList.get(0);
                        lastFocusIndex = 0;
                    }
                    int size = group.items.size();
                    // Clamped into the section, and 0 for an empty section.
                    int index = size > 0 ? Math.max(0, Math.min(lastFocusIndex, size - 1)) : fallback;
                    this.recyclerView.post(new PlaybackSeekTask(this, group.id, index, 0));
                    return;
                }
            }
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) layoutManager;
                int position;
                boolean alignToRow;
                if (isFocusPending) {
                    position = Math.min(pendingFocusIndex, Math.max(0, this.recyclerView.getAdapter().getItemCount() - 1));
                    isFocusPending = false;
                    int first = manager.findFirstVisibleItemPosition();
                    int last = manager.findLastVisibleItemPosition();
                    // A pending position that is still on screen, or a list not laid out yet, is
                    // used as is. Off screen, the first visible item is used instead and aligned
                    // to its row.
                    if (first == -1 || position >= first && position <= last) {
                        alignToRow = false;
                    } else {
                        position = first;
                        alignToRow = true;
                    }
                } else {
                    position = manager.findFirstCompletelyVisibleItemPosition();
                    if (position == -1) {
                        position = manager.findFirstVisibleItemPosition();
                    }
                    alignToRow = true;
                }
                if (position == -1) {
                    position = 0;
                }
                // Move to the first column of the row
                if (alignToRow) {
                    // With 6 columns, position 14 becomes 14 − 14 % 6 = 12.
                    int spanCount = manager.getSpanCount();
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
                    int first = manager.findFirstVisibleItemPosition();
                    int last = manager.findLastVisibleItemPosition();
                    if (first != -1 && (position < first || position > last)) {
                        position = first;
                    }
                } else {
                    position = manager.findFirstVisibleItemPosition();
                }
                requestFocusAt(manager, position != -1 ? position : fallback);
            } else {
                this.recyclerView.requestFocus();
            }
        }
    }

    /**
     * Reads the user-scoped key first and the global key as a fallback, so values saved before
     * scoping still load.
     */
    public final String getStringPreference(SharedPreferences preferences, String key) {
        String value = preferences.getString(buildUserScopedKey(key), null);
        return value == null ? preferences.getString(key, null) : value;
    }

    public final void focusMenu() {
        View view = findStaticMenuIcon();
        if (view != null) {
            // Leaving the grouped view for the menu resets the two markers of where focus was
            // inside it.
            if (isLoading) {
                isInGroupList = false;
                isInGroupItems = false;
            }
            // A collapsed menu is expanded first, so the icon shows with its label.
            if (!isMenuVisible) {
                showStaticMenu();
            }
            view.requestFocus();
        }
    }

    /**
     * Loads the current category. Favourites, history and the grouped view each post their own
     * task on the UI thread (codes 18, 19, 20). Other groups load through FourSlotRunnable once a
     * missing group id has been resolved by name. Favourites match the literal "Favoris", history
     * the localized string.
     */
    public final void loadMediaData() {
        if (TextUtils.isEmpty(currentCategory)) {
            return;
        }
        if ("Favoris".equals(currentCategory)) {
            runOnUiThread(new FilmsLoadErrorTask(this, 18));
            return;
        }
        if (getString(com.haxapps.waveiptv.R.string.text_historique_de_lecture).equals(currentCategory)) {
            runOnUiThread(new FilmsLoadErrorTask(this, 19));
            return;
        }
        if (isGroupSelectorType(contentType)) {
            runOnUiThread(new FilmsLoadErrorTask(this, 20));
            return;
        }
        long groupId = currentGroupId;
        String category = currentCategory;
        String type = contentType;
        String safeType = type == null ? "films" : type;
        // No usable group id yet: resolve it in the background first
        if (groupId <= 0L && !isVirtualAllGroup(groupId)) {
            // For example, with currentGroupId -1, TaskSupplier looks up the id for the category
            // in the background and WatchedStatusCallback continues with it.
            CompletableFuture.supplyAsync(new TaskSupplier(this, category, 0)).thenAccept(new WatchedStatusCallback(this, category, safeType, 0));
            return;
        }
        runOnUiThread(new androidx.media3.exoplayer.audio.FourSlotRunnable(13, this, groupId, category, safeType));
    }

    /**
     * Focuses the item at position when it is laid out, else the first visible item, else the list
     * itself, so focus falls back instead of being lost.
     */
    public final void requestFocusAt(LinearLayoutManager manager, int position) {
        View view = manager.findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
            return;
        }
        int first = manager.findFirstVisibleItemPosition();
        if (first != -1) {
            View firstView = manager.findViewByPosition(first);
            if (firstView != null) {
                firstView.requestFocus();
                return;
            }
        }
        recyclerView.requestFocus();
    }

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
        // Needs browseAdapter and a full session. SessionTaskRunnable (code 3) then refreshes the
        // cache on the single background thread.
        if (browseAdapter != null && userId != -1L && playlistId != -1L) {
            backgroundExecutor.execute(new androidx.media3.exoplayer.source.preload.SessionTaskRunnable(3, userId, playlistId, this));
            return;
        }
        // Without a session the cache is emptied, so the picker offers no custom groups.
        synchronized (mediaCountCache) {
            mediaCountCache.clear();
        }
    }

    public final List getCachedGroupItems(String key) {
        ArrayList copy;
        synchronized (mediaCountCache) {
            // Copied under the lock, so the caller can iterate without holding it. An empty result
            // is an immutable list.
            List cached = (List) mediaCountCache.get(key);
            if (cached == null || cached.isEmpty()) {
                return Collections.emptyList();
            }
            copy = new ArrayList<>(cached);
        }
        return copy;
    }

    public final void loadMediaCounts() {
        // A load is already running: ask for another one when it ends
        if (isFetching) {
            isScrolling = true;
            return;
        }
        // With counts already warm, they are shown from the cache without a query.
        if (isCancelled) {
            showMediaCounts();
            return;
        }
        isFetching = true;
        isCancelled = false;
        SessionManager2 session = SessionManager2.getInstance(getApplicationContext());
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        AppDatabase database = AppDatabase.getInstance(this);
        ConcurrentHashMap groupCounts = MediaGroupCountCache.filmCountsById;
        // Snapshots of the current maps and totals, clamped at 0, go to FilmsDataConsumer together
        // with the new result.
        HashMap filmCountsSnapshot = new HashMap<>(MediaGroupCountCache.filmCountsById);
        HashMap serieCountsSnapshot = new HashMap<>(MediaGroupCountCache.serieCountsById);
        int filmAll = Math.max(0, MediaGroupCountCache.filmCountAll);
        int serieAll = Math.max(0, MediaGroupCountCache.serieCountAll);
        int filmUnwatched = Math.max(0, MediaGroupCountCache.filmCountUnwatched);
        int serieUnwatched = Math.max(0, MediaGroupCountCache.serieCountUnwatched);
        int filmTotal = Math.max(0, MediaGroupCountCache.filmTotalCount);
        int serieTotal = Math.max(0, MediaGroupCountCache.serieTotalCount);
        BackgroundLoadTask firstCountTask = new BackgroundLoadTask(2, userId, playlistId, database);
        BackgroundLoadTask secondCountTask = new BackgroundLoadTask(1, userId, playlistId, database);
        // StatelessCallback (code 3) combines the two results for zip.
        com.google.firebase.remoteconfig.StatelessCallback combiner = new com.google.firebase.remoteconfig.StatelessCallback(3);
        // Both counts load together on the I/O scheduler; the combined result arrives on the main
        // thread.
        disposables.add(Single.zip(Single.fromCallable(firstCountTask), Single.fromCallable(secondCountTask), combiner)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                new FilmsDataConsumer(this, filmCountsSnapshot, serieCountsSnapshot, filmAll, serieAll, filmUnwatched, serieUnwatched, filmTotal, serieTotal),
                new FilmsActivityCallback(this, 2)));
    }

    /**
     * Sidebar width in pixels: the layout width when positive (MATCH_PARENT and WRAP_CONTENT are
     * negative), else the measured width while visible, else 0.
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
     * Fills the details panel from a film, showing each row only when its value is non-empty. The
     * title marquees through setSelected, a rating out of ten becomes half as many stars, an h:mm
     * duration is rewritten, and the cast is cut to three names. The container views are looked up
     * on every call.
     */
    public final void bindFilmDetails(FilmEntity entity) {
        View noteContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.noteContainer);
        View genresContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.genresContainer);
        View releaseDateContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.releaseDateContainer);
        View durationContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.durationContainer);
        View directorContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.directorContainer);
        View castContainer = (LinearLayout) findViewById(com.haxapps.waveiptv.R.id.castContainer);
        this.titleView.setText(entity.name);
        this.titleView.setSelected(true);
        View title = this.titleView;
        String titleText = entity.name;
        title.setVisibility(titleText != null && !titleText.isEmpty() ? View.VISIBLE : View.GONE);
        String summary = entity.description;
        if (summary != null && !summary.isEmpty()) {
            filmSummary.setText(entity.description);
            filmSummary.setVisibility(View.VISIBLE);
        } else {
            filmSummary.setVisibility(View.GONE);
        }
        String rating = entity.getNote();
        if (rating != null && !rating.isEmpty()) {
            try {
                float ratingValue = Float.parseFloat(rating);
                // For example, "7.4" gives 3.7 stars and the label text from text_1f10 with 7.4. A
                // rating of 0 or less, or one that does not parse, hides the rating row.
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
        String genres = entity.getGenres();
        if (genres != null && !genres.isEmpty()) {
            genresView.setText(genres);
            genresContainer.setVisibility(View.VISIBLE);
        } else {
            genresContainer.setVisibility(View.GONE);
        }
        String releaseDate = entity.getDateSortie();
        if (releaseDate != null && !releaseDate.isEmpty()) {
            String formatted = DateUtils.formatLongDate(releaseDate);
            releaseDateView.setText(formatted);
            releaseDateContainer.setVisibility(View.VISIBLE);
        } else {
            releaseDateContainer.setVisibility(View.GONE);
        }
        String duration = entity.getDuree();
        if (duration != null && !duration.isEmpty()) {
            TextView durationLabel = durationView;
            String durationText = duration;
            if (durationText != null && !durationText.isEmpty()) {
                // "h:mm" becomes "XhYYmin" or "Ymin"
                String[] parts = durationText.split(":");
                // Examples: "1:05" becomes "1h05min" and "0:45" becomes "45min". Text without a
                // colon, or with a part that is not a number, keeps its raw value.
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
        String director = entity.getRealisateur();
        if (director != null && !director.isEmpty()) {
            directorView.setText(director);
            directorContainer.setVisibility(View.VISIBLE);
        } else {
            directorContainer.setVisibility(View.GONE);
        }
        String cast = entity.getActeurs();
        if (cast != null && !cast.isEmpty()) {
            String[] names = cast.split(",");
            // More than three comma-separated names keep the first three, trimmed. Three or fewer
            // show the raw string unchanged.
            String castText = names.length > 3 ? names[0].trim() + ", " + names[1].trim() + ", " + names[2].trim() : cast;
            castView.setText(castText);
            castContainer.setVisibility(View.VISIBLE);
        } else {
            castContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the grid item at index through openEntity. Nothing happens without an adapter or
     * without an item at that index.
     */
    @Override
    public final void onIndexChanged(int index) {

        FilmsAdapter adapter = filmsAdapter;

        if (adapter == null) return;
        Object item = adapter.getItem(index);

        if (item != null) {
            openEntity(item);
        }
    }

    /**
     * Appends "_u<user>_p<playlist>" to baseName while a session is active, for example
     * "lastContentType_u3_p7", and returns baseName otherwise. The session manager is fetched
     * lazily into connectivityMonitor.
     */
    public final String buildUserScopedKey(String baseName) {
        SessionManager2 sm = connectivityMonitor;
        if (sm == null) {
            sm = SessionManager2.getInstance(this);
            connectivityMonitor = sm;
        }
        long userId = (sm != null) ? sm.getActiveUserId() : -1;
        long playlistId = (sm != null) ? sm.getActivePlaylistId() : -1;

        if (userId != -1 && playlistId != -1) {
            return baseName + "_u" + userId + "_p" + playlistId;
        }

        // Session non initialisée : clé sans suffixe utilisateur/playlist
        return baseName;
    }

    /**
     * Empties the grid and forgets the category, type, cache key and cached group lists.
     * FilmsActivityTask (code 0) runs on the executor. The trailing loadMediaData returns at once
     * because the category has just been cleared.
     */
    public final void clearContent() {
        if (filmsAdapter != null) {
            filmsAdapter.setItems(new ArrayList<>());
        }

        currentCategory = null;
        contentType = null;
        currentCacheKey = null;
        lastFirstVisible = 0;
        groupsByType.clear();
        executor.execute(new FilmsActivityTask(this, 0));

        loadMediaData();
    }

    /**
     * Picks the menu entry that matches the shown content. contentType chooses films or series,
     * inferred from the first grid item when it is null. Otherwise the favourites or history flag
     * decides, and films is the default. Special types such as "favoris" fall through to the
     * flags.
     */
    public final View findStaticMenuIcon() {

        String type = contentType;
        View target = null;
        String targetName = "";

        Log.d("FilmsActivity", "\ud83c\udfaf getStaticMenuIconForContentType - currentContentType: '" + type + "', isShowingFavorites: " + isFavoritesGroup + ", isShowingHistory: " + isDetailsShown);

        // Type non défini : on le déduit du premier élément affiché
        if (type == null) {
            if (filmsAdapter != null && filmsAdapter.items.size() > 0) {
                Object firstItem = filmsAdapter.getItem(0);
                if (firstItem instanceof FilmEntity) {
                    type = "films";
                } else if (firstItem instanceof SerieEntity) {
                    type = "series";
                }
            }
        }

        if ("series".equals(type)) {
            target = findViewById(com.haxapps.waveiptv.R.id.menuSeriesClickable);
            targetName = "menuSeriesClickable";
        } else if ("films".equals(type)) {
            target = findViewById(com.haxapps.waveiptv.R.id.menuFilmsClickable);
            targetName = "menuFilmsClickable";
        } else if (isFavoritesGroup) {
            target = findViewById(com.haxapps.waveiptv.R.id.menuFavorisClickable);
            targetName = "menuFavorisClickable";
        } else if (isDetailsShown) {
            target = findViewById(com.haxapps.waveiptv.R.id.menuHistoryClickable);
            targetName = "menuHistoryClickable";
        } else {
            target = findViewById(com.haxapps.waveiptv.R.id.menuFilmsClickable);
            targetName = "menuFilmsClickable (d\u00e9faut)";
        }

        // Logs the inputs when the resolved view turns out to be the profile entry.
        if (target != null && target.getId() == com.haxapps.waveiptv.R.id.menuProfileClickable) {
            Log.e("FilmsActivity", "\ud83d\udea8 Param\u00e8tres: contentType='" + type + "', isShowingFavorites=" + isFavoritesGroup + ", isShowingHistory=" + isDetailsShown);
        }

        Log.d("FilmsActivity", "\ud83c\udfaf Ic\u00f4ne cible d\u00e9termin\u00e9e: " + targetName + " (trouv\u00e9e: " + (target != null) + ")");

        return target;

    }

    /**
     * Chooses the index to focus: focusedIndex when in range, else pendingFocusIndex, else 0. For
     * example, 10 items with focusedIndex 12 and pendingFocusIndex 3 give 3.
     */
    public final int resolveSelectedIndex(int itemCount) {

        if (focusedIndex >= 0 && focusedIndex < itemCount) {
            return focusedIndex;
        }

        if (pendingFocusIndex >= 0 && pendingFocusIndex < itemCount) {
            return pendingFocusIndex;
        }

        return 0;
    }

    /**
     * Builds the visible group list for a type on the calling thread. It merges playlist groups
     * with the user's custom groups, filters them by visibility and sorts them. The synthetic All
     * group is added when enabled, and for films and series groups without content are dropped.
     * Any exception gives an empty list.
     */
    public final List<GroupEntity> loadGroups(AppDatabase db, String type) {

        try {
            long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
            long userId = SessionManager2.getInstance(this).getActiveUserId();

            if (playlistId == -1 || userId == -1) {
                return new ArrayList<>();
            }

            String normalizedType = toContentKey(type);
            String groupType;

            // Maps the normalized key to the stored type: "series" gives SERIE, "live" gives LIVE,
            // and anything else gives VOD.
            if ("series".equalsIgnoreCase(normalizedType)) {
                groupType = "SERIE";
            } else if ("live".equalsIgnoreCase(normalizedType)) {
                groupType = "LIVE";
            } else {
                groupType = "VOD";
            }

            List<GroupEntity> groups =
                    new ArrayList<>(
                            groupDao.getGroupsOfType(playlistId, groupType)
                    );

            List<GroupEntity> visibleGroups =
                    new ArrayList<>(
                            groupDao.getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, groupType)
                    );

            // Ids of the playlist groups, so a custom group with the same id is not added twice.
            HashSet<Object> seen = new HashSet<>();

            for (GroupEntity group : groups) {
                if (group != null) {
                    seen.add(group.getId());
                }
            }

            // Ajoute les groupes de la catégorie absents de la playlist
            for (GroupEntity group : visibleGroups) {
                if (group == null || seen.contains(group.getId())) {
                    continue;
                }
                // Custom groups are forced visible before the visibility filter runs.
                group.setVisible(true);
                groups.add(group);
                seen.add(group.getId());
            }

            if (groups.isEmpty()) {
                return new ArrayList<>();
            }

            LinkedHashMap<String, Boolean> visibilityMap =
                    (LinkedHashMap) groupVisibilityDao.getVisibilityMap(userId);

            // Sorted by IntValueExtractor(2), with ties broken by MappingFunction(5) text compared
            // case-insensitively.
            Comparator<GroupEntity> comparator =
                    Comparator.comparingInt(
                                    new IntValueExtractor(2)
                            )
                            .thenComparing(
                                    new MappingFunction(5),
                                    String.CASE_INSENSITIVE_ORDER
                            );

            boolean allAllowedForCategory = isVodAllGroupEnabled(normalizedType);

            List<GroupEntity> filtered = groups.stream()
                    .filter((java.util.function.Predicate<GroupEntity>) new GroupVisibilityFilter(visibilityMap, allAllowedForCategory))
                    .sorted(comparator)
                    .collect(Collectors.toList());

            // The All group is added only when enabled and no listed group matches
            // GroupPredicate(3). The list is then sorted again to place it.
            if (allAllowedForCategory && !filtered.stream().anyMatch(new GroupPredicate(3))) {
                filtered.add(createVirtualAllGroup(playlistId, userId, groupType));
                filtered.sort(comparator);
            }

            // LIVE lists skip the per-group content check.
            if (!"VOD".equalsIgnoreCase(groupType) && !"SERIE".equalsIgnoreCase(groupType)) {
                return filtered;
            }

            List<GroupEntity> finalGroups = new ArrayList<>();

            for (GroupEntity group : filtered) {
                // One count query per group. hasContentForGroup keeps a group whose count fails.
                if (hasContentForGroup(db, group, userId, playlistId, groupType)) {
                    finalGroups.add(group);
                }
            }

            return finalGroups;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Custom name, else original name, else text_groupe_inconnu. A null group gets the same
     * fallback text.
     */
    public final String getGroupDisplayName(GroupEntity group) {
        if (group == null) {
            return getString(com.haxapps.waveiptv.R.string.text_groupe_inconnu);
        }

        String custom = group.getCustomName();
        if (custom != null && !custom.isEmpty()) {
            return custom;
        }

        String original = group.getOriginalName();
        if (original != null && !original.isEmpty()) {
            return original;
        }

        return getString(com.haxapps.waveiptv.R.string.text_groupe_inconnu);
    }

    @Override
    public final void onItemFocusChanged(int position, View view, boolean hasFocus) {

        if (filmsAdapter == null) return;

        // Gaining focus schedules the details 400 ms later and cancels the previous schedule, so
        // moving across three posters quickly loads details only for the last one.
        if (hasFocus) {
            focusedIndex = position;

            // Récupère l'élément (film ou série)
            Object item = null;
            // A position outside the list gives a null item, which is logged as item_inconnu.
            if (position >= 0 && position < filmsAdapter.items.size()) {
                item = filmsAdapter.getItem(position);
            }
            String desc;
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                desc = "Film[" + film.streamId + "] " + film.name;
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                desc = "Serie[" + serie.seriesId + "] " + serie.title;
            } else {
                desc = "item_inconnu";
            }
            Log.d("FadeMove", "Focus re\u00e7u pour position " + position + " -> " + desc);

            // Annule le précédent runnable
            if (pendingFocusRunnable != null) {
                mainHandler2.removeCallbacks(pendingFocusRunnable);
            }

            // Enregistre la vue pour vérifier ensuite
            pendingFocusRef = new WeakReference<>(view);

            lastTitle = itemKey(item);
            // Crée un nouveau runnable
            pendingFocusRunnable = new DelayedFocusTask(this, position, 0);

            // Poste avec délai pour laisser le focus se stabiliser
            mainHandler2.postDelayed(pendingFocusRunnable, 400L);
        }
        // Perte de focus (hasFocus == false)
        else {
            // Losing focus cancels only the task scheduled by this view. A loss on another view
            // leaves the new item's schedule in place.
            if (view == null) return;
            // N'annuler que si le runnable planifié concerne cette même vue
            if (pendingFocusRef != null && pendingFocusRef.get() == view) {
                Log.d("FadeMove", "Perte de focus sur vue planifi\u00e9e, annulation du runnable");
                mainHandler2.removeCallbacks(pendingFocusRunnable);
                pendingFocusRunnable = null;
                pendingFocusRef = null;
                lastTitle = null;
            }

        }
    }

    /**
     * Back handling while focus is in the grid. It returns true when the key is consumed. With the
     * integrated panel open it scrolls the panel to the selected group. In a films or series
     * category it fades the menu labels and then runs StringUpdateTask (code 2). Otherwise it
     * moves focus to the menu icon.
     */
    public final boolean handleBackPress() {

        boolean movieFocus = recyclerView != null && recyclerView.hasFocus();

        // With focus outside the grid the key is not consumed, and the caller continues.
        if (!movieFocus && !isInsideGrid(getCurrentFocus())) {
            return false;
        }

        if (hasSavedScroll) {
            scrollToSelectedGroup();
            return true;
        }

        if (!isFavoritesGroup && !isDetailsShown) {

            String activeCategory;

            // The category comes from contentType, or from the first item's class when contentType
            // is null.
            if ("films".equals(contentType) || "series".equals(contentType)) {

                activeCategory = contentType;

            } else if (contentType == null && filmsAdapter != null &&

                    filmsAdapter.items.size() > 0) {

                Object firstItem = filmsAdapter.getItem(0);

                if (firstItem instanceof FilmEntity) {

                    activeCategory = "films";

                } else if (firstItem instanceof SerieEntity) {

                    activeCategory = "series";

                } else {

                    activeCategory = null;

                }

            } else {

                activeCategory = null;

            }

            if (activeCategory != null) {

                fadeOutMenuTexts(new StringUpdateTask(this, activeCategory, 2));

                return true;

            }

        }

        View staticMenuIcon = findStaticMenuIcon();

        if (staticMenuIcon != null) {

            staticMenuIcon.requestFocus();

            return true;

        }

        return false;

    }

    /**
     * Series counterpart of bindFilmDetails, with the same show-if-non-empty rule, the same /10 to
     * /5 rating and the same three-name cast cut. The duration row reads ratingVotes as minutes
     * per episode.
     */
    public final void fillSerieDetails(SerieEntity serie) {

        LinearLayout noteContainer = findViewById(com.haxapps.waveiptv.R.id.noteContainer);
        LinearLayout genresContainer = findViewById(com.haxapps.waveiptv.R.id.genresContainer);
        LinearLayout releaseDateContainer = findViewById(com.haxapps.waveiptv.R.id.releaseDateContainer);
        LinearLayout durationContainer = findViewById(com.haxapps.waveiptv.R.id.durationContainer);
        LinearLayout directorContainer = findViewById(com.haxapps.waveiptv.R.id.directorContainer);
        LinearLayout castContainer = findViewById(com.haxapps.waveiptv.R.id.castContainer);
        // === TITRE ===
        titleView.setText(serie.title);
        titleView.setSelected(true);
        titleView.setVisibility(serie.title != null && !serie.title.isEmpty() ? View.VISIBLE : View.GONE);

        // === DESCRIPTION ===
        if (serie.getDescription() != null && !serie.getDescription().isEmpty()) {
            filmSummary.setText(serie.getDescription());
            filmSummary.setVisibility(View.VISIBLE);
        } else filmSummary.setVisibility(View.GONE);

        // === NOTE ===
        String serieRating = serie.getNote();
        if (serieRating != null && !serieRating.isEmpty()) {
            try {
                float note = Float.parseFloat(serieRating);
                if (note > 0) {
                    float rating = note / 2f; // Convertir /10 en /5
                    if (ratingBar != null) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(rating);
                    }
                    if (ratingLabel != null) {
                        ratingLabel.setVisibility(View.VISIBLE);
                        ratingLabel.setText(getString(com.haxapps.waveiptv.R.string.text_1f10, note));
                    }
                    noteContainer.setVisibility(View.VISIBLE);
                } else {
                    if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                    if (ratingLabel != null) ratingLabel.setVisibility(View.GONE);
                    noteContainer.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                if (ratingLabel != null) ratingLabel.setVisibility(View.GONE);
                noteContainer.setVisibility(View.GONE);
            }
        } else {
            if (ratingBar != null) ratingBar.setVisibility(View.GONE);
            if (ratingLabel != null) ratingLabel.setVisibility(View.GONE);
            noteContainer.setVisibility(View.GONE);
        }

        // === GENRES ===
        if (serie.getGenres() != null && !serie.getGenres().isEmpty()) {
            genresView.setText(serie.getGenres());
            genresContainer.setVisibility(View.VISIBLE);
        } else genresContainer.setVisibility(View.GONE);

        // === DATE DE SORTIE ===
        if (serie.getDateSortie() != null && !serie.getDateSortie().isEmpty()) {
            String formattedDate = DateUtils.formatLongDate(serie.getDateSortie());
            releaseDateView.setText(formattedDate);
            releaseDateContainer.setVisibility(View.VISIBLE);
        } else releaseDateContainer.setVisibility(View.GONE);

        // === DURÉE ===
        if (serie.ratingVotes > 0) {
            // For example, ratingVotes 42 shows text_dure_par_pisode, a space, 42 and text_min.
            // Zero or less hides the row.
            String durationText = getString(com.haxapps.waveiptv.R.string.text_dure_par_pisode) + " " + serie.ratingVotes + getString(com.haxapps.waveiptv.R.string.text_min);
            durationView.setText(durationText);
            durationContainer.setVisibility(View.VISIBLE);
        } else durationContainer.setVisibility(View.GONE);

        // === RÉALISATEUR ===
        if (serie.getRealisateur() != null && !serie.getRealisateur().isEmpty()) {
            directorView.setText(serie.getRealisateur());
            directorContainer.setVisibility(View.VISIBLE);
        } else directorContainer.setVisibility(View.GONE);

        // === ACTEURS ===
        if (serie.getActeurs() != null && !serie.getActeurs().isEmpty()) {
            String[] parts = serie.getActeurs().split(",");
            String shortList;
            if (parts.length > 3) {
                shortList = parts[0].trim() + ", " + parts[1].trim() + ", " + parts[2].trim();
            } else {
                shortList = serie.getActeurs();
            }
            castView.setText(shortList);
            castContainer.setVisibility(View.VISIBLE);
        } else castContainer.setVisibility(View.GONE);
    }

    /**
     * Chooses where focus returns when the screen comes back. The order is a clicked view, then
     * the list itself when empty, then selectedItemId, then the grouped view's task, then
     * resolveSelectedIndex. An adapter that is not ready is retried every 150 ms.
     */
    public final void restoreFocus() {
        // PRIORITÉ 1 : Si on a un pendingScrollView (item cliqué), rescroller dessus
        if (pendingScrollView != null) {
            View clickedView = pendingScrollView;
            pendingScrollView = null; // Réinitialiser

            clickedView.post(new ViewActionRunnable3(clickedView, 3));

            return;
        }

        if (recyclerView == null) return;

        RecyclerView.Adapter<?> rawAdapter = recyclerView.getAdapter();

        if (rawAdapter == null || rawAdapter.getItemCount() == 0) {
            // rien à scroller
            recyclerView.post(new app.util.FocusRunnable(recyclerView, 6));
            return;
        }

        // Adaptateur pas encore prêt : réessayer plus tard
        if (rawAdapter instanceof Readiness && !((Readiness) rawAdapter).isReady()) {
            // waitingForAdapter stays set until a retry finds the adapter ready.
            waitingForAdapter = true;
            recyclerView.postDelayed(new FilmsLoadErrorTask(this, 16), 150);
            return;
        }
        waitingForAdapter = false;

        // PRIORITÉ 2 : selectedItemId
        if (selectItemById()) {
            return;
        }

        // In the grouped view without a match, FilmsLoadErrorTask (code 17) places the focus.
        if (isLoading && groupController != null) {
            recyclerView.post(new FilmsLoadErrorTask(this, 17));
            return;
        }

        // Calcul de l'index cible
        int totalItems = rawAdapter.getItemCount();

        int targetIndex = resolveSelectedIndex(totalItems);

        recyclerView.post(new DelayedFocusTask(this, targetIndex, 7));

        // Sauvegarder pour la prochaine fois
        focusedIndex = targetIndex;
        pendingFocusIndex = targetIndex;
    }

    /**
     * Up and down in the left group list. The target row is scrolled into view, centred when the
     * manager is a StickyFocusLinearLayoutManager, and focused in a posted step once laid out.
     * Both keys are consumed even at the first or last row, so focus stays in the list. Other keys
     * return false.
     */
    public final boolean handleDpadNavigation(int keyCode) {
        // 1. Vérifications de base
        if (contentRecycler == null || contentRecycler.getAdapter() == null) {
            return false;
        }

        // 2. Gérer le cas où le focus est sur le RecyclerView lui-même
        View focusedChild = contentRecycler.getFocusedChild();
        if (focusedChild == null) {
            // Le focus est sur le RecyclerView lui-même (pas sur un item)
            if (contentRecycler.hasFocus()) {
                // Redonner le focus au premier item
                View firstVisibleItem = contentRecycler.getLayoutManager().findViewByPosition(0);
                // Only position 0 is tried. If it is not laid out, focus stays on the list itself.
                if (firstVisibleItem != null) {
                    firstVisibleItem.requestFocus();
                }
            }
            return true; // Consommer l'événement
        }

        int currentPos = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
        if (currentPos == RecyclerView.NO_POSITION) return false;

        int total = contentRecycler.getAdapter().getItemCount();
        LinearLayoutManager lm = (LinearLayoutManager) contentRecycler.getLayoutManager();
        if (lm == null) return false;

        int currentPosition = currentPos;
        int nextPos;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (currentPosition > 0) {
                    nextPos = currentPosition - 1;

                    View targetView = lm.findViewByPosition(nextPos);
                    if (targetView == null) {
                        // La cible n'est pas affichée : scroller vers elle
                        if (lm instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) lm).scrollToPositionCentered(contentRecycler, nextPos);
                        } else {
                            lm.scrollToPosition(nextPos);
                        }
                    }

                    // Appliquer le focus une fois le scroll traité
                    contentRecycler.post(new FocusRunnable(lm, nextPos, 4));
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (currentPosition < total - 1) {
                    nextPos = currentPosition + 1;

                    View targetView = lm.findViewByPosition(nextPos);
                    if (targetView == null) {
                        // La cible n'est pas affichée : scroller vers elle
                        if (lm instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) lm).scrollToPositionCentered(contentRecycler, nextPos);
                        } else {
                            lm.scrollToPosition(nextPos);
                        }
                    }

                    // Appliquer le focus une fois le scroll traité
                    contentRecycler.post(new FocusRunnable(lm, nextPos, 5));
                }
                return true;
        }
        return false;
    }

    /**
     * Focus handler for the panel's footer actions. It resets the scale to 1, records the focused
     * view in currentFocusedView, and shows the playlist or custom-groups label only while its
     * action is focused. onFocusChange runs last.
     */
    public final void applyFocusState(View v, boolean isFocused) {
        v.animate().cancel();

        // Réinitialise l'échelle de la vue
        v.setScaleX(1f);
        v.setScaleY(1f);

        if (isFocused) {
            currentFocusedView = v;

            if (v == footerView) {
                // The playlist label text is refreshed each time the footer gains focus.
                refreshViewCount();
            }

        }


        // Logique spécifique séparée
        if (v == footerView && activePlaylistLabel != null) {

            activePlaylistLabel.setVisibility(isFocused ? View.VISIBLE : View.GONE);
            // setSelected lets the label marquee while it is shown.
            activePlaylistLabel.setSelected(isFocused);

        } else if (v == filmsMenuView && customGroupsLabel != null) {

            customGroupsLabel.setVisibility(isFocused ? View.VISIBLE : View.GONE);
            customGroupsLabel.setSelected(isFocused);
        }


        // Appeler la logique métier
        onFocusChange(v, isFocused);
    }

    /**
     * Finds the last opened item (selectedItemId, a film or a series per isSerie) in the list on
     * screen and posts a focus move to it. Returns false when there is no id, no list or no match,
     * or when the grid adapter is not a FilmsAdapter.
     */
    public final boolean selectItemById() {

        if (selectedItemId <= 0 || recyclerView == null) return false;

        // 1. MÉTHODE SECTIONED
        if (isLoading && groupController != null && !groups.isEmpty()) {

            // Scan des sections
            for (PagingState section : groups) {
                // In the grouped view the first section holding the item wins. It becomes
                // currentGroup, and the index inside it becomes lastFocusIndex.
                if (section == null || Collections.unmodifiableList(section.items).isEmpty()) continue;

                for (int i = 0; i < Collections.unmodifiableList(section.items).size(); i++) {
                    Object item = Collections.unmodifiableList(section.items).get(i);
                    boolean match = !isSerie && item instanceof FilmEntity &&
                            ((FilmEntity) item).streamId == selectedItemId ||
                            isSerie && item instanceof SerieEntity &&
                                    ((SerieEntity) item).seriesId == selectedItemId;

                    if (match) {
                        currentGroup = section;
                        lastFocusIndex = Math.max(0, i);
                        recyclerView.post(new TaskRunnable(this, section, 19));
                        return true;
                    }
                }
            }
            // With no match in any section, the grid is not searched.
            return false;
        }

        // 2. MÉTHODE STANDARD (FilmsAdapter)
        Object adapterObj = recyclerView.getAdapter();

        if (!(adapterObj instanceof FilmsAdapter)) return false;

        FilmsAdapter adapter = (FilmsAdapter) adapterObj;
        // Copie de sécurité des éléments de l'adaptateur
        List<Object> items = new ArrayList<>(adapter.items);

        if (items.isEmpty()) return false;

        int targetPos = -1;
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if (!isSerie && obj instanceof FilmEntity &&
                    ((FilmEntity) obj).streamId == selectedItemId || isSerie &&
                    obj instanceof SerieEntity && ((SerieEntity) obj).seriesId == selectedItemId) {
                targetPos = i;
                break;
            }
        }

        if (targetPos == -1) return false;

        recyclerView.post(new DelayedFocusTask(this, targetPos, 9));

        focusedIndex = targetPos;
        pendingFocusIndex = targetPos;
        return true;
    }

    // Gestion des touches lorsque le menu déroulant a le focus
    public final boolean handleMenuKeyEvent(int keyCode) {
        // Keys are ignored unless the integrated panel is open.
        if (!hasSavedScroll) return false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (recyclerView == null) {
                    return true;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter == null) {
                    return true;
                }
                // Adapters that report readiness are checked with isReady, others by item count.
                boolean isEmpty = adapter instanceof Readiness
                        ? !((Readiness) adapter).isReady()
                        : adapter.getItemCount() <= 0;
                if (isEmpty) {
                    // When the grid is not ready, the move into it is deferred, and
                    // restoreGridFocus picks it up later.
                    isScrollNeeded = true;
                    return true;
                }
                isScrollNeeded = false;
                if (adapter == groupController) {
                    focusContent();
                } else {
                    focusContent();
                }
                // FilmsActivityTask (code 13) follows 50 ms after the focus move.
                uiHandler.postDelayed(new FilmsActivityTask(this, 13), 50L);
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and Back both close the panel first, and their follow-up tasks (codes 10
                // and 14) run only afterwards.
                hideDetailPanelThen(new FilmsActivityTask(this, 10));
                return true;

            case KeyEvent.KEYCODE_BACK:
                hideDetailPanelThen(new FilmsActivityTask(this, 14));
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (filmsMenuRecycler == null || integratedMenuAdapter == null) return true;

                View focusedChild = filmsMenuRecycler.getFocusedChild();
                if (focusedChild == null) {
                    filmsMenuRecycler.post(new FilmsActivityTask(this, 26));
                    return true;
                }

                int currentPosition = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) return true;

                int itemCount = integratedMenuAdapter.getItemCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) filmsMenuRecycler.getLayoutManager();
                if (layoutManager == null) return true;

                Log.d("FilmsActivity", "handleIntegratedMenuVerticalNavigation: keyCode=" + keyCode +
                        ", currentPosition=" + currentPosition +
                        ", itemCount=" + itemCount);

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Sur le premier item, sortir vers les boutons au-dessus du menu
                    if (currentPosition > 0) {
                        int targetPosition = currentPosition - 1;
                        if (layoutManager.findViewByPosition(targetPosition) == null) {
                            if (layoutManager instanceof StickyFocusLinearLayoutManager)
                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(filmsMenuRecycler, targetPosition);
                            else
                                layoutManager.scrollToPosition(targetPosition);
                        }
                        filmsMenuRecycler.post(new FocusRunnable(layoutManager, targetPosition, 2));
                    } else {
                        // Up from the first row goes to the first shown, focusable view among
                        // currentFocusedView, the playlist footer and the custom-groups footer.
                        // With none of them, focus is cleared from the list.
                        View target =
                                (currentFocusedView != null && currentFocusedView.isShown() && currentFocusedView.isFocusable()) ? currentFocusedView :
                                        (footerView != null && footerView.isShown() && footerView.isFocusable()) ? footerView :
                                                (filmsMenuView != null && filmsMenuView.isShown() && filmsMenuView.isFocusable()) ? filmsMenuView : null;

                        if (target != null)
                            target.requestFocus();
                        else
                            filmsMenuRecycler.clearFocus();
                    }
                } else {
                    // Descente normale
                    if (currentPosition < itemCount - 1) {
                        int targetPosition = currentPosition + 1;

                        // Forcer le scroll si l'item suivant n'est pas visible
                        if (layoutManager.findViewByPosition(targetPosition) == null) {
                            if (layoutManager instanceof StickyFocusLinearLayoutManager)
                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(filmsMenuRecycler, targetPosition);
                            else
                                layoutManager.scrollToPosition(targetPosition);
                        }

                        filmsMenuRecycler.post(new FocusRunnable(layoutManager, targetPosition, 3));
                    }
                }
                // Down on the last row is consumed and leaves focus in place.
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Focus target when the drawer closes: lastFocusedView if focusable, else the item at
     * pendingFocusIndex, else the first visible grid item, else the list. The films menu entry is
     * the last resort, and the move is posted on the chosen target.
     */
    public final void restoreFocus2() {

        View targetView = lastFocusedView != null && lastFocusedView.isFocusable() ? lastFocusedView : null;
        if (targetView == null && recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pendingFocusIndex);
            View targetItem = viewHolder != null ? viewHolder.itemView : null;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (targetItem == null && lm != null && lm instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) lm;
                int firstCompletelyVisiblePos = glm.findFirstVisibleItemPosition();
                if (firstCompletelyVisiblePos != RecyclerView.NO_POSITION) {
                    targetItem = lm.findViewByPosition(firstCompletelyVisiblePos);
                    if (targetItem != null && !targetItem.isFocusable()) {
                        targetItem = null;
                    }
                }
            }
            targetView = targetItem != null ? targetItem : recyclerView;
        }
        if (targetView == null) {
            targetView = findViewById(R.id.menuFilmsClickable);
        }

        if (targetView != null) {
            View finalTargetView = targetView;
            finalTargetView.post(new ViewActionRunnable3(finalTargetView, 2));
        }
    }

    public final void openEntity(Object item) {
        long currentUserId = SessionManager2.getInstance(FilmsActivity.this).getActiveUserId();
        long currentPlaylistId = SessionManager2.getInstance(FilmsActivity.this).getActivePlaylistId();
        // Needs a session. Without one a toast shows and nothing opens.
        if (currentUserId == -1 || currentPlaylistId == -1) {
            Toast.makeText(FilmsActivity.this, getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
            return;
        }

        if (item instanceof FilmEntity) {
            FilmEntity selectedFilm = (FilmEntity) item;
            // The id and kind are recorded, so selectItemById can focus this item again when the
            // screen returns.
            selectedItemId = selectedFilm.streamId;
            isSerie = false;

            executor.execute(new androidx.media3.exoplayer.audio.MultiModeRunnable(this, currentPlaylistId, selectedFilm, currentUserId));

        } else if (item instanceof SerieEntity) {
            SerieEntity selectedSerie = (SerieEntity) item;
            selectedItemId = selectedSerie.seriesId;
            isSerie = true;
            executor.execute(new SerieDetailsLauncher(this, currentPlaylistId, selectedSerie, currentUserId));
        }
    }

    /**
     * Instant opposite of fadeOutHeaders: the title and attached rows go back to full opacity.
     */
    public final void resetMenuAlpha() {
        if (favoriteLabel != null) {
            setTextAlpha(favoriteLabel, 1F, 0, false);
        }
        if (filmsMenuRecycler == null) return;
        for (int i = 0; i < filmsMenuRecycler.getChildCount(); i++) {
            View child = filmsMenuRecycler.getChildAt(i);
            setTextAlpha(child, 1f, 0, false);
        }
    }

    public final void restoreGridFocus() {

        // Runs only when a focus move into the grid was deferred (isScrollNeeded).
        if (!isScrollNeeded) return;

        // S'assurer que c'est bien notre RecyclerView avec le bon adapter
        if (recyclerView == null || recyclerView.getAdapter() != filmsAdapter) {
            return;
        }
        if (filmsAdapter.items.size() == 0) {
            return;
        }

        // Focus held by the menu or an animation is left alone, and the request stays pending.
        if (isAnimating || hasContentType || isMenuFocused()) {
            return;
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            // Le focus est-il à l'intérieur de la grille ?
            boolean insideGrid = false;
            if (recyclerView != null) {
                for (ViewParent parent = currentFocus.getParent(); parent instanceof View; parent = parent.getParent()) {
                    if (parent == recyclerView) {
                        insideGrid = true;
                        break;
                    }
                }
            }
            // Focus elsewhere on screen drops the pending request.
            if (!insideGrid && currentFocus != recyclerView) {
                isScrollNeeded = false;
                return;
            }
        }

        int selectedIndex = resolveSelectedIndex(filmsAdapter.items.size());

        isScrollNeeded = false;

        recyclerView.post(new DelayedFocusTask(this, selectedIndex, 8));
    }

    public final void runInBackground(Runnable runnable) {

        // Recréer l'exécuteur s'il n'existe pas ou a été arrêté
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(4);
        }
        // RunnableWrapper (code 1) wraps the runnable before it is submitted.
        executor.execute(new RunnableWrapper(runnable, 1));
    }

    /**
     * D-pad handling for the grid. Up from the first row jumps to a toolbar button chosen by
     * column and remembers the position. Down focuses the item one row below when it is laid out
     * and consumes the key either way. Other keys and layouts that are not grids return false.
     */
    public final boolean handleGridNavigation(RecyclerView rv, int keyCode) {
        RecyclerView.LayoutManager lmAny = rv.getLayoutManager();

        // Ne traiter que si LayoutManager est une grille
        if (isLoading &&
                lmAny instanceof LinearLayoutManager) {
            // A horizontal linear layout while grouped is left to the default handling.
            int orientation = ((LinearLayoutManager)
                    lmAny).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                return false; // Liste classique en cours de chargement
            }
        }
        if (!(lmAny instanceof GridLayoutManager)) return false;
        GridLayoutManager lm = (GridLayoutManager) lmAny;
        if (lm == null) return false;

        View focused = rv.getFocusedChild();
        if (focused == null) return false;

        int position = ((RecyclerView.LayoutParams) focused.getLayoutParams()).getAbsoluteAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return false;

        int spanCount = lm.getSpanCount();
        int itemCount = (rv.getAdapter() != null) ? rv.getAdapter().getItemCount() : 0;

        // DPAD_UP
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (position < spanCount) {
                lastFocusedPosition = position;

                // For example, position 3 in a 6-column grid is column 3. It goes to the filter
                // button when its container is visible, otherwise to the search icon.
                int column = position % spanCount;

                View buttonClearAll;
                View clearButtonContainer = findViewById(R.id.clearButtonContainer);
                View btnClearAll = findViewById(R.id.btnClearAll);
                boolean isClearAllVisible = clearButtonContainer != null && clearButtonContainer.getVisibility() == View.VISIBLE;

                // colonnes 0–1 => bouton effacer (ou recherche)
                // colonnes 2–3 => bouton filtre (ou recherche)
                // autres colonnes => bouton de tri
                View btnSort = findViewById(R.id.btnSort);

                View btn_filter_container = findViewById(R.id.filterContainer);
                View btn_filter = findViewById(R.id.btnFilter);
                boolean isFilterVisible = btn_filter_container != null && btn_filter_container.getVisibility() == View.VISIBLE;

                View btn_search = searchView.findViewById(R.id.search_button);

                if (column < 2) {
                    buttonClearAll = (isClearAllVisible && btnClearAll != null) ? btnClearAll : btn_search;
                } else if ((column >= 2) && (column < 4)) {
                    buttonClearAll = (isFilterVisible && btn_filter != null) ? btn_filter : btn_search;
                } else {
                    buttonClearAll = btnSort;
                }

                if (buttonClearAll != null) {
                    buttonClearAll.requestFocus();
                    return true;
                }

                return false;
            }
            return false;
        }

        // DPAD_DOWN
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            int nextRow = position + spanCount;
            // Beyond the last row nothing moves, but the key is still consumed, so focus does not
            // leave the grid downwards.
            if (nextRow < itemCount) {
                View target = lm.findViewByPosition(nextRow);
                if (target != null && target.isFocusable()) target.requestFocus();
            }
            return true;
        }

        return false;
    }

    /**
     * Stops and resets a running layout animation, then clears the view animation, so a list
     * change does not resume an old animation. Failures are only logged.
     */
    public final void clearRecyclerAnimations() {
        if (recyclerView == null) return;

        try {
            // Nettoyer l'animation via LayoutAnimationController
            LayoutAnimationController layoutAnim = recyclerView.getLayoutAnimation();
            if (layoutAnim != null) {
                Animation currentAnim = layoutAnim.getAnimation();
                if (currentAnim != null) {
                    currentAnim.cancel();  // ← Arrête l'animation
                    currentAnim.reset();   // ← Remet à zéro
                }
            }

            recyclerView.clearAnimation();

        } catch (Exception e) {
            Log.w("FilmsActivity", "Erreur lors du nettoyage des animations RecyclerView", e);
        }
    }

    /**
     * Binds the grid: six columns, a cache of 20 views, a new FilmsAdapter observed by
     * dataObserver, Glide preloading through ListScrollListener, and the watched-badge preference.
     * Each call creates a new adapter and a new scroll listener.
     */
    public final void setupRecyclerView() {
        recyclerView = findViewById(R.id.rvFilmThumbnails);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);

        // Désactiver les animations de changement
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Six columns. onKeyDown also assumes 6 when its own layoutManager field is unset.
        gridLayoutManager = new GridLayoutManager(this, 6);

        // Calculer le padding pour créer l'effet "peek"
        int gridSpacingTop = getResources().getDimensionPixelSize(R.dimen.grid_spacing_vertical); // Espacement
        float gridItemHeight = getResources().getDimension(R.dimen.grid_item_height); // Hauteur approximative d'un item
        int peekHeight = getResources().getDimensionPixelSize(R.dimen.grid_peek_height); // Hauteur visible de la rangée suivante

        // Only the bottom padding changes. peekHeight keeps part of the next row visible below the
        // last full row.
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                peekHeight // Espace pour voir la rangée suivante
        );

        recyclerView.setLayoutManager(gridLayoutManager);
        filmsAdapter = new FilmsAdapter(
                this,
                this,
                new ArrayList<>(),
                1
        );
        filmsAdapter.registerAdapterDataObserver(dataObserver);

        // Brancher l'adapter et le listener sur le RV
        recyclerView.setAdapter(filmsAdapter);
        MultiWrapper sizeProvider =
                new MultiWrapper(filmsAdapter, 13);

        // ListScrollListener receives Glide, a size provider over filmsAdapter and the adapter's
        // thumbSizer.
        scrollListener = new ListScrollListener(Glide.with(this),
                sizeProvider, filmsAdapter.thumbSizer);
        recyclerView.addOnScrollListener(scrollListener);
        filmsAdapter.setOnFocusChangeListener(this);

        boolean newSetting = getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("watched_movies_badge_enabled", false);

        // Mettre à jour l'adaptateur du RecyclerView
        watchedBadgeEnabled = newSetting; // Mettre à jour la propriété de la classe
        // The preference defaults to false. The adapter is fully rebound only when the value
        // actually changes.
        if (filmsAdapter != null && filmsAdapter.showWatchedBadges != newSetting) {
            filmsAdapter.showWatchedBadges = newSetting; // Mettre à jour l'adaptateur d'affichage
            filmsAdapter.notifyDataSetChanged(); // Forcer le rafraîchissement
        }

        // Mettre à jour le GroupedSectionAdapter
        if (groupController != null) {
            groupController.setHighlightEnabled(newSetting);
        }
        if (filmsAdapter != null) {
            filmsAdapter.itemKeyHandler = this;
        }

        filmsAdapter.popupHolder = this;
    }

    /**
     * True when focus is on one of the eight static menu entries.
     */
    public final boolean isMenuFocused() {
        int[] menuIds = {
                R.id.menuProfileClickable,
                R.id.menuFilmsClickable,
                R.id.menuSeriesClickable,
                R.id.menuChainesClickable,
                R.id.menuFavorisClickable,
                R.id.menuHistoryClickable,
                R.id.menuSearchClickable,
                R.id.menuSettingsClickable
        };

        View currentFocus = this.getCurrentFocus();
        if (currentFocus == null) return false;

        for (int menuId : menuIds) {
            if (currentFocus.getId() == menuId) return true;
        }
        return false;
    }

    /**
     * A load result is current only when no newer request was made, the group is unchanged and the
     * cache key matches. For example, selecting group A (request 7) and then B (request 8) makes
     * A's late result fail the check.
     */
    public final boolean isRequestCurrent(long requestId, long groupId, String cacheKey) {
        return requestCounter.get() == requestId && currentGroupId == groupId && Objects.equals(currentCacheKey, cacheKey);
    }

    public final void hideEmptyMessage() {
        // Acts only while the flag says a message is shown, so repeated calls change nothing.
        if (!isEmptyMessageShown) {
            return;
        }
        isEmptyMessageShown = false;
        if (tvEmptyMessage != null) {
            tvEmptyMessage.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False only when both names are known and differ. A null on either side counts as a match.
     */
    public final boolean matchesCurrentGroup(String groupName) {
        if (groupName != null) {
            String current = currentGroupName;
            if (current != null && !Objects.equals(current, groupName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the eight menu labels with GONE, so they take no space in the collapsed menu.
     * resetMenuItems and showMenuLabels bring them back.
     */
    public final void hideMenuTexts() {
        TextView[] views = {
                findViewById(R.id.tvMenuProfileName),
                findViewById(R.id.tvMenuFilmsText),
                findViewById(R.id.tvMenuSeriesText),
                findViewById(R.id.tvMenuChainesText),
                findViewById(R.id.tvMenuFavorisText),
                findViewById(R.id.tvMenuHistoryText),
                findViewById(R.id.tvMenuSearchText),
                findViewById(R.id.tvMenuSettingsText)
        };
        for (TextView view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Allowed only on the All group of films or series, while no dialog is showing and no group is
     * locked.
     */
    public final boolean canUseSpecialGroup(String type) {
        String normalizedType = toContentKey(type);
        return isVirtualAllGroup(currentGroupId)
                && ("films".equalsIgnoreCase(normalizedType) || "series".equalsIgnoreCase(normalizedType))
                && !isDialogShowing && !groupLocked;
    }

    /**
     * Fades the eight menu labels to transparent over 50 ms and hands runnable to
     * ViewsAnimatorListener on the animator. handleBackPress uses it before switching category.
     */
    public final void fadeOutMenuTexts(Runnable runnable) {
        TextView[] views = {
                findViewById(R.id.tvMenuProfileName),
                findViewById(R.id.tvMenuFilmsText),
                findViewById(R.id.tvMenuSeriesText),
                findViewById(R.id.tvMenuChainesText),
                findViewById(R.id.tvMenuFavorisText),
                findViewById(R.id.tvMenuHistoryText),
                findViewById(R.id.tvMenuSearchText),
                findViewById(R.id.tvMenuSettingsText)
        };
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setDuration(50L);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new AlphaUpdateListener(views, 1));
        animator.addListener(new ViewsAnimatorListener(views, runnable, false, 1));
        animator.start();
    }

    /**
     * Confirmation dialog for clearing history. Cancel dismisses it, and confirm goes to
     * FilmsMenuClickListener (code 0) together with the dialog.
     */
    public final void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AudioOffsetDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_clear_history, null);
        builder.setView(view);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        AlertDialog dialog = builder.create();
        btnCancel.setOnClickListener(new DismissClickListener(dialog, 3));
        btnConfirm.setOnClickListener(new FilmsMenuClickListener(this, dialog, 0));
        dialog.show();
    }

    /**
     * Handles returns from detail and profile screens. Request 3 applies a watched flag whatever
     * the result. Requests 1 (series) and 2 (film) with RESULT_OK reload favourites when the item
     * is no longer a favourite. Request 4 reloads for the profile. A handled return then focuses
     * the last opened item again, or the saved view after 200 ms, and sets isFilterActive so
     * onResume restores focus as well.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean handled = false;

        // Gestion du détail via requestCode = 3
        if (requestCode == 3) {
            // Both extras must be present, and a filmId of -1 is ignored.
            if (data != null && data.hasExtra("filmId") && data.hasExtra("isWatched")) {
                int filmId = data.getIntExtra("filmId", -1);
                boolean isWatched = data.getBooleanExtra("isWatched", false);

                if (filmId != -1) {
                    setItemFavorite(filmId, isWatched);
                }
            }
            handled = true;
        } else if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) { // Série
                int serieId = data.getIntExtra("serieId", -1);
                boolean isSerieFavorite = data.getBooleanExtra("isFavorite", false);

                if (serieId != -1) {
                    // Only the favourites list is reloaded, and only when the item is no longer a
                    // favourite.
                    if (currentCategory != null && currentCategory.equals("Favoris")) {
                        if (!isSerieFavorite) {
                            loadMediaData();
                        }
                    }
                    handled = true;
                }
            } else if (requestCode == 2) { // Film
                int filmId = data.getIntExtra("filmId", -1);
                boolean isMovieFavorite = data.getBooleanExtra("isFavorite", false);

                if (filmId != -1) {
                    if (data.hasExtra("isWatched")) {
                        boolean isWatched = data.getBooleanExtra("isWatched", false);
                        setItemFavorite(filmId, isWatched);
                    }
                    if (currentCategory != null && currentCategory.equals("Favoris")) {
                        if (!isMovieFavorite) {
                            loadMediaData();
                        }
                    }
                    handled = true;
                }
            }
        } else if (requestCode == 1 || requestCode == 2) {
            // A cancelled detail screen still counts as handled, so focus is restored.
            handled = true;
        }

        // Checked separately from the chain above, so request 4 is handled whether or not the
        // result is RESULT_OK.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                long userId = connectivityMonitor.getActiveUserId();
                if (userId != -1) {
                    // loadFilmAsync receives the user id here.
                    loadFilmAsync(userId);
                }

                clearContent();
                loadInitialContent();
                lastFocusedView = detailsContainer;

            } else {
                long userId = connectivityMonitor.getActiveUserId();
                if (userId != -1) {
                    loadFilmAsync(userId);
                }
                lastFocusedView = detailsContainer;
            }
            handled = true;
        }

        // selectItemById focuses the item itself while it is still listed. Otherwise the saved
        // view gets focus 200 ms later.
        if (handled && !selectItemById()) {
            View targetView = lastFocusedView != null ? lastFocusedView : recyclerView;
            // postDelayed pour être sûr que l'UI est prête
            recyclerView.postDelayed(new FilmsFocusTask(this, targetView, 1), 200);
        }
        if (handled) {
            isFilterActive = true;
        }
    }

    /**
     * Back order: close the integrated panel, dismiss an IptvUtils popup, close the drawer, let
     * handleBackPress act on the grid, and finally the double press to exit.
     */
    @Override
    public final void onBackPressed() {

        if (hasSavedScroll) {
            hideDetailPanelThen(new FilmsLoadErrorTask(this, 14));
            return;
        }
        if (IptvUtils.isPopupShowing()) {
            IptvUtils.dismissPopup();
            return;
        }

        if (drawerLayout.isOpen()) {
            // Le menu est ouvert, on le ferme
            restoreFocus2();
            drawerLayout.close();
        } else {
            if (handleBackPress()) {
                return;
            }

            // --- Logique pour double-tap ---
            long now = System.currentTimeMillis();
            // A second press within 600 ms opens the exit dialog. Presses at 0 and 400 ms show it,
            // while presses 700 ms apart each show the toast.
            if (now - lastBackPressTime < 600) {
                // Deuxième clic rapide → afficher la confirmation
                showExitDialog();
            } else {
                // Premier clic → afficher le toast
                lastBackPressTime = now;
                Toast.makeText(this, getString(R.string.toast_press_again_to_exit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the screen in order: preferences and network flag, database access and counts, view
     * binding, the details panel and integrated menu, the static menu order and D-pad chain,
     * listeners, the initial content type, LiveData observers, broadcast receivers and the update
     * check.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.films_screen);
        
        // Save this screen state for restoration
        try {
            // Records this screen as the last one shown. A failure is ignored.
            this.getSharedPreferences("IPTVPrefs", 0)
                    .edit()
                    .putString("last_screen", "films")
                    .apply();
        } catch (Exception ignored) {
        }
        
        Intent startIntent = this.getIntent();

        // Initialize network state
        if (startIntent != null && startIntent.hasExtra("networkConnected")) {
            // The intent's network flag wins and is copied into TextFieldUtil. Without it, the
            // shared flag is used.
            isOnline = startIntent.getBooleanExtra("networkConnected", true);
            TextFieldUtil.networkConnected = isOnline; // Update state holder
        } else {
            isOnline = TextFieldUtil.networkConnected; // Get current state from TextFieldUtil
        }

        // Initialize components
        database = AppDatabase.getInstance(this);
        groupDao = database.getGroupDao();
        groupVisibilityDao = database.getGroupVisibilityDao();
        // Four worker threads for background tasks.
        executor = Executors.newFixedThreadPool(4);
        mainHandler = new Handler(Looper.getMainLooper());
        connectivityMonitor = SessionManager2.getInstance(this);
        userDao = database.getUserDao();
        browseAdapter = new GroupRepositoryOrReport(database);
        // Counts and the custom-group cache start loading before any view is bound.
        loadMediaCounts();
        refreshGroupItemCache(); // and the custom groups that "Ajouter à un groupe" offers

        this.recyclerView = this.findViewById(R.id.rvFilmThumbnails);
        this.drawerLayout = this.findViewById(R.id.drawer_layout);

        // Setup left panel groups RecyclerView with StickyFocusLinearLayoutManager
        this.contentRecycler = this.findViewById(R.id.recyclerViewGroups);
        if (this.contentRecycler != null) {
            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            // The left group list keeps four edge items and anchors the focused row at ratio 0.5.
            layoutManager.setEdgeItemCount(4);
            layoutManager.setAnchorRatio(0.5f);
            this.contentRecycler.setLayoutManager(layoutManager);
        }

        this.searchView = this.findViewById(R.id.searchView);

        // Initialize view mode button
        this.leftButton = findViewById(R.id.btnSort);

        this.viewModeContainer = this.findViewById(R.id.viewModeContainer);
        this.viewModeButton = this.findViewById(R.id.btnViewMode);
        // The view-mode toggle starts hidden and unfocusable. updateViewModeToggleVisibility
        // enables it on the All group.
        if (this.viewModeButton != null) {
            this.viewModeButton.setVisibility(View.GONE);
            this.viewModeButton.setFocusable(false);
            this.viewModeButton.setFocusableInTouchMode(false);
            this.viewModeButton.setEnabled(false);
        }
        if (this.viewModeContainer != null) {
            this.viewModeContainer.setVisibility(View.GONE);
        }

        // Content is not loaded yet at this point
        this.configureToolbarFocusTargets(false);

        // Film selection components
        this.mainFilmImage = this.findViewById(R.id.ivMainFilm);
        this.titleView = this.findViewById(R.id.tvFilmTitle);
        this.filmSummary = this.findViewById(R.id.tvFilmSummary);
        this.emptyMessage = this.findViewById(R.id.tvEmptyMessage);
        this.releaseDateView = this.findViewById(R.id.tvFilmReleaseDate);
        this.genresView = this.findViewById(R.id.tvFilmGenres);
        this.durationView = this.findViewById(R.id.tvFilmDuration);
        this.directorView = this.findViewById(R.id.tvFilmDirector);
        this.castView = this.findViewById(R.id.tvFilmCast);
        this.ratingBar = this.findViewById(R.id.tvFilmNote);
        this.ratingLabel = this.findViewById(R.id.tvFilmNoteValue);
        // Kept when already set. Otherwise it is bound and shown with the initialisation text
        // until updateCounter replaces it.
        if (this.categoryPositionText == null) {
            this.categoryPositionText = this.findViewById(R.id.tvCategoryPosition);
        }
        if (this.categoryPositionText != null) {
            this.categoryPositionText.setVisibility(View.VISIBLE);
            this.categoryPositionText.setTextSize(14f);
            this.categoryPositionText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            this.categoryPositionText.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
            this.categoryPositionText.setText(this.getString(R.string.btn_initialisation));
        }

        // Only set up the detail panel when all critical components are present
        if (this.titleView != null && this.filmSummary != null && this.ratingLabel != null &&
                this.releaseDateView != null && this.genresView != null && this.durationView != null &&
                this.directorView != null && this.castView != null && this.mainFilmImage != null &&
                this.ratingBar != null) {

            // Setup RecyclerView for films with ListAdapter
            this.setupRecyclerView();

            // Handle SearchView icon
            View filterContainer3 = this.searchView.findViewById(R.id.search_button);
            if (filterContainer3 != null) {
                filterContainer3.setOnFocusChangeListener(new FilmsFocusListener(this, 2));
            }

            // Setup RecyclerView scroll listener
            this.groupsFragment = new ListScrollListener(this, 4);
            // A second scroll listener on the grid alongside the Glide preloader.
            // toggleGroupedView removes it and exitGroupedView adds it back.
            this.recyclerView.addOnScrollListener(this.groupsFragment);

            // Get profile views
            this.avatarView = this.findViewById(R.id.ivMenuProfileAvatar);
            this.menuProfileName = this.findViewById(R.id.tvMenuProfileName);
            this.detailsContainer = this.findViewById(R.id.menuProfileClickable);

            FrameLayout fragmentContainer = this.findViewById(R.id.modal_fragment_container);
            this.dimOverlay = this.findViewById(R.id.integrated_films_menu_container);
            // Without the integrated menu container the footer fields are set to null, so the
            // focus code skips them.
            if (this.dimOverlay != null) {
                this.filmsMenuRecycler = this.dimOverlay.findViewById(R.id.integrated_films_menu_recycler_view);
                this.favoriteLabel = this.dimOverlay.findViewById(R.id.integrated_films_menu_title);

                // Get footer elements (footer section at bottom of menu)
                this.footerView = this.dimOverlay.findViewById(R.id.group_action_switch_playlist);
                this.filmsMenuView = this.dimOverlay.findViewById(R.id.group_action_manage_custom_groups);

                // Get text views for footer labels
                this.activePlaylistLabel = this.dimOverlay.findViewById(R.id.active_playlist_label);
                this.customGroupsLabel = this.dimOverlay.findViewById(R.id.custom_groups_label);

                // Setup footer click listeners - Switch Playlist action
                if (this.footerView != null) {
                    this.footerView.setOnClickListener(new FilmsActionClickListener(this, 0));
                    this.footerView.setOnFocusChangeListener(new FilmsFocusListener(this, 0));

                    // Set up D-pad navigation
                    this.footerView.setNextFocusRightId(R.id.group_action_manage_custom_groups);
                    this.footerView.setNextFocusLeftId(R.id.menuFilmsClickable);
                    this.footerView.setNextFocusDownId(R.id.integrated_films_menu_recycler_view);

                    this.footerView.setOnKeyListener(new FilmsKeyListener(this, 0));
                }

                // Setup footer click listeners - Manage Custom Groups action
                if (this.filmsMenuView != null) {
                    this.filmsMenuView.setOnClickListener(new FilmsActionClickListener(this, 1));
                    this.filmsMenuView.setOnFocusChangeListener(new FilmsFocusListener(this, 1));

                    // Set up D-pad navigation
                    this.filmsMenuView.setNextFocusLeftId(R.id.group_action_switch_playlist);
                    this.filmsMenuView.setNextFocusDownId(R.id.integrated_films_menu_recycler_view);

                    this.filmsMenuView.setOnKeyListener(new FilmsKeyListener(this, 1));
                }

                // Initialize views (set initial values)
                this.refreshViewCount();

                // Setup RecyclerView if needed
                if (this.filmsMenuRecycler != null) {
                    StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
                    layoutManager.setEdgeItemCount(4);
                    layoutManager.setAnchorRatio(0.5f);
                    this.filmsMenuRecycler.setLayoutManager(layoutManager);
                    this.filmsMenuRecycler.setHasFixedSize(true);
                    this.filmsMenuRecycler.setFocusable(true);
                }
            } else {
                this.footerView = null;
                this.filmsMenuView = null;
                this.activePlaylistLabel = null;
                this.customGroupsLabel = null;
            }

            // Integrated panel width, 250 dp in pixels. The close animation starts from it.
            this.menuExpandedWidth = (int) android.util.TypedValue.applyDimension(
                    android.util.TypedValue.COMPLEX_UNIT_DIP, 250, this.getResources().getDisplayMetrics()
            );
        }

        this.setupRecyclerView();

        staticMenu = this.findViewById(R.id.static_menu);
        DrawerLayout staticDrawerLayout = this.findViewById(R.id.drawer_layout);

        //Menu items
        View menuProfileDetails = this.findViewById(R.id.menuProfileClickable);
        TextView menuProfileName = this.findViewById(R.id.tvMenuProfileName);

        View menuFilms = this.findViewById(R.id.menuFilmsClickable);
        View menuSeries = this.findViewById(R.id.menuSeriesClickable);
        View menuChannels = this.findViewById(R.id.menuChainesClickable);
        View menuFavorites = this.findViewById(R.id.menuFavorisClickable);
        View menuHistory = this.findViewById(R.id.menuHistoryClickable);
        View menuSearch = this.findViewById(R.id.menuSearchClickable);
        View menuSettings = this.findViewById(R.id.menuSettingsClickable);

        // Reorder menu items in static_menu to match desired order:
        // Position 0: Profile
        // Position 1: Chaines (TV Channels)
        // Position 2: Films (Movies)
        // Position 3: Series

        if (staticMenu instanceof ViewGroup) {
            ViewGroup menuContainer = (ViewGroup) staticMenu;

            // Find all menu item containers
            View menuChainesContainer = menuContainer.findViewById(R.id.menuChainesContainer);
            View menuFilmsContainer = menuContainer.findViewById(R.id.menuFilmsContainer);
            View menuSeriesContainer = menuContainer.findViewById(R.id.menuSeriesContainer);

            if (menuChainesContainer != null && menuFilmsContainer != null && menuSeriesContainer != null) {
                // Check if reordering is needed
                int chainesIndex = menuContainer.indexOfChild(menuChainesContainer);
                // indexOfChild gives -1 for a view that is not a direct child of the menu. Any -1,
                // or an order other than Chaines before Films before Series, triggers the reorder
                // below.
                int filmsIndex = menuContainer.indexOfChild(menuFilmsContainer);
                int seriesIndex = menuContainer.indexOfChild(menuSeriesContainer);

                // Only reorder if the order is incorrect
                if (chainesIndex < 0 || filmsIndex < 0 || seriesIndex < 0 ||
                        chainesIndex >= filmsIndex || filmsIndex >= seriesIndex) {

                    // Remove all three from their current positions
                    View[] menuItems = {menuChainesContainer, menuFilmsContainer, menuSeriesContainer};
                    // Each entry is detached from its current parent before being added again.
                    for (View item : menuItems) {
                        android.view.ViewParent parent = item.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(item);
                        }
                    }

                    // Find the position to insert (after profile container)
                    View profileContainer = menuContainer.findViewById(R.id.menuProfileClickable);
                    int insertPosition = 0;

                    if (profileContainer != null) {
                        int profileIndex = menuContainer.indexOfChild(profileContainer);
                        if (profileIndex >= 0) {
                            // Insert right after profile
                            insertPosition = profileIndex + 1;
                        }
                    }

                    // Insert in correct order: Chaines, Films, Series
                    for (int i = 0; i < menuItems.length; i++) {
                        // Calculate insert position, but ensure it's valid
                        int currentInsertPos = Math.min(insertPosition + i, menuContainer.getChildCount());
                        // Clamped to the child count, so addView always gets a valid index.
                        menuContainer.addView(menuItems[i], currentInsertPos);
                    }
                }
            }
        }


        // Menu text labels + indicators + stroke
        TextView menuTextFilms = this.findViewById(R.id.tvMenuFilmsText);
        TextView menuTextSeries = this.findViewById(R.id.tvMenuSeriesText);
        TextView menuTextChannels = this.findViewById(R.id.tvMenuChainesText);
        TextView menuTextFavorites = this.findViewById(R.id.tvMenuFavorisText);
        TextView menuTextHistory = this.findViewById(R.id.tvMenuHistoryText);
        TextView menuTextSearch = this.findViewById(R.id.tvMenuSearchText);
        TextView menuTextSettings = this.findViewById(R.id.tvMenuSettingsText);

        this.favorisIndicator = this.findViewById(R.id.favorisIndicator);
        this.historyIndicator = this.findViewById(R.id.historyIndicator);
        View filmsIndicator = this.findViewById(R.id.filmsIndicator);
        View seriesIndicator = this.findViewById(R.id.seriesIndicator);
        View chainesIndicator = this.findViewById(R.id.chainesIndicator);
        View searchIndicator = this.findViewById(R.id.searchIndicator);
        View settingsIndicator = this.findViewById(R.id.settingsIndicator);

        // Arrays aligned by menu order index
        View[] menuViews = {menuProfileDetails, menuFilms, menuSeries, menuChannels, menuFavorites, menuHistory, menuSearch, menuSettings};
        android.widget.TextView[] menuTextViews = {menuProfileName, menuTextFilms, menuTextSeries, menuTextChannels, menuTextFavorites, menuTextHistory, menuTextSearch, menuTextSettings};
        this.animatedViews = menuTextViews;
        // The profile entry has no indicator, so its slot is null.
        View[] menuStrokes = {null, filmsIndicator, seriesIndicator, chainesIndicator, this.favorisIndicator, this.historyIndicator, searchIndicator, settingsIndicator};

        // Initialize animation values
        this.expandedWidth = (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 160, this.getResources().getDisplayMetrics()
        );
        this.collapsedMenuWidth = (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 56, this.getResources().getDisplayMetrics()
        );
        this.focusScale = expandedWidth - collapsedMenuWidth;

        // Make menu items focusable
        for (int i = 0; i < menuViews.length; i++) {
            View menuView = menuViews[i];
            if (menuView != null) {
                menuView.setFocusable(true);
                menuView.setFocusableInTouchMode(true);
            }
        }

        // Explicit vertical D-pad chain in the static menu:
        // Profil -> Chaines -> Films -> Series -> Favoris -> Historique -> Recherche -> Parametres
        View vProfile = this.findViewById(R.id.menuProfileClickable);
        View vChaines = this.findViewById(R.id.menuChainesClickable);
        View vFilms = this.findViewById(R.id.menuFilmsClickable);
        View vSeries = this.findViewById(R.id.menuSeriesClickable);
        View vFav = this.findViewById(R.id.menuFavorisClickable);
        View vHist = this.findViewById(R.id.menuHistoryClickable);
        View vSearch = this.findViewById(R.id.menuSearchClickable);
        View vSettings = this.findViewById(R.id.menuSettingsClickable);

        if (vProfile != null) vProfile.setNextFocusDownId(R.id.menuChainesClickable);

        if (vChaines != null) {
            vChaines.setNextFocusUpId(R.id.menuProfileClickable);
            vChaines.setNextFocusDownId(R.id.menuFilmsClickable);
        }

        if (vFilms != null) {
            vFilms.setNextFocusUpId(R.id.menuChainesClickable);
            vFilms.setNextFocusDownId(R.id.menuSeriesClickable);
        }

        if (vSeries != null) {
            vSeries.setNextFocusUpId(R.id.menuFilmsClickable);
            vSeries.setNextFocusDownId(findNextFocusId(vFav, vHist, vSearch, vSettings));
        }

        if (vFav != null) {
            vFav.setNextFocusUpId(R.id.menuSeriesClickable);
            vFav.setNextFocusDownId(findNextFocusId(vHist, vSearch, vSettings));
        }

        if (vHist != null) {
            vHist.setNextFocusUpId(findNextFocusId(vFav, vSeries, vChaines, vProfile));
            vHist.setNextFocusDownId(findNextFocusId(vSearch, vSettings));
        }

        if (vSearch != null) {
            vSearch.setNextFocusUpId(findNextFocusId(vHist, vFav, vSeries, vChaines, vProfile));
            vSearch.setNextFocusDownId(vSettings != null ? R.id.menuSettingsClickable : -1);
        }

        // Add explicit NEXT_FOCUS_UP for Settings
        if (vSettings != null) {
            vSettings.setNextFocusUpId(findNextFocusId(vSearch, vHist, vFav, vSeries, vChaines, vProfile));
        }

        // Attach a single FocusListener instance to all menu items
        MenuFocusListener menuFocusListener = new MenuFocusListener(this, new boolean[]{this.isMenuVisible}, menuTextViews, menuViews, menuStrokes);
        for (int i = 0; i < menuViews.length; i++) {
            View menuView = menuViews[i];
            if (menuView != null) {
                menuView.setOnFocusChangeListener(menuFocusListener);
            }
        }

        // Menu action listeners
        menuProfileDetails.setOnClickListener(new FilmsActionClickListener(this, 15));
        menuFilms.setOnClickListener(new FilmsActionClickListener(this, 16));
        menuSeries.setOnClickListener(new FilmsActionClickListener(this, 17));
        menuChannels.setOnClickListener(new FilmsActionClickListener(this, 18));
        menuFavorites.setOnClickListener(new FilmsActionClickListener(this, 19));
        menuHistory.setOnClickListener(new FilmsActionClickListener(this, 2));
        menuSearch.setOnClickListener(new FilmsActionClickListener(this, 3));
        menuSettings.setOnClickListener(new FilmsActionClickListener(this, 4));

        // Filter button setup if exists
        ImageButton filterButton = this.findViewById(R.id.btnFilter);
        if (filterButton != null) {
            filterButton.setOnClickListener(new FilmsActionClickListener(this, 5));
        }

        // SearchView setup - force icon-only mode
        this.searchView = this.findViewById(R.id.searchView);
        
        // ALWAYS start in icon-only mode, regardless of layout file settings
        this.searchView.setIconifiedByDefault(true);
        this.searchView.setIconified(true);  // Explicitly set to iconified state
        
        // Clear any default search field styling that might make it visible
        this.searchView.setSubmitButtonEnabled(false);
        this.searchView.setQueryHint(null);
        this.searchView.setOnQueryTextListener(null);
        this.searchView.setOnSuggestionListener(null);

        this.searchView.setOnSearchClickListener(new FilmsActionClickListener(this, 12));

        ImageView filterContainer = this.searchView.findViewById(R.id.search_button);
        if (filterContainer != null) {
            // Allow focus and set up listeners
            filterContainer.setFocusable(true);
            filterContainer.setFocusableInTouchMode(true);
            filterContainer.setImageTintList(ContextCompat.getColorStateList(this, R.color.icon_selector));
            filterContainer.setOnClickListener(new FilmsActionClickListener(this, 13));
            filterContainer.setOnFocusChangeListener(new FocusChangeHandler(this, filterContainer, 4));
            filterContainer.setOnKeyListener(new FilmsKeyListener(this,4));
        }

        this.searchView.setOnClickListener(new FilmsActionClickListener(this, 14));

        // Setup sort button
        ImageButton sortButton = this.findViewById(R.id.btnSort);
        sortButton.setOnKeyListener(new FilmsKeyListener(this, 3));

        sortButton.setOnClickListener(new FilmsActionClickListener(this, 11));

        if (isAnimating) {
            this.isMenuFocused = true;
            this.showStaticMenu();
            this.isMenuFocused = false;
            this.isMenuVisible = true;
        }

        logFocusState("onCreate:afterSetup");

        // RESTORE PREVIOUS CONTENT TYPE (MOVIES/SERIES/TV) when re-entering the screen
        String initialType = null;
        if (startIntent != null && startIntent.hasExtra("initialContentType")) {
            initialType = startIntent.getStringExtra("initialContentType");
        }
        if (initialType == null) {
            SharedPreferences wave = this.getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            initialType = this.getStringPreference(wave, "lastContentType");
        }
        if (initialType != null) {
            this.contentType = initialType;
            this.hasContentType = true;
        }

        this.focusContent();
        this.setFilterVisible(false);


        // 1. GESTION DES DONNÉES DE L'INTENT
        Intent intent = this.getIntent();
        Bundle preloadedData = intent.getBundleExtra("preloadedData");

// 2. MISES À JOUR DE LA DATABASE (LiveData Observation)

        FavoritesManager.getInstance3(this).favoriteChannels.observe(this, new FilmsObserver(this, 0));
        FavoritesManager.getInstance3(this).favoriteFilms.observe(this, new FilmsObserver(this, 1));

// Observe progression states
        ((androidx.lifecycle.MutableLiveData) EpisodeProgressInserter.getInstance().primaryProgress).observe(this, new FilmsObserver(this,3));
        ((androidx.lifecycle.MutableLiveData) EpisodeProgressInserter.getInstance().secondaryProgress).observe(this, new FilmsObserver(this,4));

// 3. INITIALISATION DES UI ET MONITORING
        this.updateClearButton();

        // Observe playlist changes
        connectivityMonitor.playlistIdLiveData.observe(this, new FilmsObserver(this, 6));

// 4. BROADCAST RECEIVERS
        LocalBroadcastManager.getInstance(this).registerReceiver(
                groupVisibilityReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED")
        );

// Register content watched receiver to update progress immediately
        LocalBroadcastManager.getInstance(this).registerReceiver(
                contentWatchedReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED")
        );

        // Register dedicated receiver for group NAME renames (separate from main ACTION_GROUPS_UPDATED)
        if (groupNameReceiver == null) {
            groupNameReceiver = new FilmsActivityReceiver(this, 3);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                groupNameReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED")
        );

        // Register receiver for group ORDER changes
        groupOrderReceiver = new FilmsActivityReceiver(this, 4);
        IntentFilter orderFilter = new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
        registerReceiver(groupOrderReceiver, orderFilter, Context.RECEIVER_NOT_EXPORTED);

        // Observe group updates
        LocalBroadcastManager.getInstance(this).registerReceiver(contentWatchReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));
        receiversRegistered = true;

        // Drawer listener
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new ViewDrawerListener(this, 1));
        }


// 5. CALLBACKS DE CONNECTIVITÉ
        if (connectivityMonitor != null) {
            connectivityMonitor.userIdLiveData.observe(this, new FilmsObserver(this, 5));
        }
        connectivityMonitor.playlistIdLiveData.observe(this, new FilmsObserver(this, 2));


// 6. LOGIQUE DE MISE À JOUR DES MÉDIAS
        try {
            updateViewModel = (UpdateViewModel) new ViewModelProvider((ViewModelStoreOwner) this).get(UpdateViewModel.class);

            Handler onyxHandler = new Handler(android.os.Looper.getMainLooper());
            onyxHandler.post(new HandlerTask(this, onyxHandler, 7));
        } catch (Exception e) {
            updateViewModel = null;
        }

// Refresh thumbnails when a newer completed update is available
        if (updateViewModel != null) {
            final UpdateState lastHb = updateViewModel.state.getValue();
            if (lastHb != null && !lastHb.isUpdating && 
                lastHb.status == UpdateStatus.COMPLETED && 
                lastHb.lastCheckedTimestamp > lastUpdateVersion) {
                
                loadMediaData();
                lastUpdateVersion = lastHb.lastCheckedTimestamp;
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (this.disposables != null) this.disposables.dispose();
        if (this.extraDisposables != null) this.extraDisposables.dispose();

        if (executor != null) {
            executor.shutdown();
        }

        if (delayHandler != null)
            delayHandler.removeCallbacksAndMessages(null);

        uiHandler.removeCallbacksAndMessages(null);

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupVisibilityReceiver);
        } catch (IllegalArgumentException ignored) {}

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contentWatchedReceiver);
        } catch (IllegalArgumentException ignored) {}

        try {
            unregisterReceiver(contentWatchReceiver);
        } catch (IllegalArgumentException ignored) {}

        if (filmsAdapter != null) {
            try {
                filmsAdapter.unregisterAdapterDataObserver(dataObserver);
            } catch (IllegalStateException ignored) {}
        }

        if (groupNameReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(groupNameReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
        if (groupOrderReceiver != null) {
            try {
                unregisterReceiver(groupOrderReceiver);
            } catch (IllegalArgumentException ignored) {}
        }

        boolean isUpdateInProgress = false;
        try {
            if (updateViewModel != null) {
                UpdateState state = updateViewModel.state.getValue();
                if (state != null) isUpdateInProgress = state.isUpdating;
            }
        } catch (Exception ignored) {}

        if (database != null) {
            if (!isUpdateInProgress) {
                SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
                prefs.edit().putBoolean("db_in_use_by_ui", false).apply();
            }
            database = null;
        }

        if (groupPickerPopup != null) {
            groupPickerPopup.dismiss();
            groupPickerPopup = null;
        }
        backgroundExecutor.shutdownNow();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            firstFocusView = v;
        }
    }

    public final boolean isVodAllGroupEnabled(String type) {
        if (!"films".equalsIgnoreCase(type) && !"series".equalsIgnoreCase(type)) return false;
        return getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("vod_all_group_enabled", false);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        View focus;
        switch (keyCode) {
            case 23: // DPAD_CENTER
            case 66: // ENTER
                focus = getCurrentFocus();
                if (focus != null && focus.getId() == R.id.recyclerViewGroups) {
                    drawerLayout.close();
                    return true;
                }
                if (focus == searchView.findViewById(R.id.search_button)) {
                    openGlobalSearch();
                    return true;
                }
                break;

            case 22: // DPAD_RIGHT
                if (drawerLayout.isOpen() && contentRecycler.hasFocus()) {
                    drawerLayout.close();
                    restoreGridFocus();
                    return true;
                }
                if (!drawerLayout.isOpen()) {
                    focus = getCurrentFocus();
                    if (focus != null) {
                        int focusedId = focus.getId();
                        int[] menuIds = {
                            R.id.menuFilmsClickable,
                            R.id.menuSeriesClickable,
                            R.id.menuChainesClickable,
                            R.id.menuSearchClickable,
                            R.id.menuSettingsClickable
                        };
                        for (int id : menuIds) {
                            if (focusedId == id) {
                                hasPendingFocus = true;
                                restoreScrollPosition();
                                return true;
                            }
                        }
                    }
                }
                break;

            case 20: // DPAD_DOWN
                if (!isLoading && recyclerView.hasFocus() && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    View focusedChild = recyclerView.getFocusedChild();
                    if (focusedChild != null) {
                        int position = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                        int spanCount = (this.layoutManager != null) ? layoutManager.getSpanCount() : 6;
                        if (position + spanCount < filmsAdapter.items.size()) {
                            View next = recyclerView.getLayoutManager().findViewByPosition(position + spanCount);
                            if (next != null) {
                                next.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                break;

            case 21: // DPAD_LEFT
                if (drawerLayout.isOpen()) {
                    drawerLayout.close();
                    if (lastFocusedView != null) lastFocusedView.requestFocus();
                    return true;
                }
                if (recyclerView.hasFocus()) {
                    View focused = recyclerView.getFocusedChild();
                    if (focused != null) pendingFocusIndex = ((RecyclerView.LayoutParams) focused.getLayoutParams()).getAbsoluteAdapterPosition();
                }
                break;

            case 4: // BACK
                if (event.getRepeatCount() >= 1) {
                    showExitDialog();
                    return true;
                }
                if (drawerLayout.isOpen()) {
                    restoreFocus2();
                    drawerLayout.close();
                    return true;
                }
                if (handleBackPress()) return true;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        
        if (groupPickerPopup != null) {
            groupPickerPopup.dismiss();
            groupPickerPopup = null;
        }
        
        View focused = recyclerView.getFocusedChild();
        if (focused != null) {
            pendingFocusIndex = ((RecyclerView.LayoutParams) focused.getLayoutParams()).getAbsoluteAdapterPosition();
        } else pendingFocusIndex = -1;
        
        isFilterActive = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupVisibilityReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contentWatchedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contentWatchReceiver);
        receiversRegistered = false;
        if (groupNameReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(groupNameReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
        if (groupOrderReceiver != null) {
            try {
                unregisterReceiver(groupOrderReceiver);
            } catch (IllegalArgumentException ignored) {}
        }

        SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (currentCategory != null && contentType != null) {
            migratePrefKey(editor, "lastGroup", currentCategory);
            migratePrefKey(editor, "lastContentType", contentType);
        }

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            lastFirstVisible = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
            if (lastFirstVisible != -1) {
                String key = "lastFirstVisiblePosition_" + contentType + "_" + currentCategory;
                editor.putInt(key, lastFirstVisible);
            }
        }
        editor.apply();
    }

    @Override
    public final void onResume() {
        super.onResume();

        watchedBadgeEnabled =
            getApplicationContext()
                .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("watched_movies_badge_enabled", false);

        if (filmsAdapter != null && filmsAdapter.showWatchedBadges != watchedBadgeEnabled) {
            filmsAdapter.showWatchedBadges = watchedBadgeEnabled;
            filmsAdapter.notifyDataSetChanged();
        }
        if (controller != null) {
            controller.setHighlightEnabled(watchedBadgeEnabled);
        }

        updateViewModeToggleVisibility();

        UpdateState s;
        // Reloads only for a finished, COMPLETED update whose lastCheckedTimestamp is newer than the last
        // one seen, so each completed update causes one fetch.
        if (updateViewModel != null
                && (s = updateViewModel.state.getValue()) != null
                && !s.isUpdating
                && s.status == UpdateStatus.COMPLETED && s.lastCheckedTimestamp > lastUpdateVersion) {
            loadMediaData();
            lastUpdateVersion = s.lastCheckedTimestamp;
        }
        mainHandler.post(new FocusWatcher(this, 0));

        // Receivers are registered again on each resume after a pause, because onPause unregisters them.
        if (!receiversRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(groupVisibilityReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(contentWatchedReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));
            if (groupNameReceiver == null) groupNameReceiver = new FilmsActivityReceiver(this, 1);
            LocalBroadcastManager.getInstance(this).registerReceiver(groupNameReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
            if (groupOrderReceiver == null) groupOrderReceiver = new FilmsActivityReceiver(this, 2);
            registerReceiver(groupOrderReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"),
                    Context.RECEIVER_NOT_EXPORTED);
            LocalBroadcastManager.getInstance(this).registerReceiver(contentWatchReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));
            receiversRegistered = true;
        }

        if (isFavoritesShown) {
            loadMediaData();
            isFavoritesShown = false;
        }
        
        if (isFilterActive) {
            isFilterActive = false;
            restoreFocus();
        }

        updateClearButton();
        refreshToolbarState();

        if (!PendingIdQueue.drainPendingIds().isEmpty()) {
            startLoad();
            if (hasSavedScroll && highlightedTitle != null && !highlightedTitle.isEmpty()) {
                loadGroup(highlightedTitle, 0L, false, null);
            }
        } else {
            startLoad();
        }
    }

    public final void startLoad() {
        contentCache.clear();
        isCancelled = false;
        loadMediaData();
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.execute(new FilmsLoadErrorTask(this, 15));
    }

    
    public final void showEmptyMessage() {
        if (contentFilter.equals("all")) {
            emptyMessage.setText(getString(R.string.btn_aucun_favori_trouve));
        } else if (contentFilter.equals("films")) {
            emptyMessage.setText(getString(R.string.btn_aucun_film_favori_trouve));
        } else if (contentFilter.equals("series")) {
            emptyMessage.setText(getString(R.string.btn_aucune_serie_favorite_trouvee));
        }
        emptyMessage.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public final void showEmptyState(String title) {
        groupLocked = false;
        String message;
        if ("Favoris".equals(title)) {
            message = getString(R.string.btn_vous_navez_pas_de_favoris);
        } else if ("Historique de lecture".equals(title)) {
            if ("series".equals(contentType)) {
                message = getString(R.string.btn_vous_navez_pas_encore_regarde_de_serie);
            } else if ("films".equals(contentType)) {
                message = getString(R.string.btn_vous_navez_pas_encore_regarde_de_film);
            } else {
                message = getString(R.string.text_votre_historique_de_lecture);
            }
        } else if (title == null) {
            message = isOnline
                    ? getString(R.string.text_aucun_contenu_disponible)
                    : getString(R.string.btn_vous_netes_pas_connecte_a_internet);
        } else {
            message = isOnline
                    ? getString(R.string.btn_aucun_contenu_dans_le_groupe_format, title)
                    : getString(R.string.btn_vous_netes_pas_connecte_a_internet);
        }
        emptyMessage.setText(message);
        emptyMessage.setVisibility(View.VISIBLE);
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
    }

    public final void animateDetailsThen(Runnable afterSwap) {
        View section = findViewById(R.id.rlSelectedFilmDetails);
        if (section == null || !section.isAttachedToWindow()
                || section.getWidth() == 0 || section.getHeight() == 0) {
            afterSwap.run();
            if (section != null) section.setAlpha(1f);
            return;
        }

        if (focusAnimatorSet != null) { focusAnimatorSet.cancel(); focusAnimatorSet = null; }

        section.animate().cancel();
        section.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        section.setAlpha(1f);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(section, View.ALPHA, 1f, 0.65f);
        fadeOut.setDuration(120L);
        fadeOut.setInterpolator(DECELERATE);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(section, View.ALPHA, 0.65f, 1f);
        fadeIn.setDuration(180L);
        fadeIn.setInterpolator(DECELERATE);

        AnimatorSet chain = new AnimatorSet();
        chain.playSequentially(fadeOut, fadeIn);

        // The content swap runs once the fade-out has finished
        fadeOut.addListener(new EndActionAnimatorListener(afterSwap, 1));

        chain.addListener(new ViewAnimatorListener(this, section, 3));

        focusAnimatorSet = chain;
        chain.start();
    }

    public final boolean isNewerThan(Long requestToken, long lastKey) {
        if (requestToken != null) {
            return (lastRequestTime != lastKey) || (!requestToken.equals(lastRequestKey));
        }
        return false;
    }

    public final void showExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder;
        View customView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        
        TextView tvExitTitle = customView.findViewById(R.id.tvExitTitle);
        TextView tvExitMessage = customView.findViewById(R.id.tvExitMessage);
        Button btnCancel = customView.findViewById(R.id.btnCancel);
        Button btnConfirm = customView.findViewById(R.id.btnConfirm);

        builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setView(customView);
        builder.setCancelable(true);

        exitDialog = builder.create();

        if (btnCancel != null) btnCancel.setOnClickListener(new FilmsActionClickListener(this, 6));
        if (btnConfirm != null) btnConfirm.setOnClickListener(new FilmsActionClickListener(this, 7));

        exitDialog.show();
        if (btnConfirm != null) btnConfirm.requestFocus();
    }

    public final void showItems(List items, boolean scrollToTop) {
        if (this.recyclerView == null || filmsAdapter == null ||
                isDestroyed() || isFinishing()) {
            return;
        }

        if (this.recyclerView != null) {
            clearRecyclerAnimations();
            if (animateLayout && !isLoading) {
                try {
                    android.view.animation.LayoutAnimationController animation =
                        AnimationUtils.loadLayoutAnimation(this,
                            R.anim.layout_animation_fall_down);
                    if (animation != null) {
                        this.recyclerView.setLayoutAnimation(animation);
                    }
                } catch (Exception e) {
                    android.util.Log.w("FilmsActivity",
                        "Erreur lors du chargement de l'animation layout", e);
                    clearRecyclerAnimations();
                }
            }
        }

        if (filmsAdapter != null) {
            filmsAdapter.setItems(items);
        }

        if (this.recyclerView != null && animateLayout && !isLoading) {
            try {
                if (this.recyclerView.getLayoutAnimation() != null) {
                    this.recyclerView.scheduleLayoutAnimation();
                }
            } catch (Exception e) {
                android.util.Log.w("FilmsActivity",
                "Erreur lors du d\u00e9clenchement de l'animation layout", e);
                clearRecyclerAnimations();
            }
        }

        if (scrollToTop) {
            Handler scrollHandler = new Handler(Looper.getMainLooper());
            scrollHandler.postDelayed(new FilmsLoadErrorTask(this, 6), 100L);
        }
    }

    public final boolean isInsideGrid(View v) {
        if (v == null)
            return false;
        if (recyclerView == null)
            return false;
        ViewParent p = v.getParent();
        while (p instanceof ViewGroup) {
            if (p == recyclerView)
                return true;
            p = p.getParent();
        }
        return false;
    }

    public final void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.dialog_filtrer_les_favoris));

        View filterView = getLayoutInflater().inflate(R.layout.favorites_filter_dialog, null);
        builder.setView(filterView);

        View optionAll = filterView.findViewById(R.id.filterAll);
        View optionMovies = filterView.findViewById(R.id.filterMovies);
        View optionSeries = filterView.findViewById(R.id.filterSeries);

        ImageView iconAll = filterView.findViewById(R.id.checkAll);
        ImageView iconMovies = filterView.findViewById(R.id.checkMovies);
        ImageView iconSeries = filterView.findViewById(R.id.checkSeries);

        iconAll.setVisibility(contentFilter.equals("all") ? View.VISIBLE : View.GONE);
        iconMovies.setVisibility(contentFilter.equals("films") ? View.VISIBLE : View.GONE);
        iconSeries.setVisibility(contentFilter.equals("series") ? View.VISIBLE : View.GONE);

        AlertDialog dialog = builder.create();

        optionAll.setBackgroundResource(
                contentFilter.equals("all") ? R.drawable.dialog_item_selected_background : R.drawable.static_menu_item_selector);
        optionMovies.setBackgroundResource(contentFilter.equals("films") ? R.drawable.dialog_item_selected_background
                : R.drawable.static_menu_item_selector);
        optionSeries.setBackgroundResource(contentFilter.equals("series") ? R.drawable.dialog_item_selected_background
                : R.drawable.static_menu_item_selector);

        optionAll.setOnClickListener(new FilmsMenuClickListener(this, dialog, 2));
        optionMovies.setOnClickListener(new FilmsMenuClickListener(this, dialog, 3));
        optionSeries.setOnClickListener(new FilmsMenuClickListener(this, dialog, 4));

        dialog.show();

        if (contentFilter.equals("all")) {
            optionAll.requestFocus();
        } else if (contentFilter.equals("films")) {
            optionMovies.requestFocus();
        } else if (contentFilter.equals("series")) {
            optionSeries.requestFocus();
        } else {
            optionAll.requestFocus();
        }
    }

    public final void setFilterVisible(boolean visible) {
        View filterContainer = findViewById(R.id.filterContainer);
        if (filterContainer != null) {
            filterContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            ImageButton filterButton = (ImageButton)findViewById(R.id.btnFilter);
        }
    }

    public final void updateGroups(ArrayList<GroupEntity> newGroups, String type, boolean isRetry, long requestVersion, final FilmsActionTask onDone) {
        if (isRetry && lastAnimationTime.get() != requestVersion) return;
        if (filmsMenuRecycler != null) {
            preloadMediaGroupCountsIfNeeded();
            if (integratedMenuAdapter == null) {
                this.integratedMenuAdapter = new FilmsGroupsAdapter(this, this, newGroups, new ChannelHistoryManager(this, 11));
                filmsMenuRecycler.setAdapter(integratedMenuAdapter);
            } else {
                if (!sameGroups(integratedMenuAdapter.groups, newGroups)) {
                    ArrayList<GroupEntity> mutableGroups = new ArrayList<>(newGroups);
                    ArrayList<GroupEntity> filteredGroups = FilmsGroupsAdapter.sanitizeGroups(mutableGroups);
                    integratedMenuAdapter.groups = filteredGroups;

                    // Le groupe sélectionné est conservé seulement s'il figure encore dans la liste
                    Long selectedId = integratedMenuAdapter.selectedGroupId;
                    boolean stillPresent = false;
                    if (selectedId != null && !filteredGroups.isEmpty()) {
                        for (GroupEntity group : filteredGroups) {
                            if (group != null && group.getId() == selectedId.longValue()) {
                                stillPresent = true;
                                break;
                            }
                        }
                    }
                    if (!stillPresent) {
                        if (integratedMenuAdapter.selectedGroupId != null) {
                            Log.d("FilmsGroupsAdapter", "Le groupe sélectionné (" + integratedMenuAdapter.selectedGroupId + ") n'est plus dans la liste. Déselection.");
                        }
                        integratedMenuAdapter.selectedGroupId = null;
                    }
                    integratedMenuAdapter.notifyDataSetChanged();
                    Log.d("FilmsGroupsAdapter", "Groupes mis à jour : " + integratedMenuAdapter.groups.size() + " groupes (brut: " + mutableGroups.size() + ").");
                }
            }
            integratedMenuAdapter.notifyDataSetChanged();
            if (currentCategory != null && contentType != null && contentType.equals(type)) {
                executor.execute(new FilmsLoadErrorTask(this, 29));
            }
        }
        int visibleCount = newGroups.size();
        if (favoriteLabel != null) {
            String labelKey = type.equals("films") ? "groupes_films" : "groupes_series";
            int resId = getResources().getIdentifier(labelKey, "string", getPackageName());
            String baseText = getString(resId);
            favoriteLabel.setText(baseText + " (" + visibleCount + ")");
        }
        if (onDone != null) onDone.run();
    }

    public final void openGlobalSearch() {
        startActivity(new Intent(FilmsActivity.this, GlobalSearchActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public final void showFilterDialog2() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, com.haxapps.waveiptv.R.style.AlertDialogTheme);
        builder.setTitle(getString(com.haxapps.waveiptv.R.string.dialog_filtrer_lhistorique));
        View dialogView = FilmsActivity.this.getLayoutInflater().inflate(com.haxapps.waveiptv.R.layout.favorites_filter_dialog, null);
        builder.setView(dialogView);

        View filterAll = dialogView.findViewById(com.haxapps.waveiptv.R.id.filterAll);
        View filterMovies = dialogView.findViewById(com.haxapps.waveiptv.R.id.filterMovies);
        View filterSeries = dialogView.findViewById(com.haxapps.waveiptv.R.id.filterSeries);
        ImageView checkAll = dialogView.findViewById(com.haxapps.waveiptv.R.id.checkAll);
        ImageView checkMovies = dialogView.findViewById(com.haxapps.waveiptv.R.id.checkMovies);
        ImageView checkSeries = dialogView.findViewById(com.haxapps.waveiptv.R.id.checkSeries);

        // Mettre les coches selon l'état actuel
        checkAll.setVisibility(historyFilter.equals("all") ? View.VISIBLE : View.GONE);
        checkMovies.setVisibility(historyFilter.equals("films") ? View.VISIBLE : View.GONE);
        checkSeries.setVisibility(historyFilter.equals("series") ? View.VISIBLE : View.GONE);

        AlertDialog dialog = builder.create();

        // Changer le background selon la sélection actuelle
        filterAll.setBackgroundResource(historyFilter.equals("all")
                ? com.haxapps.waveiptv.R.drawable.dialog_item_selected_background
                : com.haxapps.waveiptv.R.drawable.static_menu_item_selector);

        filterMovies.setBackgroundResource(historyFilter.equals("films")
                ? com.haxapps.waveiptv.R.drawable.dialog_item_selected_background
                : com.haxapps.waveiptv.R.drawable.static_menu_item_selector);

        filterSeries.setBackgroundResource(historyFilter.equals("series")
                ? com.haxapps.waveiptv.R.drawable.dialog_item_selected_background
                : com.haxapps.waveiptv.R.drawable.static_menu_item_selector);

        filterAll.setOnClickListener(new FilmsMenuClickListener(this,  dialog, 5));
        filterMovies.setOnClickListener(new FilmsMenuClickListener(this, dialog, 6));
        filterSeries.setOnClickListener(new FilmsMenuClickListener(this, dialog, 7));

        dialog.show();
        // Donner le focus sur l'option actuelle
        if (historyFilter.equals("all")) {
            filterAll.requestFocus();
        } else if (historyFilter.equals("films")) {
            filterMovies.requestFocus();
        } else if (historyFilter.equals("series")) {
            filterSeries.requestFocus();
        } else {
            filterAll.requestFocus();
        }
    }

    public final void setItemFavorite(int streamId, boolean favorite) {
        if (streamId <= 0) return;
        boolean previous = false;
        boolean found = false;

        for (Object o : allMediaItems) {
            if (o instanceof FilmEntity) {
                FilmEntity f = (FilmEntity) o;
                if (f.streamId == streamId) {
                    previous = f.favorite;
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            outer:
            for (PagingState pg : groups) {
                if (pg == null) continue;
                for (Object o : Collections.unmodifiableList(pg.items)) {
                    if (o instanceof FilmEntity) {
                        FilmEntity f = (FilmEntity) o;
                        if (f.streamId == streamId) {
                            previous = f.favorite;
                            break outer;
                        }
                    }
                }
            }
        }
        if (!favorite && !previous) return;

        boolean changed = false;

        // 1) allMediaItems
        for (Object o : allMediaItems) {
            if (o instanceof FilmEntity) {
                FilmEntity f = (FilmEntity) o;
                if (f.streamId == streamId) {
                    if (f.favorite != favorite) { f.favorite = favorite; changed = true; }
                }
            }
        }
        // 2) groups (PagingState)
        for (PagingState pg : groups) {
            if (pg == null) continue;
            List<Object> immutableList = pg.items;
            java.util.List<Object> list = java.util.Collections.unmodifiableList (immutableList);
            for (Object o : list) {
                if (o instanceof FilmEntity) {
                    FilmEntity f = (FilmEntity) o;
                    if (f.streamId == streamId) {
                        if (f.favorite != favorite) { f.favorite = favorite; changed = true; }
                    }
                }
            }
        }
        if (!changed && !favorite) return;

        if (filmsAdapter != null) {
            filmsAdapter.setWatched(streamId, favorite);
        }


        // 3) GroupedSectionAdapter (si utilisé)
        if (groupController != null) {
            java.util.ArrayList<PagingState> sections = groupController.sections;
            for (PagingState pg : sections) {
                boolean touched = false;
                java.util.List<Object> list = java.util.Collections.unmodifiableList (pg.items);
                for (Object o : list) {
                    if (o instanceof FilmEntity) {
                        FilmEntity f = (FilmEntity) o;
                        if (f.streamId == streamId) {
                            f.favorite = favorite;
                            touched = true;
                        }
                    }
                }
                if (touched) {
                    // Met à jour la section via son adapter si elle en a un, sinon rafraîchit la ligne
                    SectionViewHolder h = groupController.holdersById.get(pg.id);
                    if (h != null && h.sectionData != null) {
                        h.sectionData.setWatched(streamId, favorite);
                    } else {
                        int idx = sections.indexOf(pg);
                        if (idx >= 0) groupController.notifyItemChanged(idx);
                    }
                }
            }
        }
    }

    public final void showLockedGroup(GroupEntity group) {
        String display = getGroupDisplayName(group);
        groupLocked = true;
        if (emptyMessage != null) {
            emptyMessage.setText(getString(com.haxapps.waveiptv.R.string.text_group_locked_placeholder, display));
            emptyMessage.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        clearDetailViews();
    }

    public final void resetMenuItems() {
        TextView[] menuTexts = {
                findViewById(com.haxapps.waveiptv.R.id.tvMenuProfileName),
                findViewById(com.haxapps.waveiptv.R.id.tvMenuFilmsText),
                findViewById(com.haxapps.waveiptv.R.id.tvMenuSeriesText),
                findViewById(com.haxapps.waveiptv.R.id.tvMenuChainesText),
                findViewById(com.haxapps.waveiptv.R.id.tvMenuFavorisText),
                findViewById(com.haxapps.waveiptv.R.id.tvMenuHistoryText),
                findViewById(com.haxapps.waveiptv.R.id.tvMenuSearchText),
                findViewById(com.haxapps.waveiptv.R.id.tvMenuSettingsText)
        };

        for (TextView tv : menuTexts) {
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setAlpha(1f);
            }
        }
    }

    public final void focusItemAt(int position, int retry) {
        if (recyclerView == null || recyclerView.getAdapter() != filmsAdapter) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        View child = layoutManager.findViewByPosition(position);
        if (child != null) {
            child.requestFocus();

            if (position >= 0 && position < filmsAdapter.items.size()) {
                Object current = filmsAdapter.getItem(position);

                // Préchargement image uniquement
                String coverUrl = null;
                if (current instanceof FilmEntity) {
                    coverUrl = ((FilmEntity) current).coverUrl;
                } else if (current instanceof SerieEntity) {
                    coverUrl = ((SerieEntity) current).groupTitle;
                }
                if (coverUrl != null && !coverUrl.isEmpty() && !coverUrl.isEmpty()) {
                    Glide.with(this)
                            .load(coverUrl)
                            .apply(posterRequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(com.bumptech.glide.Priority.IMMEDIATE))
                            .preload();
                }

                bindDetails(current);
            }
        } else {
            // Limite le nombre de tentatives
            if (retry >= 5) {
                isScrollNeeded = true;
                ensureContentFocus();
                recyclerView.postDelayed(new FilmsLoadErrorTask(this, 26), 120);
                return;
            }
            recyclerView.scrollToPosition(position);
            recyclerView.postDelayed(new DeferredAction(position, retry, 0, this), 100);
        }
    }   

    public final void showFavorites() {
        isFavoritesGroup = true;
        isDetailsShown = false;
        currentCategory = "Favoris";
        contentType = "favoris";
        currentCacheKey = buildGroupKey(-3L, "Favoris", "favoris");

        if (favoritesView != null) favoritesView.setVisibility(View.VISIBLE);
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        setFilterVisible(true);

        if (isLoading) {
            exitGroupedView();
        }

        if (recyclerView.getAdapter() != filmsAdapter) {
            filmsAdapter.replaceItems(new ArrayList<>());
            recyclerView.setAdapter(filmsAdapter);
            filmsAdapter.setOnFocusChangeListener(this);
            filmsAdapter.itemKeyHandler = this;
            filmsAdapter.popupHolder = this;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(new FilmsCleanupTask(this, executor, 2),executor);
    }

    public final void sortItems(View dialogView, String criterion) {
        // Sans dialogue, l'ordre inverse reste actif
        boolean isReverse = true;
        if (dialogView != null) {
            CompoundButton sortSwitch = (SwitchCompat) dialogView.findViewById(com.haxapps.waveiptv.R.id.switchSortOrder);
            if (sortSwitch == null || !sortSwitch.isChecked()) {
                isReverse = false;
            }
        }

        final String effectiveCriterion = criterion.isEmpty() ? "date_ajout" : criterion;
        final boolean effectiveReverse = !criterion.isEmpty() && isReverse;

        android.util.Log.d("FilmsActivity", "Début du tri - allMediaItems contient: " + (allMediaItems != null ? allMediaItems.size() : "null") + " éléments");

        if (allMediaItems == null || allMediaItems.isEmpty()) {
            return;
        }

        if (!isFavoritesGroup && currentCategory != null) {
            currentCategory.equals(getString(com.haxapps.waveiptv.R.string.text_historique_de_lecture));
        }

        ArrayList<Object> sortedItems = new ArrayList<>(allMediaItems);
        try {
            Collections.sort(sortedItems, new FilmSortComparator(this, effectiveCriterion, !effectiveReverse));

            runOnUiThread(new GroupLoadTask(this, sortedItems, 0));
        } catch (Exception e) {
        }
    }

    public final void loadGroup(String type, long requestVersion, boolean isRetry, final FilmsActionTask onDone) {
        String normalizedType = toContentKey(type);
        String normalizedCache = "series".equalsIgnoreCase(normalizedType) ? "series" : "films";

        List<GroupEntity> cachedGroups = groupsByType.get(normalizedCache);
        if (cachedGroups != null && !cachedGroups.isEmpty()) {
            if (isCancelled) {
                ArrayList<GroupEntity> toUpdate = new ArrayList<>(cachedGroups);
                mainHandler.post(new FilmsActivityTask2(this,
                        toUpdate, normalizedType, isRetry, requestVersion, onDone,1));
            } else {
                executor.execute(new FilmsLoadTask2(this, cachedGroups, normalizedType, isRetry,requestVersion, onDone));
            }
            return;
        }
        executor.execute(new FilmsLoadTask2(this, normalizedType, normalizedCache, isRetry, requestVersion, onDone));
    }

    /**
     * Nothing is shown while isLoading is set. total is currentPosition2 when it is positive
     * outside the history, otherwise the count of the list on screen (historyAdapter's there).
     */
    public final void updateCounter(int index) {
        if (categoryPositionText == null) return;
        if (isLoading) return;
        int visibleCount = (isDetailsShown && historyAdapter != null) ? historyAdapter.items.size() : (filmsAdapter != null) ? filmsAdapter.items.size() : allMediaItems.size();
        int total = (currentPosition2 > 0 && !isDetailsShown) ? currentPosition2 : visibleCount;

        String displayTitle = (currentCategory != null)
                ? currentCategory.toUpperCase(java.util.Locale.getDefault())
                : getString(com.haxapps.waveiptv.R.string.vod_group_all).toUpperCase(java.util.Locale.getDefault());

        if (isFavoritesGroup) {
            switch (contentFilter) {
                case "films":
                    displayTitle = getString(com.haxapps.waveiptv.R.string.category_indicator_favorites_movies);
                    break;
                case "series":
                    displayTitle = getString(com.haxapps.waveiptv.R.string.category_indicator_favorites_series);
                    break;
                default:
                    displayTitle = getString(com.haxapps.waveiptv.R.string.category_indicator_favorites);
                    break;
            }
        }
        if (isDetailsShown) {
            switch (historyFilter) {
                case "films":
                    displayTitle = getString(com.haxapps.waveiptv.R.string.category_indicator_history_movies);
                    break;
                case "series":
                    displayTitle = getString(com.haxapps.waveiptv.R.string.category_indicator_history_series);
                    break;
                default:
                    displayTitle = getString(com.haxapps.waveiptv.R.string.category_indicator_history);
                    break;
            }
        }

        // Sécurité des bornes
        int safeIndex = index;
        if (visibleCount == 0) {
            safeIndex = 0;
        } else {
            if (safeIndex < 0) safeIndex = 0;
            if (safeIndex >= visibleCount) safeIndex = visibleCount - 1;
        }

        // Position affichée (1-based), clampée par total
        int displayPos = (total == 0) ? 0 : Math.min(safeIndex + 1, total);

        String text = String.format(java.util.Locale.getDefault(), "%s (%d/%d)", displayTitle, displayPos, total);
        categoryPositionText.setText(text);
        categoryPositionText.setAlpha(1f);
        categoryPositionText.invalidate();
    }

    public final String buildGroupKey(long streamId, String groupName, String type) {
        String safeType = toContentKey(type);

        // cas spéciaux
        if ("Favoris".equalsIgnoreCase(groupName)) return "special:favoris";
        if (getString(com.haxapps.waveiptv.R.string.text_historique_de_lecture).equalsIgnoreCase(groupName)) return "special:history:" + safeType;

        return safeType + "#" + streamId;
    }

    public final void loadInitialContent() {
        long userId = connectivityMonitor.getActiveUserId();
        long playlistId = connectivityMonitor.getActivePlaylistId();

        if (userId == -1 || playlistId == -1) {
            if (emptyMessage != null) {
                emptyMessage.setText(getString(com.haxapps.waveiptv.R.string.btn_session_invalide_veuillez_selectionner_un_profil));
                emptyMessage.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }

        Intent intent = getIntent();
        String targetType = (intent != null && intent.hasExtra("initialContentType")) ? intent.getStringExtra("initialContentType") : null;
        SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);

        String targetGroupOriginalName = null;
        if (targetType == null) {
            targetType = getStringPreference(prefs, "lastContentType");
        }
        if (targetType != null) {
            if ("films".equalsIgnoreCase(targetType)) {
                targetGroupOriginalName = getStringPreference(prefs, "lastGroup_films");
            } else if ("series".equalsIgnoreCase(targetType)) {
                targetGroupOriginalName = getStringPreference(prefs, "lastGroup_series");
            }
            if (targetGroupOriginalName == null) {
                targetGroupOriginalName = getStringPreference(prefs, "lastGroup");
            }
        } else {
            targetGroupOriginalName = getStringPreference(prefs, "lastGroup");
        }
        Log.d(
                "FilmsActivity",
                "loadInitialContent: startup targetTypeApp=" + targetType +
                        ", targetGroupOriginalName=" + targetGroupOriginalName +
                        ", hasIntentType=" + (intent != null && intent.hasExtra("initialContentType"))
        );
        if (targetGroupOriginalName == null || targetType == null) {
            String fictitiousType = (targetType != null) ? targetType : "films";

            Log.d("FilmsActivity", "loadInitialContent: aucun groupe connu, recherche premier groupe visible pour type=".concat(fictitiousType));
            runOnUiThread(new StringUpdateTask(this, fictitiousType, 3));
        } else {
            executor.execute( new ContentTask(this, targetType, playlistId, targetGroupOriginalName, userId));
        }
    }

    public final void updateClearButton() {
        View clearContainer = findViewById(com.haxapps.waveiptv.R.id.clearButtonContainer);
        ImageButton btnClearAll = findViewById(com.haxapps.waveiptv.R.id.btnClearAll);

        if (clearContainer == null || btnClearAll == null) return;

        boolean shouldShow = false;

        if (isFavoritesGroup && filmsAdapter != null && filmsAdapter.items.size() > 0) {
            shouldShow = true;
            btnClearAll.setOnClickListener(new FilmsActionClickListener(this, 8));
            btnClearAll.setContentDescription(getString(com.haxapps.waveiptv.R.string.text_effacer_tous_les_favoris));
        } else if (isDetailsShown) {
            if (historyAdapter != null && historyAdapter.getItemCount() > 0) {
                shouldShow = true;
                btnClearAll.setOnClickListener(new FilmsActionClickListener(this, 9));
                btnClearAll.setContentDescription(getString(com.haxapps.waveiptv.R.string.btn_effacer_tout_lhistorique));
            }
            if (!shouldShow && recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                shouldShow = true;
                btnClearAll.setOnClickListener(new FilmsActionClickListener(this, 10));
                btnClearAll.setContentDescription(getString(com.haxapps.waveiptv.R.string.btn_effacer_tout_lhistorique));
            }
        }
        btnClearAll.setOnFocusChangeListener(new FocusChangeHandler (this, btnClearAll, 3 ));
        // Gestion des touches
        btnClearAll.setOnKeyListener(new FilmsKeyListener(this, 2));

        // Montrer ou cacher selon les cas
        clearContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }
}
