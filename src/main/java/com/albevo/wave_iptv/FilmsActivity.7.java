package com.albevo.wave_iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.leanback.widget.k2_2;
import androidx.lifecycle.f1_2;
import androidx.recyclerview.widget.RecyclerView;
import app.util.FocusChangeHandler;
import com.google.android.material.imageview.ShapeableImageView;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.broadcast.BroadcastRegistrar;
import app.compat.ContextServices;
import app.epg.FilmsActionClickListener;
import app.epg.FilmsFocusListener;
import app.epg.MenuFocusListener;
import app.epg.FilmsKeyListener;
import app.epg.EpisodeProgressInserter;
import app.epg.ViewDrawerListener;
import app.epg.FavoritesManager;
import app.epg.FilmsObserver;
import app.epg.FilmsActivityReceiver;
import app.epg.EpgRepository;
import app.epg.TypedDelegate;
import app.net.TextFieldUtil;
import app.task.HandlerTask;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import app.session.SessionManager2;

import app.flow.MutableUpdateState;

import app.update.UpdateState;
import app.update.UpdateStatus;

/**
 * Films screen of the app: builds the static side menu, the film list with its detail panel and
 * the integrated groups menu, and reacts to favorites, progress, playlist, user and group
 * broadcasts while it is alive.
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener,
        app.epg.FocusCallback,
        app.epg.MarkerInterface,
        app.epg.IndexListener {

    // Dependencies
    public UpdateViewModel updateViewModel;
    public k2_2 browseAdapter;
    public AppDatabase database;
    public Handler mainHandler;
    public SessionManager2 connectivityMonitor;
    public UserDao userDao;
    public ExecutorService executor;

    public final AtomicLong lastAnimationTime;

    public GroupVisibilityDao groupVisibilityDao;
    public GroupDao groupDao;
    public BroadcastReceiver groupNameReceiver;
    public BroadcastReceiver groupOrderReceiver;

    public String contentType;
    public boolean hasSavedScroll;
    public boolean isOnline;
    public long lastUpdateVersion;
    public boolean hasContentType;


    public android.widget.TextView[] animatedViews;
    public android.widget.TextView customGroupsLabel;
    public android.widget.TextView activePlaylistLabel;
    public View filmsMenuView;
    public androidx.recyclerview.widget.RecyclerView contentRecycler;
    public SearchView searchView;
    public RecyclerView recyclerView;
    public DrawerLayout drawerLayout;
    public RecyclerView filmsMenuRecycler;

    // MENU FILMS
    public h_2 groupsFragment;
    public h_2 secondaryScrollListener;
    public View staticMenu;
    public int collapsedMenuWidth;
    public int expandedWidth;
    public float focusScale;

    public ImageButton leftButton;
    public View viewModeContainer;
    public ImageButton viewModeButton;

    public boolean isAnimating;

    public final ArrayList groups;

    public ImageView mainFilmImage;
    public TextView titleView;
    public TextView filmSummary;
    public TextView emptyMessage;
    public TextView releaseDateView;
    public TextView genresView;
    public TextView durationView;
    public TextView directorView;
    public TextView castView;
    public RatingBar ratingBar;
    public TextView ratingLabel;
    public TextView categoryPositionText;
    public TextView menuProfileName;
    public ShapeableImageView avatarView;
    public LinearLayout detailsContainer;
    public View dimOverlay;
    public View footerView;
    public int menuExpandedWidth;
    public boolean isMenuVisible;

    public final TypedDelegate filmsCallback;
    public boolean isMenuFocused;
    public boolean isDialogShowing;
    public final FilmsActivityReceiver contentWatchReceiver;
    public final FilmsActivityReceiver groupVisibilityReceiver;
    public final FilmsActivityReceiver contentWatchedReceiver;
    public TextView favoriteLabel;
    public String contentFilter;
    public View favorisIndicator;
    public View historyIndicator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, otherwise every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.films_screen);
        
        // Save this screen state for restoration
        try {
            // Best-effort write of the last visited screen; any failure is swallowed so it can
            // never stop the screen from opening.
            this.getSharedPreferences("IPTVPrefs", 0)
                    .edit()
                    .putString("last_screen", "films")
                    .apply();
        } catch (Exception ignored) {
        }
        
        Intent startIntent = this.getIntent();

        // Initialize network state
        if (startIntent != null && startIntent.hasExtra("networkConnected")) {
            // An explicit extra wins and is pushed into the shared holder so later screens see the
            // same value; without the extra the holder's current value is used instead.
            isOnline = startIntent.getBooleanExtra("networkConnected", true);
            TextFieldUtil.networkConnected = isOnline; // Update state holder
        } else {
            isOnline = TextFieldUtil.networkConnected; // Get current state from TextFieldUtil
        }

        // Initialize components
        database = AppDatabase.getInstance(this);
        groupDao = database.groupDao();
        groupVisibilityDao = database.groupVisibilityDao();
        // Fixed pool of 4 background threads used for database work started from this screen.
        executor = Executors.newFixedThreadPool(4);
        mainHandler = new Handler(Looper.getMainLooper());
        connectivityMonitor = SessionManager2.getInstance(this);
        userDao = database.userDao();
        browseAdapter = new k2_2(database);
        refreshMediaCounts();

        this.recyclerView = this.findViewById(R.id.rvFilmThumbnails);
        this.drawerLayout = this.findViewById(R.id.drawer_layout);

        // Setup left panel groups RecyclerView with StickyFocusLinearLayoutManager
        this.contentRecycler = this.findViewById(R.id.recyclerViewGroups);
        if (this.contentRecycler != null) {
            // Same edge count and anchor ratio as the integrated menu list further down, so both
            // group lists behave alike under D-pad focus.
            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            layoutManager.setEdgeItemCount(4);
            layoutManager.setAnchorRatio(0.5f);
            this.contentRecycler.setLayoutManager(layoutManager);
        }

        this.searchView = this.findViewById(R.id.searchView);

        // Initialize view mode button
        this.leftButton = findViewById(R.id.btnSort);

        this.viewModeContainer = this.findViewById(R.id.viewModeContainer);
        this.viewModeButton = this.findViewById(R.id.btnViewMode);
        if (this.viewModeButton != null) {
            // Hidden, unfocusable and disabled together so D-pad navigation can never land on an
            // invisible button.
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
        // Looks the view up only if the field is still empty, so an earlier assignment is kept.
        if (this.categoryPositionText == null) {
            this.categoryPositionText = this.findViewById(R.id.tvCategoryPosition);
        }
        if (this.categoryPositionText != null) {
            this.categoryPositionText.setVisibility(View.VISIBLE);
            this.categoryPositionText.setTextSize(14f);
            this.categoryPositionText.setTextColor(ContextServices.getColor(this, android.R.color.white));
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
            this.groupsFragment = new h_2(this, 4);
            this.recyclerView.addOnScrollListener(this.groupsFragment);

            // Get profile views
            this.avatarView = this.findViewById(R.id.ivMenuProfileAvatar);
            this.menuProfileName = this.findViewById(R.id.tvMenuProfileName);
            this.detailsContainer = this.findViewById(R.id.menuProfileClickable);

            FrameLayout fragmentContainer = this.findViewById(R.id.modal_fragment_container);
            this.dimOverlay = this.findViewById(R.id.integrated_films_menu_container);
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
                    // The number passed to each listener selects its action; all values used in
                    // this method are distinct and must stay so.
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
                    // The list size does not depend on its item contents, which lets RecyclerView
                    // skip full relayouts on item changes.
                    this.filmsMenuRecycler.setHasFixedSize(true);
                    this.filmsMenuRecycler.setFocusable(true);
                }
            } else {
                // Without the menu container the footer fields are cleared so later code sees null
                // rather than views from an earlier layout.
                this.footerView = null;
                this.filmsMenuView = null;
                this.activePlaylistLabel = null;
                this.customGroupsLabel = null;
            }

            // 250 dp in pixels for the current screen; at density 2.0 this is 500 px.
            this.menuExpandedWidth = (int) android.util.TypedValue.applyDimension(
                    android.util.TypedValue.COMPLEX_UNIT_DIP, 250, this.getResources().getDisplayMetrics()
            );
        }

        // Runs whatever the result of the detail-panel check, so the film list is always set up;
        // when the check passed this is the second call.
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

            // Reordering needs all three containers; if any is missing the layout order is left
            // untouched.
            if (menuChainesContainer != null && menuFilmsContainer != null && menuSeriesContainer != null) {
                // Check if reordering is needed
                int chainesIndex = menuContainer.indexOfChild(menuChainesContainer);
                int filmsIndex = menuContainer.indexOfChild(menuFilmsContainer);
                int seriesIndex = menuContainer.indexOfChild(menuSeriesContainer);

                // Only reorder if the order is incorrect
                if (chainesIndex < 0 || filmsIndex < 0 || seriesIndex < 0 ||
                        chainesIndex >= filmsIndex || filmsIndex >= seriesIndex) {

                    // Remove all three from their current positions
                    View[] menuItems = {menuChainesContainer, menuFilmsContainer, menuSeriesContainer};
                    // Each item is removed from whatever parent it has, which may be a nested
                    // group, because addView rejects a view that still has a parent.
                    for (View item : menuItems) {
                        android.view.ViewParent parent = item.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(item);
                        }
                    }

                    // Find the position to insert (after profile container)
                    View profileContainer = menuContainer.findViewById(R.id.menuProfileClickable);
                    // Defaults to the top when the profile entry is missing or not a direct child
                    // of the menu.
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
        View[] menuStrokes = {null, filmsIndicator, seriesIndicator, chainesIndicator, this.favorisIndicator, this.historyIndicator, searchIndicator, settingsIndicator};

        // Initialize animation values
        this.expandedWidth = (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 160, this.getResources().getDisplayMetrics()
        );
        this.collapsedMenuWidth = (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 56, this.getResources().getDisplayMetrics()
        );
        // Width gained when the menu expands: 160 dp minus 56 dp, i.e. 104 dp; at density 1.5 that
        // is 240 - 84 = 156 px.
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
            // Candidates are listed nearest first, so when an entry is missing focus moves to the
            // next one along the chain; keep that order when adding entries.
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
            // -1 is the same value as View.NO_ID, so with no Settings entry no explicit down
            // target is set.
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
        // Hint and listeners are cleared; the search icon click is handled by the click listeners
        // set below instead.
        this.searchView.setQueryHint(null);
        this.searchView.setOnQueryTextListener(null);
        this.searchView.setOnSuggestionListener(null);

        this.searchView.setOnSearchClickListener(new FilmsActionClickListener(this, 12));

        ImageView filterContainer = this.searchView.findViewById(R.id.search_button);
        if (filterContainer != null) {
            // Allow focus and set up listeners
            filterContainer.setFocusable(true);
            filterContainer.setFocusableInTouchMode(true);
            filterContainer.setImageTintList(ContextServices.getColorStateList(this, R.color.icon_selector));
            filterContainer.setOnClickListener(new FilmsActionClickListener(this, 13));
            filterContainer.setOnFocusChangeListener(new FocusChangeHandler(this, filterContainer, 4));
            // Key index 4 here; the sort button uses 3 and the footer actions 0 and 1.
            filterContainer.setOnKeyListener(new FilmsKeyListener(this,4));
        }

        this.searchView.setOnClickListener(new FilmsActionClickListener(this, 14));

        // Setup sort button
        ImageButton sortButton = this.findViewById(R.id.btnSort);
        sortButton.setOnKeyListener(new FilmsKeyListener(this, 3));

        sortButton.setOnClickListener(new FilmsActionClickListener(this, 11));

        // isMenuFocused is true only for the duration of showStaticMenu, then reset, while
        // isMenuVisible stays true.
        if (isAnimating) {
            this.isMenuFocused = true;
            this.showStaticMenu();
            this.isMenuFocused = false;
            this.isMenuVisible = true;
        }

        logFocusState("onCreate:afterSetup");

        // RESTORE PREVIOUS CONTENT TYPE (MOVIES/SERIES/TV) when re-entering the screen
        String initialType = null;
        // The intent extra takes priority over the value stored from a previous visit.
        if (startIntent != null && startIntent.hasExtra("initialContentType")) {
            initialType = startIntent.getStringExtra("initialContentType");
        }
        if (initialType == null) {
            // This preference file is separate from "IPTVPrefs" used above for last_screen.
            SharedPreferences wave = this.getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            initialType = this.getStringPreference(wave, "lastContentType");
        }
        // hasContentType is set only when a type was found; otherwise contentType keeps its
        // current value.
        if (initialType != null) {
            this.contentType = initialType;
            this.hasContentType = true;
        }

        // Runs after contentType is restored so the initial focus and filter state match the
        // restored type.
        this.focusContent();
        this.setFilterVisible(false);


        // 1. GESTION DES DONNÉES DE L'INTENT
        Intent intent = this.getIntent();
        Bundle preloadedData = intent.getBundleExtra("preloadedData");

// 2. MISES À JOUR DE LA DATABASE (LiveData Observation)

        FavoritesManager.getInstance3(this).favoriteChannels.e(this, new FilmsObserver(this, 0));
        FavoritesManager.getInstance3(this).favoriteFilms.e(this, new FilmsObserver(this, 1));

// Observe progression states
        ((androidx.lifecycle.d0) EpisodeProgressInserter.getInstance().primaryProgress).e(this, new FilmsObserver(this,3));
        ((androidx.lifecycle.d0) EpisodeProgressInserter.getInstance().secondaryProgress).e(this, new FilmsObserver(this,4));

// 3. INITIALISATION DES UI ET MONITORING
        this.updateClearButton();

        // Observe playlist changes
        connectivityMonitor.playlistIdLiveData.e(this, new FilmsObserver(this, 6));

// 4. BROADCAST RECEIVERS
        BroadcastRegistrar.getInstance(this).register(
                groupVisibilityReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED")
        );

// Register content watched receiver to update progress immediately
        BroadcastRegistrar.getInstance(this).register(
                contentWatchedReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED")
        );

        // Register dedicated receiver for group NAME renames (separate from main ACTION_GROUPS_UPDATED)
        if (groupNameReceiver == null) {
            groupNameReceiver = new FilmsActivityReceiver(this, 3);
        }
        BroadcastRegistrar.getInstance(this).register(
                groupNameReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED")
        );

        // Register receiver for group ORDER changes
        groupOrderReceiver = new FilmsActivityReceiver(this, 4);
        IntentFilter orderFilter = new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
        registerReceiver(groupOrderReceiver, orderFilter, Context.RECEIVER_NOT_EXPORTED);

        // Observe group updates
        BroadcastRegistrar.getInstance(this).register(contentWatchReceiver, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));

        // Drawer listener
        if (drawerLayout != null) {
            drawerLayout.a(new ViewDrawerListener(this, 1));
        }


// 5. CALLBACKS DE CONNECTIVITÉ
        if (connectivityMonitor != null) {
            connectivityMonitor.userIdLiveData.e(this, new FilmsObserver(this, 5));
        }
        connectivityMonitor.playlistIdLiveData.e(this, new FilmsObserver(this, 2));


// 6. LOGIQUE DE MISE À JOUR DES MÉDIAS
        try {
            // If creating the view model or posting the task throws, updateViewModel stays null
            // and the update check below is skipped.
            updateViewModel = (UpdateViewModel) new EpgRepository((f1_2) this).getViewModel(UpdateViewModel.class);

            Handler onyxHandler = new Handler(android.os.Looper.getMainLooper());
            onyxHandler.post(new HandlerTask(this, onyxHandler, 7));
        } catch (Exception e) {
            updateViewModel = null;
        }

// Refresh thumbnails when a newer completed update is available
        if (updateViewModel != null) {
            // The current value is read once here, not observed, so only an update already present
            // when the screen opens is handled in this step.
            final UpdateState lastHb = (UpdateState) ((MutableUpdateState) updateViewModel.state.flow).getValue();
            // All three must hold: not yet handled, finished, and newer than the last version
            // seen. lastUpdateVersion starts at 0 in a new instance, so any positive version
            // counts.
            if (lastHb != null && !lastHb.handled && 
                lastHb.msg == UpdateStatus.COMPLETED && 
                lastHb.version > lastUpdateVersion) {
                
                // The version is stored after the fetch starts; e.g. a version of 5 against 3
                // fetches and stores 5, and a second check against the same 5 does nothing.
                fetchMediaData();
                lastUpdateVersion = lastHb.version;
            }
        }

    }
}
