/*
 * Runs a global search screen over films, series, channels and programs: onCreate binds the search
 * field, a results grid, a horizontal strip of recent keywords and the filter and mode buttons,
 * and attaches listener objects that call back into this activity. performSearch checks the query
 * and the active playlist, resets the results adapter and runs an ActivityTask on a five-thread
 * executor, while resultsLiveData, the recent keywords and three favorites lists are observed
 * through GlobalSearchObserver. Back presses move focus step by step (keyboard, results, keywords)
 * before leaving, and a held back key opens an exit dialog. onDestroy cancels the Rx subscription,
 * stops the executor, clears pending handler work and resets a shared preference flag unless an
 * update is running.
 */
package com.albevo.wave_iptv;


import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.leanback.app.ListScrollListener;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.ActivityTask;
import app.epg.ChannelKeyListener;
import app.epg.DismissClickListener;
import app.epg.FavoritesManager;
import app.epg.FocusChangeListener2;
import app.epg.GlobalLayoutHandler;
import app.epg.EpgLoader;
import app.epg.GlobalSearchClickHandler;
import app.epg.GlobalSearchKeyListener;
import app.epg.GlobalSearchObserver;
import app.epg.GlobalSearchSpanLookup;
import app.epg.SearchResultAction;
import app.epg.NonScrollingGridLayoutManager;
import app.epg.SearchCallable;
import app.epg.SearchClickListener;
import app.epg.SearchFilterClickListener;
import app.epg.SwitchRunnable;
import app.epg.TaskRunnable;
import app.epg.ViewUpdateConsumer;

import app.adapters.SearchKeywordAdapter;

import app.callbacks.ActivityCallback;

import app.session.SessionManager2;

import app.util.ClickHandler2;
import app.util.PrefsProvider;
import app.util.SearchOptimizer;
import app.util.TaggedHolder;

import io.reactivex.rxjava3.core.Single;

import com.google.android.material.datepicker.SearchGridSpacing;
import com.haxapps.waveiptv.R;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Every view field below is null until onCreate binds it, so the other methods may only run after
 * onCreate.
 */
public class GlobalSearchActivity extends BaseActivity {

  /**
   * Holds the subscription from onCreate's first load; onDestroy clears it so its callbacks do not
   * run once the activity is gone.
   */
  public final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Set in onCreate; its recentKeywords LiveData feeds the keyword strip.
   */
  public PrefsProvider repository;
  /** Read by callbacks that only need this class initialised (as FilmDetailsActivity.DEFAULT_INDEX). */
  public static final int DEFAULT_INDEX = 0;
  public static final int FILTER_MOVIES = 0;
  public SearchView searchView;
  public RecyclerView resultsRecyclerView;
  public RecyclerView keywordsRecyclerView;
  /**
   * performSearch resets its page, items, loadedKeys, loadingKeys and resultCache before each new
   * query.
   */
  public EpgLoader resultsAdapter;
  public SearchKeywordAdapter keywordsAdapter;
  public LinearLayout loadingContainer;
  public LinearLayout emptyStateContainer;
  public TextView emptyMessageView;
  public Button filterAllButton;
  public Button filterMoviesButton;
  public Button filterSeriesButton;
  public Button filterEpgButton;
  public Button filterProgramsButton;
  public Button searchModeButton;
  /**
   * The filter button matching the stored preference; a back press while focus is in the results
   * moves focus here.
   */
  public Button defaultFilterButton;
  /**
   * Read from preference key default_search_filter and handed to ActivityTask as the filter type.
   * An unknown stored value selects the All button, but the string itself is kept and passed on
   * unchanged.
   */
  public String defaultFilter = "all";
  public String lastQuery = "";
  /**
   * onCreate overwrites this with "title" before any search; getSortMode and updateModeLabel read
   * "title", "description" and "all".
   */
  public String searchMode = "all";
  public Button selectedModeButton;
  /**
   * performSearch sets this to false at the start of every search.
   */
  public boolean resultsPending = false;  
/**
 * When true and the search field has focus, a back press only hides the keyboard.
 */
public boolean keyboardVisible = false; 
/**
 * performSearch sets this to true and drops every call while it stays true; nothing in
 * performSearch sets it back, so a later search runs only once it is reset to false.
 */
public boolean searchInProgress = false; 
public String pendingQuery = ""; 
/**
 * The no-argument Handler binds to the looper of the thread building the activity; onDestroy
 * removes all of its callbacks and messages.
 */
public final Handler mainHandler = new Handler();

public final Handler uiHandler = new Handler(Looper.getMainLooper());   
/**
 * The same instance is added to the decor view's tree observer in onCreate and removed in
 * onDestroy; removal works only with that same object.
 */
public final GlobalLayoutHandler layoutListener = new GlobalLayoutHandler(this, 1);
/**
 * Built over the database in onCreate; onDestroy clears its lock and the callbacks queued on its
 * handler.
 */
public SearchOptimizer suggestionsManager;
public AppDatabase database;
public Animation slideInAnimation;
public Animation slideOutAnimation;
/**
 * Runs the search tasks; after shutdown in onDestroy, CompletableFuture.runAsync on it is rejected
 * with a RejectedExecutionException.
 */
public final ExecutorService executor = Executors.newFixedThreadPool(5);
/** The debounced search waiting on mainHandler (typing) or the queued one; cancelled on submit and in onDestroy. */
public Runnable pendingRunnable;
/**
 * Raw-typed; onCreate observes it with GlobalSearchObserver kind 5 always and kind 1 only when a
 * playlist is active.
 */
public final MutableLiveData resultsLiveData =
  new MutableLiveData();
public SwitchRunnable switchRunnable;
/**
 * Depth-first search in child order that returns the first EditText found, or null when the tree
 * holds none; used to reach the text field inside the SearchView.
 */
public static EditText findEditText(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            } else if (child instanceof ViewGroup) {
                EditText editText = findEditText((ViewGroup) child); // Recursive call for nested layouts
                if (editText != null) return editText;
            }
        }
        return null;
    }

    @Override
    public final void finish() {
        super.finish();
        // Applied after super.finish so that closing this screen uses a fade in both directions.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void onBackPressed() {
        // editText can be null, so the first case below also accepts focus on the SearchView
        // itself.
        EditText editText = findEditText(searchView);
        // the focused view may sit anywhere below the results list
        boolean focusInResults = resultsRecyclerView.hasFocus() || resultsRecyclerView.findFocus() != null;
        if (!focusInResults) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ViewParent parent = currentFocus.getParent();
                // The walk ends either on the results list or above the root (null), so a non-null
                // parent means the focused view lies inside the list.
                while (parent != null && parent != resultsRecyclerView) {
                    parent = parent.getParent();
                }
                focusInResults = parent != null;
            }
        }
        // The keyboard check comes first: with the keyboard open over the search field, back only
        // hides it and keeps focus, and a later press falls through to the next cases.
        if (((editText != null && editText.hasFocus()) || searchView.hasFocus()) && keyboardVisible) {
            Log.d("GlobalSearchActivity", "onBackPressed: Clavier visible et recherche focusée -> hideKeyboard() uniquement.");
            hideKeyboard();
        } else if (focusInResults && defaultFilterButton != null) {
            Log.d("GlobalSearchActivity", "onBackPressed: Focus sur RecyclerView -> déplacement vers filtres");
            defaultFilterButton.requestFocus();
        } else if (keywordsRecyclerView.hasFocus() || keywordsRecyclerView.findFocus() != null) {
            Log.d("GlobalSearchActivity", "onBackPressed: Focus sur Keywords -> déplacement vers SearchView");
            searchView.requestFocus();
        } else {
            Log.d("GlobalSearchActivity", "onBackPressed: Aucune condition spécifique -> super.onBackPressed()");
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_global_search);

        // Initialisation des dépendances
        repository = PrefsProvider.getInstance(this);
        database = AppDatabase.getInstance(this);
        // Needs database, so the order of these two assignments matters.
        suggestionsManager = new SearchOptimizer(database);
        suggestionsManager.listener = new ActivityCallback(this, 12);

        // Charger les animations pour la liste des mots-clés
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_keyword);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_keyword);

        // Liaison des vues existantes
        searchView = findViewById(R.id.globalSearchView);
        resultsRecyclerView = findViewById(R.id.rvSearchResults);
        keywordsRecyclerView = findViewById(R.id.rvRecentKeywords);
        loadingContainer = findViewById(R.id.loadingContainer);
        emptyStateContainer = findViewById(R.id.emptyStateContainer);
        emptyMessageView = findViewById(R.id.tvEmptyMessage);
        filterAllButton = findViewById(R.id.filterAll);
        filterMoviesButton = findViewById(R.id.filterMovies);
        filterSeriesButton = findViewById(R.id.filterSeries);
        filterEpgButton = findViewById(R.id.filterEPG);
        filterProgramsButton = findViewById(R.id.filterPrograms);
        searchModeButton = findViewById(R.id.searchModeButton);

        // Écouteur pour l'icône de recherche
        View inputContainer = findViewById(R.id.searchInputContainer);
        View trigger = findViewById(R.id.searchTrigger);
        // The input row starts hidden only when both views exist; otherwise it stays as laid out.
        if (inputContainer != null && trigger != null) {
            inputContainer.setVisibility(View.GONE);
            trigger.setOnClickListener(new SearchClickListener(this, 0));
        }

        // Expanding the SearchView keeps its text field shown instead of only the search icon.
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.ui_rechercher_des_films_series_chaines_tv));
        // The close button is looked up by the AppCompat library's id. The null check below skips the
        // restyling when no view carries that id.
        int closeButtonId = androidx.appcompat.R.id.search_close_btn;
        ImageView closeButton = searchView.findViewById(closeButtonId);
        if (closeButton != null) {
            closeButton.setImageResource(R.drawable.ic_clear);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            int marginRight = getResources().getDimensionPixelSize(R.dimen.search_icon_margin);
            params.rightMargin = marginRight;
            closeButton.setLayoutParams(params);
        }
        // When the inner EditText is found it is styled and receives the click and key listeners;
        // otherwise the click listener goes on the SearchView.
        EditText editText = findEditText(searchView);
        if (editText != null) {
            editText.setTextColor(getResources().getColor(R.color.white));
            editText.setHintTextColor(getResources().getColor(R.color.search_hint_color));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            editText.setImeHintLocales(new LocaleList(Locale.getDefault()));
            editText.setOnClickListener(new SearchClickListener(this, 1));
            editText.setOnKeyListener( new GlobalSearchKeyListener( this, 1 ) );
            
        } else {
            searchView.setOnClickListener(new SearchClickListener(this, 2));
        }

        searchView.setOnQueryTextListener( new TaggedHolder( this, 13 ) );

        // editText is passed as found and may be null.
        searchView.setOnKeyListener(new ChannelKeyListener( this, editText, 5 ) );

        // Starts with three spans; updateGridColumns later replaces the count from the screen
        // width.
        NonScrollingGridLayoutManager gridLayoutManager = new NonScrollingGridLayoutManager(3);
        resultsRecyclerView.setLayoutManager(gridLayoutManager);
        resultsRecyclerView.setHasFixedSize(true);
        // The lookup gets the layout manager so it can work from its current span count.
        gridLayoutManager.setSpanSizeLookup(new GlobalSearchSpanLookup( this, gridLayoutManager ));
        resultsRecyclerView.addItemDecoration( new SearchGridSpacing() );

        resultsAdapter = new EpgLoader(this);

        resultsAdapter.setOnItemClickListener( new com.google.firebase.remoteconfig.StatelessCallback( 6 ) );
        resultsAdapter.setOnItemLongClickListener( new GlobalSearchClickHandler( this ) );
// This observer is attached whether or not a playlist is active.
resultsLiveData.observe(GlobalSearchActivity.this, new GlobalSearchObserver(this, 5));
resultsAdapter.setOnLoadMoreListener( new GlobalSearchClickHandler( this ) );

        resultsRecyclerView.setAdapter(resultsAdapter);
        // Keeps up to 20 off-screen item views bound so short scrolls back do not rebind them.
        resultsRecyclerView.setItemViewCacheSize(20);
        resultsRecyclerView.setDrawingCacheEnabled(true);
        resultsRecyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        resultsRecyclerView.addOnScrollListener( new ListScrollListener( this, 5 ) );
         resultsRecyclerView.setOnKeyListener(new GlobalSearchKeyListener( this, 0 ));
        // Initialisation des boutons de filtre et de mode
        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        // Example: a stored "series" makes filterSeriesButton the default; a stored value outside
        // the five cases falls back to filterAllButton.
        defaultFilter = prefs.getString("default_search_filter", "all");
        Button preferredFilterButton = null;
        switch (defaultFilter) {
            case "all":      preferredFilterButton = filterAllButton; break;
            case "movies":   preferredFilterButton = filterMoviesButton; break;
            case "series":   preferredFilterButton = filterSeriesButton; break;
            case "channels": preferredFilterButton = filterEpgButton; break;
            case "programs": preferredFilterButton = filterProgramsButton; break;
            default:         preferredFilterButton = filterAllButton;
        }
        // Falls back to the All button when the chosen button was not found in the layout.
        defaultFilterButton = (preferredFilterButton != null) ? preferredFilterButton : filterAllButton;

        // The index given to each SearchFilterClickListener below (0 to 4) follows this list's
        // order.
        List<Button> modeButtons = Arrays.asList(filterAllButton, filterMoviesButton, filterSeriesButton, filterEpgButton, filterProgramsButton);
        ViewUpdateConsumer updateSelectedFilter = new ViewUpdateConsumer(this, modeButtons, 2);

        filterAllButton.setOnClickListener( new SearchFilterClickListener( this, updateSelectedFilter, 0 ) );
        filterMoviesButton.setOnClickListener( new SearchFilterClickListener( this, updateSelectedFilter, 1 ) );
        filterSeriesButton.setOnClickListener( new SearchFilterClickListener( this, updateSelectedFilter, 2 ) );
        filterEpgButton.setOnClickListener( new SearchFilterClickListener( this, updateSelectedFilter, 3 ) );
        filterProgramsButton.setOnClickListener( new SearchFilterClickListener( this, updateSelectedFilter, 4 ) );

        for (Button button : modeButtons) {
            button.setOnFocusChangeListener( new FocusChangeListener2( 5 ) );
        
            button.setOnKeyListener( new GlobalSearchKeyListener( this, 2 ) );
        }
        // The same consumer the five click listeners hold is handed the default button once here,
        // before any click.
        updateSelectedFilter.accept(defaultFilterButton);

        selectedModeButton = searchModeButton;
        // Set here so that updateSelected, through updateModeLabel, shows the title label first.
        searchMode = "title";
        List<Button> filterButtons = Arrays.asList(searchModeButton);
        searchModeButton.setOnClickListener( new SearchClickListener( this, 3 ) );
        for (Button button : filterButtons) {
            button.setOnFocusChangeListener( new FocusChangeListener2( 5 ) );
            button.setOnKeyListener( new GlobalSearchKeyListener( this, 3 ) );
            
        }
        // Only one mode button exists, so it is both the selected button and the whole list.
        updateSelected(searchModeButton, filterButtons);

        View searchTrigger = findViewById(R.id.searchTrigger);
        if (searchTrigger != null) {
            // Focus starts on the search trigger when the layout has one.
            searchTrigger.requestFocus();
        }

        LinearLayoutManager keywordLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        keywordsRecyclerView.setLayoutManager(keywordLayoutManager);
        keywordsAdapter = new SearchKeywordAdapter();
        // The adapter's fields are filled directly: an empty keyword list, the clear button shown
        // and a reference back to this activity.
        keywordsAdapter.keywords = new ArrayList<>();
        keywordsAdapter.showClearButton = true;
        keywordsAdapter.activity = this;
        keywordsAdapter.setOnKeywordClickListener( new GlobalSearchClickHandler( this ) );
        keywordsAdapter.setOnClearAllClickListener( new GlobalSearchClickHandler( this ) );


        keywordsRecyclerView.setAdapter(keywordsAdapter);

        ((MutableLiveData) repository.recentKeywords).observe(this, new GlobalSearchObserver(this, 0));


        // -1 means no active playlist; then neither the first load nor the second results observer
        // is set up.
        long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
        if (playlistId != -1L) {
            SearchCallable loader = new SearchCallable(this, playlistId, 0);
            // The search data loads on the I/O scheduler; the results arrive on the main thread.
            Disposable observer = Single.fromCallable(loader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new com.google.firebase.remoteconfig.StatelessCallback( 4 ),
                            new com.google.firebase.remoteconfig.StatelessCallback( 5 ));
            // Added so that onDestroy can cancel the load if the activity closes before it
            // finishes.
            disposables.add(observer);
        resultsLiveData.observe(GlobalSearchActivity.this, new GlobalSearchObserver(this, 1));

        }

        View initialTrigger = findViewById(R.id.searchTrigger);
        if (initialTrigger != null) {
            // Posting on the trigger runs the task after the view is attached and laid out;
            // without a trigger the input row is shown at once.
            initialTrigger.post( new TaskRunnable( this, initialTrigger, 24 ) );
        } else {
            showSearchInput();
        }

        // Paired with the removal in onDestroy, which uses the same layoutListener field.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Favorite channels, films and series each get their own observer kind (2, 3 and 4), tied
        // to this activity's lifecycle.
        FavoritesManager.getInstance3(this).favoriteChannels.observe(this, new GlobalSearchObserver(this, 2));
        FavoritesManager.getInstance3(this).favoriteFilms.observe(this, new GlobalSearchObserver(this, 3));
        FavoritesManager.getInstance3(this).favoriteSeries.observe(this, new GlobalSearchObserver(this, 4));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // clear disposes the current subscription while leaving the container usable, unlike
        // dispose.
        disposables.clear();
        // shutdown lets running search tasks finish but accepts no new ones.
        executor.shutdown();
        if (suggestionsManager != null) {
            suggestionsManager.lock.clear();
            suggestionsManager.mainHandler.removeCallbacksAndMessages(null);
        }
        // The pending search is removed on its own before the whole handler queue is cleared.
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        // While is_updating is true the db_in_use_by_ui flag is left as it is; otherwise it is set
        // back to false.
        if (!prefs.getBoolean("is_updating", false)) {
            prefs.edit().putBoolean("db_in_use_by_ui", false).apply();
        } else {
            Log.d("GlobalSearchActivity", "Mise à jour en cours - conservation de la base de données");
        }
        database = null;
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    
@Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of one or more means the back key is being held; every such repeat event
        // takes this branch and builds a dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 1) {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_exit_app, null);

            TextView title = dialogView.findViewById(R.id.tvExitTitle);
            TextView message = dialogView.findViewById(R.id.tvExitMessage);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

            // Construction du dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();

            if (btnCancel != null) {
                // Cancel only dismisses the dialog it is given.
                btnCancel.setOnClickListener(new DismissClickListener(dialog, 4));
            }

            if (btnConfirm != null) {
                btnConfirm.setOnClickListener( new ClickHandler2( this, dialog, 16 ) );
            }

            dialog.show();
            // Focus is requested after show, once the dialog's buttons are attached to a window.
            if (btnConfirm != null) {
                btnConfirm.requestFocus();
            }

            // Returning true consumes this repeat event so it does not reach the default key
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public final void updateGridColumns() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        View rootView = findViewById(R.id.globalSearchView).getRootView();
        int rootHeight = rootView.getHeight();
        int suggestionsHeight = keywordsRecyclerView.getVisibility() == View.VISIBLE ? keywordsRecyclerView.getHeight() : 0;
        View pinnedView = findViewById(R.id.filterContainer);
        int pinnedHeight = pinnedView != null ? pinnedView.getHeight() : 0;

        // Nombre de colonnes minimum = 2
        int gridColumns = Math.max(2, screenWidth / getResources().getDimensionPixelSize(R.dimen.search_card_width));
        GridLayoutManager layoutManager = (GridLayoutManager) resultsRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanCount(gridColumns);
        }
        // Rebinds every item so the cards lay out under the new span count.
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Maps searchMode to a number: title 0, description 1, all 2, and any other value 0 like
     * title.
     */
    public final int getSortMode() {
        switch (searchMode) {
            case "title": return 0;
            case "description": return 1;
            case "all": return 2;
            default: return 0;
        }
    }

    /**
     * Either id equal to -1 counts as no session: a short toast is shown and false returned.
     */
    public final boolean ensureSession() {
        SessionManager2 sessionManager = SessionManager2.getInstance(this);
        long userId = sessionManager.getActiveUserId();
        long playlistId = sessionManager.getActivePlaylistId();
        if (userId == -1L || playlistId == -1L) {
            Toast.makeText(this, getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The keyboard is hidden through the focused view's window token; with no focused view nothing
     * happens.
     */
    public final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The search trigger reveals the input row (showSearchInput). */
    public final void onActionButtonClick() {
        showSearchInput();
    }

    /** A click on the search field raises the keyboard (showKeyboard). */
    public final void activateSearchView() {
        showKeyboard();
    }

     /**
      * The early returns keep repeated calls from restarting the fade: the row fades from alpha 0
      * to 1 over 150 ms, then SearchResultAction kind 0 runs.
      */
     public final void showSearchInput() {
        View inputContainer = findViewById(R.id.searchInputContainer);
        if (inputContainer == null) return;
        if (inputContainer.getVisibility() == View.VISIBLE) return;

        inputContainer.setVisibility(View.VISIBLE);
        inputContainer.setAlpha(0f);
        inputContainer.animate()
            .alpha(1f)
            .setDuration(150)
            .withEndAction(new SearchResultAction(this, 0))
            .start();
    }

    public final void performSearch(String q) {
        // Queries shorter than three characters are dropped: "ab" returns here, "abc" goes on. A
        // null query throws on isEmpty.
        if (q.isEmpty() || q.length() < 3 || searchInProgress) {
            Log.d("GlobalSearchActivity", "Nouvelle recherche annulée (query: '" + q + "', inProgress: " + searchInProgress + ")");
            return;
        }
        long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
        if (playlistId == -1L) {
            showToast(getString(R.string.text_veuillez_selectionner_une_playlist_active));
            return;
        }
        lastQuery = q;
        pendingQuery = q;
        searchInProgress = true;
        // The adapter is emptied before the task starts so results of the previous query are not
        // shown under the new one.
        resultsPending = false;

       resultsAdapter.page = 0;
        resultsAdapter.resetForQuery(q);
        resultsAdapter.setLoadingMore( true);
        // Réinitialiser les résultats
        resultsAdapter.items.clear();
        resultsAdapter.loadedKeys.clear();
        resultsAdapter.loadingKeys.clear();
        resultsAdapter.resultCache.clear();
        resultsAdapter.notifyDataSetChanged();
        // setLoading(true) already hides the results and the empty state; the two lines after it
        // hide them again.
        setLoading(true);
        resultsRecyclerView.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);

        String filterType = defaultFilter;
        String mode = searchMode;
        // The task receives the filter and mode as they stand at this call, so later button
        // changes do not affect this search.
        CompletableFuture.runAsync( new ActivityTask( this, playlistId, q, filterType, mode ), executor );
    }

    /** The adapter position of the result row holding focus, or -1 when none does. */
    public final int getLastFocusedPosition() {
        View focused = resultsRecyclerView != null ? resultsRecyclerView.getFocusedChild() : null;
        // getFocusedChild returns the direct child that holds focus, so a view focused deep inside
        // a card still maps to that card's position.
        return focused != null ? resultsRecyclerView.getChildAdapterPosition(focused) : -1;
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public final void showKeyboard() {
        // Falls back to the SearchView itself when no inner EditText is found.
        View target = findEditText(searchView) != null ? findEditText(searchView) : searchView;
        Log.d("GlobalSearchActivity", "showKeyboard appelé, target=" + (target instanceof EditText ? "EditText" : "SearchView"));

        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            boolean result = imm.showSoftInput(target, 0);

            if (!result) {
                // When showSoftInput reports the keyboard was not shown, toggleSoftInput is tried
                // instead.
                imm.toggleSoftInput(0, 0);
            }
        }
    }

    /**
     * Passing false only hides the loading row; the results or empty state must be made visible by
     * the caller.
     */
    public final void setLoading(boolean loading) {
        loadingContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            resultsRecyclerView.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        }
    }

    public final void updateModeLabel() {
        String label;
        switch (searchMode) {
            case "title": label = getString(R.string.ui_titre); break;
            case "description": label = getString(R.string.ui_description); break;
            case "all": label = getString(R.string.ui_titre_desc); break;
            default: label = getString(R.string.ui_titre);
        }
        if (searchModeButton != null) {
            // The content description reads the mode prefix, a colon and the same label shown on
            // the button.
            searchModeButton.setContentDescription(getString(R.string.ui_mode_de_recherche) + ": " + label);
            searchModeButton.setText(label);
        }
    }

    /**
     * Marks exactly the given button as selected and activated and clears the others in the list,
     * then refreshes the mode label.
     */
    private void updateSelected(Button selected, List<Button> buttons) {
        for (Button b : buttons) {
            boolean isSelected = (b == selected);
            b.setSelected(isSelected);
            b.setActivated(isSelected);
        }
        this.selectedModeButton = selected;
        updateModeLabel();
    }

    
}
