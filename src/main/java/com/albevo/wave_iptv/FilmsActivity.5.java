package com.albevo.wave_iptv;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.leanback.app.h_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import app.session.SessionManager2;
import app.epg.DelayedFocusTask;
import app.epg.EntityFilter;
import app.epg.FilmsActivityTask;
import app.epg.FilmsAdapter;
import app.epg.FilmsUiTask;
import app.epg.FocusCallback;
import ui.FocusRunnable;
import ui.GroupPredicate;
import app.epg.GroupedSectionAdapter;
import app.epg.IndexListener;
import app.epg.IntValueExtractor;
import app.epg.MarkerInterface;
import app.epg.PagingState;
import app.epg.Readiness;
import app.epg.StringUpdateTask;
import app.epg.TaskRunnable;
import app.epg.ViewActionRunnable3;
import app.util.DateUtils;
import util.FocusRunnable2;
import app.util.MappingFunction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface, IndexListener {

    public String currentGroupOriginalName;

    public String contentType;
    public String currentCacheKey;
    public int lastFirstVisible;
    public boolean lastIsSearching;
    public String currentCategory;

    public LinearLayout detailsContainer;

    public boolean isFavoritesGroup;
    public boolean isDetailsShown;
    public TextView menuProfileName;
    public boolean hasSavedScroll;
    public RecyclerView recyclerView;
    public RecyclerView contentRecycler;
    public TextView titleView,
            filmSummary,
            ratingLabel,
            genresView,
            releaseDateView,
            durationView,
            directorView,
            castView;
    public ShapeableImageView avatarView;
    public FilmsAdapter filmsAdapter;

    public RatingBar ratingBar;


    public SearchView searchView;

    public View emptyView;

    public View currentFocusedView;
    public int focusedIndex;

    public int pendingFocusIndex;
    public final ArrayList<PagingState> groups;

    public ExecutorService executor;

    public int itemsPerRow;

    public boolean isSearching;
    public int selectedItemId;
    public boolean isSerie;

    public final HashMap groupsByType;

    public View filmsMenuView;

    public View footerView;

    public TextView favoriteLabel;

    public UserDao userDao;
    public GroupDao groupDao;

    public GroupVisibilityDao groupVisibilityDao;

    public GroupedSectionAdapter groupController;

    public final Handler backgroundHandler;

    public boolean isLoading;

    public final AtomicLong lastAnimationTime;

    public SessionManager2 connectivityMonitor;

    public String lastTitle;

    public WeakReference<View> pendingFocusRef;

    public View pendingScrollView;

    public DelayedFocusTask pendingFocusRunnable;
    public final Handler mainHandler2;
    public boolean filterOpen;

    public View staticMenu;

    public View firstFocusView;
    public TextView activePlaylistLabel;

    public TextView customGroupsLabel;
    public PagingState currentGroup;
    public int lastFocusIndex;

    public h_2 leanbackHelper;
    public TextView secondaryLabel;
    public TextView[] menuLabels;
    public boolean waitingForAdapter;


    /**
     * A missing adapter or a null item at that index is ignored.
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

    public final String buildUserScopedKey(String baseName) {
        SessionManager2 sm = connectivityMonitor;
        if (sm == null) {
            sm = SessionManager2.getInstance(this);
            connectivityMonitor = sm;
        }
        // If no SessionManager2 is available, both ids count as -1.
        long userId = (sm != null) ? sm.getActiveUserId() : -1;
        long playlistId = (sm != null) ? sm.getActivePlaylistId() : -1;

        // Both ids must be known; a -1 in either means no session, and the bare name is returned.
        // Example: "films" with user 3 and playlist 7 gives "films_u3_p7", so caches of different
        // users or playlists never share a key.
        if (userId != -1 && playlistId != -1) {
            return baseName + "_u" + userId + "_p" + playlistId;
        }

        // Session non initialisée : clé sans suffixe utilisateur/playlist
        return baseName;
    }

    /**
     * The adapter is emptied and the cached state reset before the background task and the refetch
     * start, so neither sees stale category, type or scroll values.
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

        fetchMediaData();
    }

    /**
     * Picks the side-menu entry that should take focus back. The order is explicit content type,
     * type inferred from the first item, favorites, history flag, and otherwise films by default.
     */
    public final View findStaticMenuIcon() {

        String type = contentType;
        View target = null;
        String targetName = "";

        Log.d("FilmsActivity", "\ud83c\udfaf getStaticMenuIconForContentType - currentContentType: '" + type + "', isShowingFavorites: " + isFavoritesGroup + ", isShowingHistory: " + isDetailsShown);

        // Type non défini : on le déduit du premier élément affiché
        if (type == null) {
            // Only the first item is inspected; an empty adapter leaves the type null.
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

        if (target != null && target.getId() == com.haxapps.waveiptv.R.id.menuProfileClickable) {
            Log.e("FilmsActivity", "\ud83d\udea8 Param\u00e8tres: contentType='" + type + "', isShowingFavorites=" + isFavoritesGroup + ", isShowingHistory=" + isDetailsShown);
        }

        Log.d("FilmsActivity", "\ud83c\udfaf Ic\u00f4ne cible d\u00e9termin\u00e9e: " + targetName + " (trouv\u00e9e: " + (target != null) + ")");

        return target;

    }

    /**
     * Returns the first index that fits in [0, itemCount): focusedIndex, then pendingFocusIndex,
     * else 0. Example: itemCount 5, focusedIndex 8, pendingFocusIndex 2 gives 2. With itemCount 0
     * it still returns 0.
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
     * Builds the sorted, filtered group list for a content type. No active session, no groups, or
     * any exception thrown inside yields an empty list, never null.
     */
    public final List<GroupEntity> loadGroups(AppDatabase db, String type) {

        try {
            long playlistId = SessionManager2.getInstance(this).getActivePlaylistId();
            long userId = SessionManager2.getInstance(this).getActiveUserId();

            if (playlistId == -1 || userId == -1) {
                return new ArrayList<>();
            }

            String normalizedType = normalizeType(type);
            String groupType;

            // Any type other than series or live maps to VOD.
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
                            groupDao.getGroupsForCategory(userId, playlistId, groupType)
                    );

            // Ids from the playlist query go in first, so a group returned by both queries is kept
            // once, in its playlist version.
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
                // Groups that come only from the category query are forced visible before
                // filtering.
                group.setVisible(true);
                groups.add(group);
                seen.add(group.getId());
            }

            if (groups.isEmpty()) {
                return new ArrayList<>();
            }

            LinkedHashMap<String, Boolean> visibilityMap =
                    groupVisibilityDao.getVisibilityMap(userId);

            // Groups sort by an int key, with ties broken by a string key compared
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
                    .filter(new EntityFilter(visibilityMap, allAllowedForCategory))
                    .sorted(comparator)
                    .collect(Collectors.toList());

            // An "all" group is added only when the category allows it and no listed group matches
            // GroupPredicate. The list is sorted again so the new group takes its place by the
            // comparator rather than staying last.
            if (allAllowedForCategory && !filtered.stream().anyMatch(new GroupPredicate(3))) {
                filtered.add(buildAllGroup(playlistId, userId, groupType));
                filtered.sort(comparator);
            }

            // LIVE groups skip the per-group check; only VOD and SERIE go through isGroupAllowed.
            if (!"VOD".equalsIgnoreCase(groupType) && !"SERIE".equalsIgnoreCase(groupType)) {
                return filtered;
            }

            List<GroupEntity> finalGroups = new ArrayList<>();

            for (GroupEntity group : filtered) {
                if (isGroupAllowed(db, group, userId, playlistId, groupType)) {
                    finalGroups.add(group);
                }
            }

            return finalGroups;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A custom name wins over the original name, and empty strings count as absent. A null group,
     * or one with neither name, gets the unknown-group text.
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

    /**
     * Focus gain is debounced. Any pending task is removed and a new one is posted 400 ms later,
     * so fast D-pad scrolling only triggers the delayed work for the item that keeps focus.
     */
    @Override
    public final void onItemFocusChanged(int position, View view, boolean hasFocus) {

        if (filmsAdapter == null) return;

        if (hasFocus) {
            focusedIndex = position;

            // Récupère l'élément (film ou série)
            Object item = null;
            // An out-of-range position leaves the item null, and it is logged as unknown.
            if (position >= 0 && position < filmsAdapter.items.size()) {
                item = filmsAdapter.getItem(position);
            }
            String desc;
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                desc = "Film[" + film.id + "] " + film.title;
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                desc = "Serie[" + serie.id + "] " + serie.title;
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

            lastTitle = describeEntity(item);
            // Crée un nouveau runnable
            pendingFocusRunnable = new DelayedFocusTask(this, position, 0);

            // Poste avec délai pour laisser le focus se stabiliser
            mainHandler2.postDelayed(pendingFocusRunnable, 400L);
        }
        // Perte de focus (hasFocus == false)
        else {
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
     * Returns true when back is consumed. It acts only when focus is in the list or grid, then
     * tries a saved scroll, then the category menu animation (outside favorites and history), then
     * the static menu icon.
     */
    public final boolean handleBackPress() {

        boolean movieFocus = recyclerView != null && recyclerView.hasFocus();

        if (!movieFocus && !isInsideGrid(getCurrentFocus())) {
            return false;
        }

        if (hasSavedScroll) {
            scrollToSelectedGroup();
            return true;
        }

        if (!isFavoritesGroup && !isDetailsShown) {

            String activeCategory;

            // The category comes from contentType, or from the first item's type only when
            // contentType is null. Any other non-null value gives no category.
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

                animateMenuTextsOut(new StringUpdateTask(this, activeCategory, 2));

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
     * Fills the series detail panel, hiding each block whose value is absent. The containers are
     * used without null checks, so they must exist in the current layout.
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
        if (serie.plot != null && !serie.plot.isEmpty()) {
            filmSummary.setText(serie.plot);
            filmSummary.setVisibility(View.VISIBLE);
        } else filmSummary.setVisibility(View.GONE);

        // === NOTE ===
        if (serie.rating != null && !serie.rating.isEmpty()) {
            try {
                // The rating is read as a score out of 10. Example: "7.6" shows 3.8 on the bar.
                // Zero, a negative value or an unparsable string hides the whole rating block.
                float note = Float.parseFloat(serie.rating);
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
        if (serie.genre != null && !serie.genre.isEmpty()) {
            genresView.setText(serie.genre);
            genresContainer.setVisibility(View.VISIBLE);
        } else genresContainer.setVisibility(View.GONE);

        // === DATE DE SORTIE ===
        if (serie.releaseDate != null && !serie.releaseDate.isEmpty()) {
            String formattedDate = DateUtils.formatLongDate(serie.releaseDate);
            releaseDateView.setText(formattedDate);
            releaseDateContainer.setVisibility(View.VISIBLE);
        } else releaseDateContainer.setVisibility(View.GONE);

        // === DURÉE ===
        if (serie.episodeRunTime > 0) {
            // Example: episodeRunTime 45 gives the prefix, a space, "45", then the minutes text
            // with no space before it. Zero or less hides the block.
            String durationText = getString(com.haxapps.waveiptv.R.string.text_dure_par_pisode) + " " + serie.episodeRunTime + getString(com.haxapps.waveiptv.R.string.text_min);
            durationView.setText(durationText);
            durationContainer.setVisibility(View.VISIBLE);
        } else durationContainer.setVisibility(View.GONE);

        // === RÉALISATEUR ===
        if (serie.director != null && !serie.director.isEmpty()) {
            directorView.setText(serie.director);
            directorContainer.setVisibility(View.VISIBLE);
        } else directorContainer.setVisibility(View.GONE);

        // === ACTEURS ===
        if (serie.cast != null && !serie.cast.isEmpty()) {
            // More than three names are cut to the first three, trimmed and re-joined. Example:
            // "A, B, C, D" gives "A, B, C". Three or fewer are shown as stored, untrimmed.
            String[] parts = serie.cast.split(",");
            String shortList;
            if (parts.length > 3) {
                shortList = parts[0].trim() + ", " + parts[1].trim() + ", " + parts[2].trim();
            } else {
                shortList = serie.cast;
            }
            castView.setText(shortList);
            castContainer.setVisibility(View.VISIBLE);
        } else castContainer.setVisibility(View.GONE);
    }

    /**
     * Restores focus in priority order: the clicked view, then an empty adapter, then a readiness
     * retry, then selectedItemId, then sectioned mode, and finally a clamped index.
     */
    public final void restoreFocus() {
        // PRIORITÉ 1 : Si on a un pendingScrollView (item cliqué), rescroller dessus
        if (pendingScrollView != null) {
            View clickedView = pendingScrollView;
            // Cleared before posting so the clicked view is used for one restore only.
            pendingScrollView = null; // Réinitialiser

            clickedView.post(new ViewActionRunnable3(clickedView, 3));

            return;
        }

        if (recyclerView == null) return;

        RecyclerView.Adapter<?> rawAdapter = recyclerView.getAdapter();

        if (rawAdapter == null || rawAdapter.getItemCount() == 0) {
            // rien à scroller
            recyclerView.post(new FocusRunnable2(recyclerView, 6));
            return;
        }

        // Adaptateur pas encore prêt : réessayer plus tard
        if (rawAdapter instanceof Readiness && !((Readiness) rawAdapter).isReady()) {
            // Retries every 150 ms while the adapter reports not ready. waitingForAdapter stays
            // true until a pass gets past this check; this method sets no retry limit.
            waitingForAdapter = true;
            recyclerView.postDelayed(new FilmsUiTask(this, 16), 150);
            return;
        }
        waitingForAdapter = false;

        // PRIORITÉ 2 : selectedItemId
        if (selectItemById()) {
            return;
        }

        if (isLoading && groupController != null) {
            recyclerView.post(new FilmsUiTask(this, 17));
            return;
        }

        // Calcul de l'index cible
        int totalItems = rawAdapter.getItemCount();

        int targetIndex = resolveSelectedIndex(totalItems);

        // Both indexes are set to the target so the next restore lands on the same item.
        recyclerView.post(new DelayedFocusTask(this, targetIndex, 7));

        // Sauvegarder pour la prochaine fois
        focusedIndex = targetIndex;
        pendingFocusIndex = targetIndex;
    }


    /**
     * Moves focus one item up or down by hand. Up and down are consumed even at the list edges, so
     * focus does not leave the list there; other keys return false.
     */
    public final boolean handleDpadNavigation(int keyCode) {
        // 1. Vérifications de base
        if (contentRecycler == null || contentRecycler.getAdapter() == null) {
            return false;
        }

        // 2. Gérer le cas où le focus est sur le RecyclerView lui-même
        View focusedChild = contentRecycler.getFocusedChild();
        // Focus is on the RecyclerView itself rather than an item. The event is consumed even when
        // no item can take focus.
        if (focusedChild == null) {
            // Le focus est sur le RecyclerView lui-même (pas sur un item)
            if (contentRecycler.hasFocus()) {
                // Redonner le focus au premier item
                View firstVisibleItem = contentRecycler.getLayoutManager().s(0);
                if (firstVisibleItem != null) {
                    firstVisibleItem.requestFocus();
                }
            }
            return true; // Consommer l'événement
        }

        int currentPos = RecyclerView.L(focusedChild);
        if (currentPos == RecyclerView.NO_POSITION) return false;

        int total = contentRecycler.getAdapter().getItemCount();
        // The layout manager must be a LinearLayoutManager; any other type makes this cast throw.
        LinearLayoutManager lm = (LinearLayoutManager) contentRecycler.getLayoutManager();
        if (lm == null) return false;

        int currentPosition = currentPos;
        int nextPos;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (currentPosition > 0) {
                    nextPos = currentPosition - 1;

                    // A scroll is issued only when no view comes back for the target position.
                    View targetView = lm.s(nextPos);
                    if (targetView == null) {
                        // La cible n'est pas affichée : scroller vers elle
                        if (lm instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) lm).scrollToPositionCentered(contentRecycler, nextPos);
                        } else {
                            lm.H0(nextPos);
                        }
                    }

                    // Appliquer le focus une fois le scroll traité
                    contentRecycler.post(new FocusRunnable(lm, nextPos, 4));
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The last position is total - 1; at the bottom the key is consumed without
                // moving.
                if (currentPosition < total - 1) {
                    nextPos = currentPosition + 1;

                    View targetView = lm.s(nextPos);
                    if (targetView == null) {
                        // La cible n'est pas affichée : scroller vers elle
                        if (lm instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) lm).scrollToPositionCentered(contentRecycler, nextPos);
                        } else {
                            lm.H0(nextPos);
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
     * Any running animation is cancelled and the scale reset to 1 first, so an interrupted zoom
     * cannot leave the view scaled. onFocusChange always runs last.
     */
    public final void applyFocusState(View v, boolean isFocused) {
        v.animate().cancel();

        // Réinitialise l'échelle de la vue
        v.setScaleX(1f);
        v.setScaleY(1f);

        if (isFocused) {
            currentFocusedView = v;

            // The count is refreshed only when the footer gains focus, not when it loses it.
            if (v == footerView) {
                refreshViewCount();
            }

        }


        // Logique spécifique séparée
        if (v == footerView && activePlaylistLabel != null) {

            activePlaylistLabel.setVisibility(isFocused ? View.VISIBLE : View.GONE);
            activePlaylistLabel.setSelected(isFocused);

        } else if (v == filmsMenuView && customGroupsLabel != null) {

            customGroupsLabel.setVisibility(isFocused ? View.VISIBLE : View.GONE);
            customGroupsLabel.setSelected(isFocused);
        }


        // Appeler la logique métier
        onFocusChange(v, isFocused);
    }


    /**
     * Moves focus to the entity whose id equals selectedItemId; an id of zero or less means
     * nothing is selected. In sectioned mode, a miss returns false without falling back to the
     * adapter scan.
     */
    public final boolean selectItemById() {

        if (selectedItemId <= 0 || recyclerView == null) return false;

        // 1. MÉTHODE SECTIONED
        if (isLoading && groupController != null && !groups.isEmpty()) {

            // Scan des sections
            for (PagingState section : groups) {
                if (section == null || Collections.unmodifiableList(section.items).isEmpty()) continue;

                for (int i = 0; i < Collections.unmodifiableList(section.items).size(); i++) {
                    Object item = Collections.unmodifiableList(section.items).get(i);
                    // Because && binds tighter than ||, this reads as (film mode and film id
                    // matches) or (serie mode and serie id matches). isSerie decides which entity
                    // type counts.
                    boolean match = !isSerie && item instanceof FilmEntity &&
                            ((FilmEntity) item).id == selectedItemId ||
                            isSerie && item instanceof SerieEntity &&
                                    ((SerieEntity) item).id == selectedItemId;

                    if (match) {
                        currentGroup = section;
                        lastFocusIndex = Math.max(0, i);
                        recyclerView.post(new TaskRunnable(this, section, 19));
                        return true;
                    }
                }
            }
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
                    ((FilmEntity) obj).id == selectedItemId || isSerie &&
                    obj instanceof SerieEntity && ((SerieEntity) obj).id == selectedItemId) {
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


}
