package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.anim.AlphaUpdateListener;
import app.listeners.ViewsAnimatorListener;
import app.util.IptvUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.DismissClickListener;
import app.epg.GroupedSectionAdapter;
import app.epg.FilmsMenuClickListener;
import app.epg.IndexListener;
import app.epg.FocusCallback;
import app.epg.FilmsActivityTask;
import app.epg.MarkerInterface;
import app.epg.FocusRunnable;
import app.epg.FilmsAdapter;
import app.epg.Readiness;
import app.epg.FilmsUiTask;
import app.epg.SerieDetailsLauncher;
import app.epg.DelayedFocusTask;
import app.epg.FilmsFocusTask;
import app.epg.GroupsAdapter;
import app.epg.ViewActionRunnable3;
import app.epg.RunnableWrapper;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import app.tagged.MultiWrapper;
import app.session.SessionManager2;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface,
        IndexListener {
    public String currentGroupName;
    public SearchView searchView;
    public DrawerLayout drawerLayout;
    public String currentCacheKey;
    public ExecutorService executor;
    public Handler uiHandler;
    public GroupedSectionAdapter groupController;
    public BroadcastReceiver groupNameReceiver;
    public h_2 scrollListener;
    public SessionManager2 connectivityMonitor;
    public UserDao userDao;
    public FilmsAdapter filmsAdapter;
    public ShapeableImageView detailsPoster;
    public RecyclerView recyclerView;
    public String currentCategory;
    public View backButtonContainer;
    public LinearLayout detailsContainer;
    public String currentQuery;
    public TextView[] animatedViews;
    public AnimatorSet focusAnimatorSet;
    public int expandedWidth;
    public RunnableWrapper backgroundTask;
    public int collapsedMenuWidth;
    public float focusScale;
    public TextView tvEmptyMessage;
    public GridLayoutManager gridLayoutManager;
    public RecyclerView filmsMenuRecycler;
    public TextView favoriteLabel;
    public View footerView;
    public View filmsMenuView;
    public AnimatorSet detailsAnimator;
    public View currentFocusedView;
    public GroupsAdapter integratedMenuAdapter;
    public boolean isEmptyMessageShown;
    public View lastFocusedView;
    public long currentGroupId;
    public boolean isLoading;
    public boolean watchedBadgeEnabled;
    public final Set<String> inFlightKeys;
    public final AtomicLong requestCounter;
    public final Handler delayHandler;
    public final Handler backgroundHandler;
    public final ArrayList<Object> allMediaItems;
    public int lastFirstVisible;
    public boolean isMenuAlreadyIntegrated;
    public boolean isLayoutChanging;
    public int lastGroupPosition;
    public boolean isFilterActive;
    public int pendingFocusIndex;
    public int lastFocusedPosition;
    public int selectedItemId;
    public boolean isSerie;
    public boolean isDialogShowing;
    public boolean groupLocked;
    public boolean isMovingItems;
    public boolean isAnimating;
    public boolean hasContentType;
    public boolean isScrollNeeded;
    public volatile boolean isCancelled;
    public final RecyclerView.AdapterDataObserver dataObserver;
    public boolean hasSavedScroll;
    public long lastBackPressTime;

    // Gestion des touches lorsque le menu déroulant a le focus
    public final boolean handleMenuKeyEvent(int keyCode) {
        // Only active while hasSavedScroll is set. Every key handled below is consumed, even when
        // nothing moves.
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
                // An adapter that implements Readiness decides emptiness itself. Other adapters
                // count as empty when they have no items.
                boolean isEmpty = adapter instanceof Readiness
                        ? !((Readiness) adapter).isReady()
                        : adapter.getItemCount() <= 0;
                if (isEmpty) {
                    // Focus cannot enter an empty grid yet. The flag lets restoreGridFocus move it
                    // in once content arrives.
                    isScrollNeeded = true;
                    return true;
                }
                isScrollNeeded = false;
                // The grouped adapter and the plain grid need different focus entry points.
                if (adapter == groupController) {
                    focusGroupedContent();
                } else {
                    focusGridContent();
                }
                uiHandler.postDelayed(new FilmsActivityTask(this, 13), 50L);
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT:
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
                    // No focused child yet: the key is consumed and focus is set up on the next
                    // frame.
                    filmsMenuRecycler.post(new FilmsActivityTask(this, 26));
                    return true;
                }

                int currentPosition = RecyclerView.L(focusedChild);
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
                        // When the target item is not laid out, it is scrolled into view first.
                        // Focus is posted so that it lands after that layout, because requesting
                        // focus on a missing view does nothing.
                        if (layoutManager.s(targetPosition) == null) {
                            if (layoutManager instanceof StickyFocusLinearLayoutManager)
                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(filmsMenuRecycler, targetPosition);
                            else
                                layoutManager.H0(targetPosition);
                        }
                        filmsMenuRecycler.post(new FocusRunnable(layoutManager, targetPosition, 2));
                    } else {
                        // On the first item, focus goes to the first view that is shown and
                        // focusable: currentFocusedView, then footerView, then filmsMenuView. If
                        // none qualifies, focus is cleared.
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
                        if (layoutManager.s(targetPosition) == null) {
                            if (layoutManager instanceof StickyFocusLinearLayoutManager)
                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(filmsMenuRecycler, targetPosition);
                            else
                                layoutManager.H0(targetPosition);
                        }

                        filmsMenuRecycler.post(new FocusRunnable(layoutManager, targetPosition, 3));
                    }
                }
                return true;
            }

            default:
                return false;
        }
    }

    public final void restoreFocus2() {

        // Focus fallback order: lastFocusedView if it is focusable, then the item at
        // pendingFocusIndex, then the first fully visible grid item, then the grid itself. The
        // menu entry is used only when the grid is null or empty.
        View targetView = lastFocusedView != null && lastFocusedView.isFocusable() ? lastFocusedView : null;
        if (targetView == null && recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            RecyclerView.ViewHolder viewHolder = recyclerView.H(pendingFocusIndex);
            View targetItem = viewHolder != null ? viewHolder.itemView : null;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (targetItem == null && lm != null && lm instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) lm;
                int firstCompletelyVisiblePos = glm.f1();
                if (firstCompletelyVisiblePos != RecyclerView.NO_POSITION) {
                    targetItem = lm.s(firstCompletelyVisiblePos);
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
            // Posted so the focus request runs after the current layout pass.
            finalTargetView.post(new ViewActionRunnable3(finalTargetView, 2));
        }
    }

    public final void openEntity(Object item) {
        long currentUserId = SessionManager2.getInstance(FilmsActivity.this).getActiveUserId();
        long currentPlaylistId = SessionManager2.getInstance(FilmsActivity.this).getActivePlaylistId();
        // -1 means there is no active user or playlist, and nothing is opened. Items that are
        // neither FilmEntity nor SerieEntity are ignored.
        if (currentUserId == -1 || currentPlaylistId == -1) {
            Toast.makeText(FilmsActivity.this, getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
            return;
        }

        if (item instanceof FilmEntity) {
            FilmEntity selectedFilm = (FilmEntity) item;
            // The selection is recorded on the UI thread before the background work starts.
            selectedItemId = selectedFilm.streamId;
            isSerie = false;

            executor.execute(new androidx.media3.exoplayer.audio.h_2(this, currentPlaylistId, selectedFilm, currentUserId));

        } else if (item instanceof SerieEntity) {
            SerieEntity selectedSerie = (SerieEntity) item;
            selectedItemId = selectedSerie.seriesId;
            isSerie = true;
            executor.execute(new SerieDetailsLauncher(this, currentPlaylistId, selectedSerie, currentUserId));
        }
    }

    public final void resetMenuAlpha() {
        if (favoriteLabel != null) {
            animateView(favoriteLabel, 1F, 0, false);
        }
        if (filmsMenuRecycler == null) return;
        for (int i = 0; i < filmsMenuRecycler.getChildCount(); i++) {
            View child = filmsMenuRecycler.getChildAt(i);
            animateView(child, 1f, 0, false);
        }
    }

    public final void restoreGridFocus() {

        // Runs only after a DPAD_RIGHT that found the grid empty, and only when the grid shows
        // filmsAdapter with at least one item.
        if (!isScrollNeeded) return;

        // S'assurer que c'est bien notre RecyclerView avec le bon adapter
        if (recyclerView == null || recyclerView.getAdapter() != filmsAdapter) {
            return;
        }
        if (filmsAdapter.items.size() == 0) {
            return;
        }

        // Focus is not taken while an animation runs, while hasContentType is set, or while the
        // side menu has focus.
        if (isAnimating || hasContentType || isMenuFocused()) {
            return;
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            // Le focus est-il à l'intérieur de la grille ?
            boolean insideGrid = false;
            if (recyclerView != null) {
                // Walks up the parents to see whether the focused view sits inside the grid.
                for (ViewParent parent = currentFocus.getParent(); parent instanceof View; parent = parent.getParent()) {
                    if (parent == recyclerView) {
                        insideGrid = true;
                        break;
                    }
                }
            }
            // Focus has moved elsewhere, so the pending request is dropped and cannot pull focus
            // back later. When nothing has focus at all, the grid takes it.
            if (!insideGrid && currentFocus != recyclerView) {
                isScrollNeeded = false;
                return;
            }
        }

        int selectedIndex = resolveSelectedIndex(filmsAdapter.items.size());

        // Cleared before posting, so that one request moves focus at most once.
        isScrollNeeded = false;

        recyclerView.post(new DelayedFocusTask(this, selectedIndex, 8));
    }

    public final void runInBackground(Runnable runnable) {

        // Recréer l'exécuteur s'il n'existe pas ou a été arrêté
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(4);
        }
        executor.execute(new RunnableWrapper(runnable, 1));
    }

    public final boolean handleGridNavigation(RecyclerView rv, int keyCode) {
        RecyclerView.LayoutManager lmAny = rv.getLayoutManager();

        // Ne traiter que si LayoutManager est une grille
        if (isLoading &&
                lmAny instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager)
                    lmAny).p;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                return false; // Liste classique en cours de chargement
            }
        }
        if (!(lmAny instanceof GridLayoutManager)) return false;
        GridLayoutManager lm = (GridLayoutManager) lmAny;
        if (lm == null) return false;

        View focused = rv.getFocusedChild();
        if (focused == null) return false;

        int position = RecyclerView.L(focused);
        if (position == RecyclerView.NO_POSITION) return false;

        int spanCount = lm.F;
        int itemCount = (rv.getAdapter() != null) ? rv.getAdapter().getItemCount() : 0;

        // DPAD_UP
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Only the first row leaves the grid upward. The column picks the toolbar button above
            // it. With the 6 spans set in setupRecyclerView, position 3 is column 3, so it goes to
            // the filter button, or to search when the filter container is hidden. Columns 4 and 5
            // go to sort. searchView must already be set here, because it is used without a null
            // check.
            if (position < spanCount) {
                // Kept so focus can come back to the same column when the user returns from the
                // toolbar.
                lastFocusedPosition = position;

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
            // One row down is position + spanCount. With 14 items and 6 spans, position 9 gives
            // 15, which is not below 14, so nothing moves.
            int nextRow = position + spanCount;
            if (nextRow < itemCount) {
                View target = lm.s(nextRow);
                if (target != null && target.isFocusable()) target.requestFocus();
            }
            // DPAD_DOWN is always consumed, even on the last row or when the target row is not
            // laid out yet, so focus never drops out of the bottom of the grid.
            return true;
        }

        return false;
    }

    public final void clearRecyclerAnimations() {
        if (recyclerView == null) return;

        try {
            // Nettoyer l'animation via LayoutAnimationController
            LayoutAnimationController layoutAnim = recyclerView.getLayoutAnimation();
            if (layoutAnim != null) {
                Animation currentAnim = layoutAnim.getAnimation();
                if (currentAnim != null) {
                    // Cancel stops the running animation and reset returns it to its start state,
                    // so a later start does not resume halfway.
                    currentAnim.cancel();  // ← Arrête l'animation
                    currentAnim.reset();   // ← Remet à zéro
                }
            }

            recyclerView.clearAnimation();

        } catch (Exception e) {
            Log.w("FilmsActivity", "Erreur lors du nettoyage des animations RecyclerView", e);
        }
    }

    public final void setupRecyclerView() {
        recyclerView = findViewById(R.id.rvFilmThumbnails);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);

        // Désactiver les animations de changement
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).g = false;

        // 6 columns. The column-to-button mapping in handleGridNavigation assumes this count.
        gridLayoutManager = new GridLayoutManager(6);

        // Calculer le padding pour créer l'effet "peek"
        int gridSpacingTop = getResources().getDimensionPixelSize(R.dimen.grid_spacing_vertical); // Espacement
        float gridItemHeight = getResources().getDimension(R.dimen.grid_item_height); // Hauteur approximative d'un item
        int peekHeight = getResources().getDimensionPixelSize(R.dimen.grid_peek_height); // Hauteur visible de la rangée suivante

        // The bottom padding leaves part of the next row visible below the last full row.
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
        // The observer is registered before setAdapter, so it sees the first data change too.
        filmsAdapter.registerAdapterDataObserver(dataObserver);

        // Brancher l'adapter et le listener sur le RV
        recyclerView.setAdapter(filmsAdapter);
        MultiWrapper sizeProvider =
                new MultiWrapper(filmsAdapter, 13);

        scrollListener = new h_2(Glide.b(this).e(this),
                sizeProvider, filmsAdapter.thumbSizer);
        recyclerView.addOnScrollListener(scrollListener);
        filmsAdapter.setOnFocusChangeListener(this);

        // Defaults to false when the preference has never been written.
        boolean newSetting = getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("watched_movies_badge_enabled", false);

        // Mettre à jour l'adaptateur du RecyclerView
        watchedBadgeEnabled = newSetting; // Mettre à jour la propriété de la classe
        // A full refresh happens only when the badge setting actually changed.
        if (filmsAdapter != null && filmsAdapter.showWatchedBadges != newSetting) {
            filmsAdapter.showWatchedBadges = newSetting; // Mettre à jour l'adaptateur d'affichage
            filmsAdapter.notifyDataSetChanged(); // Forcer le rafraîchissement
        }

        // Mettre à jour le GroupedSectionAdapter
        if (groupController != null) {
            groupController.h(newSetting);
        }
        if (filmsAdapter != null) {
            filmsAdapter.itemKeyHandler = this;
        }

        filmsAdapter.popupHolder = this;
    }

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

    public final boolean isRequestCurrent(long requestId, long groupId, String cacheKey) {
        // An async result is applied only if no newer request was started and the group and cache
        // key are unchanged. Objects.equals lets a null key match a null key.
        return requestCounter.get() == requestId && currentGroupId == groupId && Objects.equals(currentCacheKey, cacheKey);
    }

    public final void hideEmptyMessage() {
        // Guarded by the flag, so calling it again changes nothing.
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
     * Returns true when either name is null. Only two different non-null names give false.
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

    public final boolean canUseSpecialGroup(String type) {
        // The type is normalized first and then compared without regard to case. A dialog or a
        // group lock disables the special group.
        String normalizedType = normalizeType(type);
        return isSpecialGroupId(currentGroupId)
                && ("films".equalsIgnoreCase(normalizedType) || "series".equalsIgnoreCase(normalizedType))
                && !isDialogShowing && !groupLocked;
    }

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
        // 50 ms fade from alpha 1 to 0. The runnable is handed to the animator listener.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setDuration(50L);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new AlphaUpdateListener(views, 1));
        animator.addListener(new ViewsAnimatorListener(views, runnable, false, 1));
        animator.start();
    }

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

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean handled = false;

        // Gestion du détail via requestCode = 3
        if (requestCode == 3) {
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
                    // In the Favoris category, a series that is no longer a favorite must vanish,
                    // so the list is reloaded. Other categories keep their items.
                    if (currentCategory != null && currentCategory.equals("Favoris")) {
                        if (!isSerieFavorite) {
                            loadFilms();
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
                            loadFilms();
                        }
                    }
                    handled = true;
                }
            }
        } else if (requestCode == 1 || requestCode == 2) {
            handled = true;
        }

        // Both outcomes reload the user's films. Only RESULT_OK also clears and reloads the
        // displayed content.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                long userId = connectivityMonitor.getActiveUserId();
                if (userId != -1) {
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

        // When selectItemById cannot restore the selection, focus goes to lastFocusedView, or to
        // the grid if it is null. The 200 ms delay gives the returning screen time to lay out
        // first.
        if (handled && !selectItemById()) {
            View targetView = lastFocusedView != null ? lastFocusedView : recyclerView;
            // postDelayed pour être sûr que l'UI est prête
            recyclerView.postDelayed(new FilmsFocusTask(this, targetView, 1), 200);
        }
        // Any handled result sets isFilterActive, including cancelled ones.
        if (handled) {
            isFilterActive = true;
        }
    }

    @Override
    public final void onBackPressed() {

        // Back is handled in order: details panel, popup, drawer, handleBackPress, then the exit
        // check.
        if (hasSavedScroll) {
            hideDetailPanelThen(new FilmsUiTask(this, 14));
            return;
        }
        if (IptvUtils.isPopupShowing()) {
            IptvUtils.dismissPopup();
            return;
        }

        if (drawerLayout.o()) {
            // Le menu est ouvert, on le ferme
            restoreFocus2();
            drawerLayout.d();
        } else {
            if (handleBackPress()) {
                return;
            }

            // --- Logique pour double-tap ---
            long now = System.currentTimeMillis();
            // A second press within 600 ms asks for exit confirmation. Otherwise the time is
            // stored and a hint is shown.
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
}
