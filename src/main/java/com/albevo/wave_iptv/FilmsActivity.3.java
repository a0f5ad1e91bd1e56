package com.albevo.wave_iptv;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.leanback.widget.k2_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.imageview.ShapeableImageView;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import app.epg.FilmsSelectionHandler;
import app.epg.GroupedSectionAdapter;
import app.epg.ResetFocusCallback;
import app.epg.FilmEntityRunnable;
import app.epg.IndexListener;
import app.epg.StickyHeaderDecoration;
import app.epg.GroupLockAction;
import app.epg.FilmActionTask;
import app.epg.FocusCallback;
import app.epg.MarkerInterface;
import app.epg.GroupAdapter;
import app.epg.FilmsAdapter;
import app.epg.FilmsListResetTask;
import app.epg.FilmsResetTask;
import app.epg.LoadContentTask;
import app.epg.ContentTask;
import app.epg.FilmsUiTask;
import app.epg.GroupRefreshTask;
import app.epg.DelayedFocusTask;
import app.epg.FavoriteToggleTask;
import app.epg.SerieOpenRunnable;
import app.epg.GroupPinRunnable;
import app.epg.GroupsAdapter;
import app.epg.SerieActionTask;
import app.epg.TypedDelegate;
import app.epg.DetailsConsumer;
import app.epg.FavoriteRemover;
import app.epg.PagingState;

import app.adapters.FilmHistoryAdapter;

import api.IdApiClient;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.session.FilmDaoImpl;
import app.session.SessionManager2;

import app.media.ContentType;

import app.popups.PopupListComponent;

import app.util.MappingFunction;

public class FilmsActivity extends BaseActivity
        implements View.OnFocusChangeListener,
                   FocusCallback,
                   MarkerInterface,
                   IndexListener {
    public String lastTitle;
    public ValueAnimator detailAnimator;
    public DrawerLayout drawerLayout;
    public RecyclerView contentRecycler;
    public String contentType; // "series" ou "films"
    public String currentCacheKey;
    public IdApiClient pageLoader;
    public ImageButton customTabButton;
    public ExecutorService executor;
    public View viewModeContainer;
    public Handler mainHandler;
    public ImageButton viewModeButton;
    public AppDatabase locationRepo;
    public GroupedSectionAdapter groupController;
    public k2_2 rowPresenter;
    public PopupWindow groupPickerPopup;
    public PagingState currentGroup;
    public h_2 scrollListener;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public SessionManager2 connectivityMonitor;
    public FilmsAdapter filmsAdapter;
    public boolean isLoading2;
    public ShapeableImageView avatarView;
    public RecyclerView recyclerView;
    public String currentCategory;
    public LinearLayout detailsContainer;
    public String currentGroupOriginalName;
    public TextView categoryPositionText;
    public TextView[] animatedViews;
    public int expandedWidth;
    public int currentSelectedGroupIndex;
    public float focusScale;
    public TextView emptyMessage;
    public h_2 groupsFragment;
    public View dimOverlay;
    public GridLayoutManager gridLayoutManager;
    public RecyclerView filmsMenuRecycler;
    public TextView ratingLabel;
    public TextView favoriteLabel;
    public View contentView;
    public RatingBar ratingBar;
    public AnimatorSet focusAnimatorSet;
    public TextView customGroupsLabel;
    public WeakReference targetRef;
    public GroupsAdapter integratedMenuAdapter;
    public String currentQuery;
    public boolean isFilterActive;
    public final Handler uiHandler;
    public long currentGroupId;
    public boolean isLoading; // mode groupé actif
    public boolean watchedBadgeEnabled;
    public final ArrayList groups;
    public boolean groupsLoaded;
    public long lastRequestTime;
    public final Set<String> inFlightKeys;
    public final AtomicLong requestCounter;
    public final TypedDelegate filmsCallback;
    public int lastFocusIndex;
    public boolean isSearching; // padding d'origine sauvegardé
    public final ArrayList allMediaItems;
    public boolean isMenuOpen;
    public boolean isFocusPending;
    public int itemsPerRow;
    public int currentPosition2;
    public boolean isCustomSearchMode;
    public boolean isFavoritesGroup;
    public final ContentType contentTypes;
    public final ConcurrentHashMap mediaCountCache;
    public boolean hasSavedScroll;
    public boolean hasContentType;
    public boolean isDetailsShown;
    public boolean groupLocked;
    public boolean isLongPressMode;
    public boolean detailsPending;
    public String highlightedTitle;
    public final AtomicLong lastAnimationTime;
    public volatile boolean animationRunning;
    public boolean isMenuVisible;
    public View viewBottom;

    /**
     * Affiche les détails d'un film ou d'une série ; les charge depuis l'API
     * lorsque des informations manquent.
     */
    public final void loadMediaDetails(int position, Object item) {
        // Only FilmEntity and SerieEntity items are handled. Any other item, including null, falls
        // through and nothing happens.
        boolean isFilm = item instanceof FilmEntity;
        // One set of in-flight keys is shared by film and series requests. The "film_" and
        // "serie_" prefixes keep equal ids apart, so id 42 gives "film_42" and "serie_42".
        Set<String> keys = inFlightKeys;
        if (isFilm) {
            FilmEntity film = (FilmEntity) item;
            String title = getMediaTitle(film);
            // A film counts as complete only when every listed text field is non-empty and
            // durationSecs is above zero. Only then is it shown without a network call. A film
            // with all text present but durationSecs of 0 is still fetched.
            if (film != null
                    && film.plot != null && !film.plot.isEmpty()
                    && film.cast != null && !film.cast.isEmpty()
                    && film.director != null && !film.director.isEmpty()
                    && film.genre != null && !film.genre.isEmpty()
                    && film.releaseDate != null && !film.releaseDate.isEmpty()
                    && film.duration != null && !film.duration.isEmpty() && film.durationSecs > 0
                    && film.country != null && !film.country.isEmpty()
                    && film.backdropPath != null && !film.backdropPath.isEmpty()) {
                runOnUiThread(new FilmEntityRunnable(this, title, film, 0));
                return;
            }
            IdApiClient client = pageLoader;
            // With no API client, whatever the entity already holds is shown and no fetch is made.
            if (client == null) {
                runOnUiThread(new FilmEntityRunnable(this, title, film, 1));
            } else {
                // The interim UI task runs only when isHighlightedTitle accepts this title. The
                // fetch below runs either way.
                if (isHighlightedTitle(title)) {
                    runOnUiThread(new FilmActionTask(this, film, 0));
                }
                // Une seule requête en cours par élément
                String key = "film_" + film.id;
                // Set.add returns false when the key is already present, so a second call for the
                // same film starts no new request. The key goes to the whenComplete step, which
                // runs after success and after failure alike.
                if (keys.add(key)) {
                    client.fetchFilmInfo(film.id).thenAccept(new DetailsConsumer(this, film, title, position, 1))
                            .exceptionally(new MappingFunction(7))
                            .whenComplete(new FavoriteRemover(this, key, 1));
                }
            }
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            String title = getMediaTitle(serie);
            // A series needs only plot, releaseDate and cast to skip the fetch, a shorter list
            // than for films.
            if (serie != null
                    && serie.plot != null && !serie.plot.isEmpty()
                    && serie.releaseDate != null && !serie.releaseDate.isEmpty()
                    && serie.cast != null && !serie.cast.isEmpty()) {
                runOnUiThread(new SerieOpenRunnable(this, title, serie, 0));
                return;
            }
            IdApiClient client = pageLoader;
            if (client == null) {
                runOnUiThread(new SerieOpenRunnable(this, title, serie, 1));
            } else {
                // As for films, the interim task runs only for the highlighted title, and the
                // fetch does not depend on it.
                if (isHighlightedTitle(title)) {
                    runOnUiThread(new SerieActionTask(this, serie, 0));
                }
                String key = "serie_" + serie.id;
                if (keys.add(key)) {
                    client.fetchSerieInfo(serie.id).thenAccept(new DetailsConsumer(this, serie, title, position, 0))
                            .exceptionally(new MappingFunction(6))
                            .whenComplete(new FavoriteRemover(this, key, 0));
                }
            }
        }
    }

    /**
     * The container is shown for the virtual All group. The button's enabled state, focusability
     * and opacity follow viewModeAvailable.
     */
    public final void updateViewModeToggleVisibility() {
        // A null contentType falls back to "films" before normalizing.
        String type = (contentType != null) ? normalizeContentType(contentType) : "films";

        boolean isCurrentGroupVirtualAll = isVirtualAllGroup(currentGroupId);
        boolean isAllGroupFeatureEnabled = isVodAllGroupEnabled(type) || isVirtualAllGroup(currentGroupId);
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
        // Leaving the All group while grouped view is active drops back to the grid, so the
        // grouped layout never stays on an ordinary group.
        if (!isCurrentGroupVirtualAll && isLoading) {
            exitGroupedView();
        }
        ImageView button = viewModeButton;
        if (button != null) {
            // While grouped the button shows the grid icon, otherwise the group icon.
            // toggleGroupedView and exitGroupedView set the same pair.
            button.setImageResource(isLoading
                    ? R.drawable.ic_view_grid_mode
                    : R.drawable.ic_view_group_mode);
            viewModeButton.setEnabled(viewModeAvailable);
            viewModeButton.setFocusable(viewModeAvailable);
            viewModeButton.setFocusableInTouchMode(viewModeAvailable);
            // When unavailable, the button stays visible at 35% opacity and cannot take focus.
            viewModeButton.setAlpha(viewModeAvailable ? 1.0f : 0.35f);

            Log.d("FilmsActivity", "btnViewMode focusable set to: " + viewModeAvailable);
        }

        // Configurer le focus de la toolbar selon l'état d'activation du viewMode
        configureToolbarFocusTargets(viewModeAvailable);
        Log.d("FilmsActivity", "configureToolbarFocusTargets called with: " + viewModeAvailable);
    }

    /**
     * Checks the per-user cache first and otherwise asks the DAO. An active user id of -1 means no
     * user: a toast is shown and onFailure runs.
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
        Set idCache = (Set) ((ConcurrentHashMap) dao.groupIdCache).get(FilmDaoImpl.buildCacheKey(userId, playlistId));
        if (idCache != null && idCache.contains(id)) {
            // When isNewerThan holds, this returns with neither callback run.
            if (isNewerThan(groupId, group.getId())) {
                return;
            }
            showGrid();
            onSuccess.run();
            return;
        }
        // On a cache miss, both callbacks are handed to GroupLockAction and run from the DAO
        // result.
        dao.fetchWatchedState(userId, playlistId, group.getId(),
                new GroupLockAction(this, groupId, group, dao, userId, playlistId, onSuccess, isHistoryGroup, onFailure));
    }

    public final void refreshAdapters() {
        RecyclerView recycler = contentRecycler;
        // Only a GroupAdapter is refreshed here. Other adapters on contentRecycler are left alone.
        if (recycler != null && recycler.getAdapter() instanceof GroupAdapter) {
            ((GroupAdapter) contentRecycler.getAdapter()).refreshItems();
        }
        GroupsAdapter menuAdapter = integratedMenuAdapter;
        if (menuAdapter != null) {
            menuAdapter.updateCounts(null, null);
        }
    }

    /**
     * Writes the user-scoped key and removes the global one in the same editor. Nothing is stored
     * until the caller applies the editor.
     */
    public final void migratePrefKey(SharedPreferences.Editor editor, String globalKey, String value) {
        editor.putString(buildUserScopedKey(globalKey), value);
        editor.remove(globalKey);
    }

    /**
     * Each property is set only when it is not already set, so repeat calls do not re-request
     * focus the recycler already holds.
     */
    public final void ensureContentFocus() {
        if (recyclerView == null) return;
        if (!recyclerView.isFocusable()) recyclerView.setFocusable(true);
        if (!recyclerView.isFocusableInTouchMode()) recyclerView.setFocusableInTouchMode(true);
        if (!recyclerView.hasFocus()) recyclerView.requestFocus();
    }

    /**
     * Only series and films get a picker. "SERIE" and "VOD" select both the cached group list and
     * the title wording.
     */
    public final void showGroupPicker(View anchor, Object mediaItem) {
        String typeStr;
        if (mediaItem instanceof SerieEntity) {
            typeStr = "SERIE";
        } else if (mediaItem instanceof FilmEntity) {
            typeStr = "VOD";
        } else {
            typeStr = null;
        }

        if (typeStr != null) {
            List customGroups = getCachedList(typeStr);
            // With no custom groups, counts are refreshed and a toast replaces the popup.
            if (customGroups.isEmpty()) {
                refreshMediaCounts();
                Toast.makeText(this, R.string.custom_groups_picker_empty, Toast.LENGTH_SHORT).show();
            } else {
                // Any earlier picker is dismissed first, so only one is open at a time.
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
     * When grouped view is already active, this only calls refreshContent and updates the toggle.
     * It does not call exitGroupedView.
     */
    public final void toggleGroupedView() {
        if (isLoading) {
            refreshContent();
            updateViewModeToggleVisibility();
            return;
        }

        // Grouped view can be entered only from the virtual All group.
        if (isVirtualAllGroup(currentGroupId)
                && (isVodAllGroupEnabled(contentType) || isVirtualAllGroup(currentGroupId))) {
            isLoading = true;
            ImageView button = viewModeButton;
            if (button != null) {
                button.setImageResource(R.drawable.ic_view_grid_mode);
            }

            // Detaching the adapter first clears the grid's views before the layout manager,
            // padding and decorations change.
            recyclerView.setAdapter(null);
            clearRecyclerAnimations();

            // Sauvegarde du padding d'origine
            if (!isSearching) {
                if (recyclerView != null) {
                    paddingLeft = recyclerView.getPaddingLeft();
                    paddingTop = recyclerView.getPaddingTop();
                    paddingRight = recyclerView.getPaddingRight();
                    paddingBottom = recyclerView.getPaddingBottom();
                    isLoading2 = recyclerView.getClipToPadding();
                    isSearching = true;
                }
            }

            // Both scroll listeners are removed here and added back in exitGroupedView.
            if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
            if (groupsFragment != null) recyclerView.removeOnScrollListener(groupsFragment);

            TopSnappingLinearLayoutManager lm = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(lm);

            int stickyHeight = getResources().getDimensionPixelSize(R.dimen.vod_grouped_sticky_header_height);

            recyclerView.setClipToPadding(false);
            // The top padding becomes the sticky header height, so the first row starts below the
            // pinned header. Turning off clipToPadding lets rows scroll under it.
            recyclerView.setPadding(paddingLeft, stickyHeight, paddingRight, paddingBottom);

            // The grouped adapter is built once and reused on later entries. The highlight setting
            // is applied only at creation.
            if (groupController == null) {
                groupController = new GroupedSectionAdapter(this, groups, filmsCallback);
                groupController.setHighlightEnabled(watchedBadgeEnabled);
            }
            recyclerView.setAdapter(groupController);

            // The loop runs backwards so that removing by index does not skip entries. This leaves
            // exactly one StickyHeaderDecoration after the add below.
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }

            recyclerView.addItemDecoration(new StickyHeaderDecoration(groupController));

            // The position counter is hidden while grouped and shown again by exitGroupedView.
            if (categoryPositionText != null) {
                categoryPositionText.setVisibility(View.GONE);
            }

            refreshContent();
            updateViewModeToggleVisibility();
            return;
        }
        updateViewModeToggleVisibility();
    }

    public final void selectGroup(long groupId, String groupName, String type) {
        // Validation et normalisation des entrées
        if (type == null || type.trim().isEmpty()) {
            type = (contentType != null) ? contentType : "films";
        }

        currentCategory = groupName;
        contentType = type;

        // Sauvegarde silencieuse de l'ID du groupe sélectionné
        long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
        // A playlist id of -1 means none is active, and nothing is saved.
        if (playlistId != -1L) {
            SessionManager2.getInstance(this).saveLastLiveGroupId(playlistId, groupId);
        }

        boolean currentIsSerieMode = isNavigableSection(type);

        // "Favoris" and "Historique de lecture" are matched by exact name. These two skip the
        // adapter swap and the filter hiding.
        if ("Favoris".equals(groupName) || "Historique de lecture".equals(groupName)) {
            isFavoritesGroup = "Favoris".equals(groupName);
            isDetailsShown = "Historique de lecture".equals(groupName);
        } else {
            isFavoritesGroup = false;
            isDetailsShown = false;
            // Outside series mode, filmsAdapter is put back and its focus, key and popup handlers
            // are rewired to this activity.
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
        // The counter rises on every selection. requestId and cacheKey are captured here, before
        // any async work, and passed to LoadContentTask.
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

        // Series mode clears items and detail views and goes through toggleGroupedView. No
        // LoadContentTask is started.
        if (currentIsSerieMode) {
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
            runOnUiThread(new FilmsListResetTask((FilmsAdapter) adapter, 0));
        } else if (adapter instanceof FilmHistoryAdapter) {
            runOnUiThread(new FilmsResetTask((FilmHistoryAdapter) adapter, 0));
        } else {
            isFavoritesGroup = "Favoris".equals(groupName);
            isDetailsShown = "Historique de lecture".equals(groupName);
        }

        // The adapter is read again. Reset tasks with argument 0 and then 1 are both posted to the
        // UI thread, in that order.
        RecyclerView.Adapter finalAdapter = recyclerView.getAdapter();
        if (finalAdapter instanceof FilmsAdapter) {
            runOnUiThread(new FilmsListResetTask((FilmsAdapter) finalAdapter, 1));
        } else if (finalAdapter instanceof FilmHistoryAdapter) {
            runOnUiThread(new FilmsResetTask((FilmHistoryAdapter) finalAdapter, 1));
        }

        // Each selection gets its own single-thread executor. shutdown lets the queued task
        // finish, then the thread ends.
        final ExecutorService local = Executors.newSingleThreadExecutor();
        local.execute(new LoadContentTask(this, playlistId, local, groupName, type, groupId, requestId, groupId, cacheKey, 0));
        local.shutdown();
    }

    /**
     * Without an active user or playlist, only UI task 5 runs and nothing is persisted.
     */
    public final void persistItemAsync(Object item) {
        long userId = SessionManager2.getInstance(this).getActiveUserId();
        long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
        if (userId != -1L && playlistId != -1L) {
            final ExecutorService local = Executors.newSingleThreadExecutor();
            local.execute(new ContentTask(this, item, userId, playlistId, local));
            return;
        }
        runOnUiThread(new FilmsUiTask(this, 5));
    }

    public final void exitGroupedView() {
        // Does nothing when grouped view is not active, so repeated calls have no effect.
        if (!isLoading) return;

        isLoading = false;
        ImageView button = viewModeButton;
        if (button != null) {
            button.setImageResource(R.drawable.ic_view_group_mode);
        }

        // Groups are cleared and marked unloaded, so the next grouped entry starts from an empty
        // list.
        groups.clear();
        groupsLoaded = false;
        currentGroup = null;
        lastFocusIndex = 0;

        if (gridLayoutManager != null) recyclerView.setLayoutManager(gridLayoutManager);

        // Restauration du padding d'origine
        if (isSearching) {
            // Padding and clipToPadding are restored only if they were saved. Resetting
            // isSearching lets the next entry save them again.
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

        // The grid is refilled from allMediaItems without a new load. An empty list shows the "no
        // content" message instead.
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
        // Without an active user or playlist, only UI task 3 runs and the flag is not changed.
        if (userId != -1L && playlistId != -1L) {
            runInBackground(new FavoriteToggleTask(this, item, isFavorite, userId, playlistId));
            return;
        }
        runOnUiThread(new FilmsUiTask(this, 3));
    }

    public final void showStaticMenu() {
        View menu = findViewById(R.id.static_menu);
        if (menu == null) return;

        ViewGroup.LayoutParams params = menu.getLayoutParams();
        params.width = expandedWidth;
        menu.setLayoutParams(params);

        resetMenuItems();
        if (drawerLayout != null) {
            // The drawer is shifted by the panel width plus focusScale.
            drawerLayout.setTranslationX(getPanelWidth() + focusScale);
        }
        isMenuVisible = true;
    }

    public final void fadeOutTitles(String currentTitle) {
        if (dimOverlay == null) return;
        // Annule l'animation de détail en cours avant d'en lancer une nouvelle
        if (detailAnimator != null && detailAnimator.isRunning()) {
            detailAnimator.cancel();
        }
        highlightedTitle = currentTitle;
        animationRunning = true;
        // Each call overwrites lastAnimationTime with its own uptime start, and the end runnable
        // receives that same value. uptimeMillis is not affected by wall-clock changes.
        long startTime = SystemClock.uptimeMillis();
        lastAnimationTime.set(startTime);
        GroupPinRunnable onEnd = new GroupPinRunnable(this, currentTitle, startTime);
        animatePanel(false, animatedViews, onEnd);
    }

    public final void fadeOutHeaders() {
        // Every header and menu child fades to 0 over 80 ms.
        if (favoriteLabel != null) animateViewAlpha(favoriteLabel, 0f, 80L, true);
        if (filmsMenuRecycler != null) {
            for (int i = 0; i < filmsMenuRecycler.getChildCount(); i++) {
                animateViewAlpha(filmsMenuRecycler.getChildAt(i), 0f, 80L, true);
            }
        }
    }

    public final void scheduleRefresh(String group) {
        long playlistId = connectivityMonitor.getActivePlaylistId();
        long userId = connectivityMonitor.getActiveUserId();
        // Nothing is scheduled without an active playlist and user.
        if (playlistId != -1L && userId != -1L) {
            executor.execute(new GroupRefreshTask(this, playlistId, userId, group, 1));
        }
    }

    public final void persistLastGroupSelection(String groupName, String type) {
        // A null name or type writes nothing.
        if (groupName == null || type == null) return;
        String normalizedType = normalizeContentType(type);
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE).edit();
            // Every key goes through migratePrefKey, so the global copies are removed in the same
            // edit. Only "films" and "series" get a per-type key. Other types update just the
            // generic keys.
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
            Log.w("FilmsActivity", "persistLastGroupSelection: unable to persist selection", e);
        }
    }

    public final void scrollToSelectedGroup() {
        if (filmsMenuRecycler == null || integratedMenuAdapter == null) return;

        Long selectedGroupId = integratedMenuAdapter.selectedGroupId;

        // With no selected group, the menu returns to the top through UI task 23.
        if (selectedGroupId == null) {
            // Aucun groupe choisi : on revient en haut du menu
            filmsMenuRecycler.post(new FilmsUiTask(this, 23));
            return;
        }

        int position = integratedMenuAdapter.indexOfGroupId(selectedGroupId);
        // An id not found in the menu leaves the scroll and focus unchanged.
        if (position < 0) return;

        RecyclerView.LayoutManager layoutManager = filmsMenuRecycler.getLayoutManager();
        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
            ((StickyFocusLinearLayoutManager) layoutManager)
                    .scrollToPositionCentered(filmsMenuRecycler, position);
        } else {
            filmsMenuRecycler.o0(position);
        }
        // Focus is posted so that it runs after the scroll request queued above.
        filmsMenuRecycler.post(new DelayedFocusTask(this, position, 11));
    }

}
