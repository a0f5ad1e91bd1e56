package com.albevo.wave_iptv;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.a0_2;

import com.google.android.material.imageview.ShapeableImageView;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import app.epg.GroupedSectionAdapter;
import app.epg.FilmsMenuClickListener;
import app.epg.FilmsActionClickListener;
import app.epg.IndexListener;
import app.epg.FocusCallback;
import app.epg.MarkerInterface;
import app.epg.FilmsAdapter;
import app.epg.PendingIdQueue;
import app.epg.FilmsActivityReceiver;
import app.epg.FilmsUiTask;
import app.epg.FocusWatcher;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import state.MutableUpdateState;

import model.ContentType;

import updater.UpdateState;
import updater.UpdateStatus;

import broadcast.BroadcastRegistrar;

import anim.ViewAnimatorListener;

/**
 * Grid screen for films or series with a group drawer. Receivers are registered in onResume and
 * removed in onPause, and onDestroy repeats the removal.
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface, IndexListener {

    public static final DecelerateInterpolator DECELERATE = new DecelerateInterpolator();
    public SearchView searchView;
    public DrawerLayout drawerLayout;
    public RecyclerView contentRecycler;
    public String contentType;
    public ExecutorService executor;
    public Handler mainHandler;
    public AppDatabase database;
    public GroupedSectionAdapter controller;
    public PopupWindow groupPickerPopup;
    public AlertDialog exitDialog;
    public UpdateViewModel updateViewModel;
    public BroadcastReceiver groupOrderReceiver;
    public BroadcastReceiver groupNameReceiver;
    public h_2 groupsFragment;
    public View paneContent;
    public FilmsAdapter filmsAdapter;
    public ShapeableImageView posterImage;
    public RecyclerView recyclerView;
    public String currentCategory;
    public View firstFocusView;
    public String currentGroupOriginalName;
    public View paneFilterContent;
    public TextView[] animatedViews;
    public AnimatorSet menuAnimatorSet;
    public float animationOffset;
    public TextView emptyMessage;
    public h_2 scrollListener;
    public View dimOverlay;
    public TextView titleText;
    public GridLayoutManager layoutManager;
    public RecyclerView categoryRecycler;
    public TextView subtitleText;
    public TextView statusText;
    public View staticMenu;
    public AnimatorSet focusAnimatorSet;
    public final HashMap contentCache;
    public boolean groupLocked;
    public final Handler uiHandler;
    public View lastFocusedView;
    public boolean isLoading;
    public boolean watchedBadgeEnabled;
    public long lastRequestTime;
    public long lastRequestKey;
    public final Set inFlightKeys;
    public final AtomicLong requestCounter;
    public final Handler delayHandler;
    public boolean animateLayout;
    public int lastFirstVisible;
    public int savedPosition;
    public boolean isFavoritesShown;
    public boolean isFilterActive;
    public boolean filterOpen;
    public int pendingFocusIndex;
    public boolean hasPendingFocus;
    public long lastUpdateVersion;
    public String contentFilter;
    public final ContentType disposables;
    public final ExecutorService backgroundExecutor;
    public volatile boolean isCancelled;
    public final RecyclerView.AdapterDataObserver dataObserver;
    public boolean hasSavedScroll;
    public String highlightedTitle;
    public boolean pendingRestore;
    public View footerView;
    public boolean isOnline;
    public final FilmsActivityReceiver contentWatchReceiver;
    public final FilmsActivityReceiver groupVisibilityReceiver;
    public final FilmsActivityReceiver contentWatchedReceiver;
    public final ContentType extraDisposables;

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (this.disposables != null) this.disposables.dispose();
        if (this.extraDisposables != null) this.extraDisposables.dispose();

        // shutdown() lets a task already queued on this executor finish, while backgroundExecutor
        // below gets shutdownNow(), which also interrupts running work.
        if (executor != null) {
            executor.shutdown();
        }

        if (delayHandler != null)
            delayHandler.removeCallbacksAndMessages(null);

        uiHandler.removeCallbacksAndMessages(null);

        // onPause has usually unregistered these receivers already, so a second unregister can
        // throw IllegalArgumentException; that case is ignored here.
        try {
            BroadcastRegistrar.getInstance(this).unregister(groupVisibilityReceiver);
        } catch (IllegalArgumentException ignored) {}

        try {
            BroadcastRegistrar.getInstance(this).unregister(contentWatchedReceiver);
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
                BroadcastRegistrar.getInstance(this).unregister(groupNameReceiver);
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
                UpdateState state = (UpdateState) ((MutableUpdateState) updateViewModel.state.stateFlow).getValue();
                if (state != null) isUpdateInProgress = state.inProgress;
            }
        } catch (Exception ignored) {}

        // The in-use flag is cleared only when no update reports inProgress; if reading the update
        // state throws, the update is treated as not in progress and the flag is cleared.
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
        // Only gaining focus updates the field. Losing focus leaves the last focused view in
        // place.
        if (hasFocus) {
            firstFocusView = v;
        }
    }

    public final boolean isVodAllGroupEnabled(String type) {
        // Any type other than films or series, compared case-insensitively, gives false whatever
        // the stored preference is.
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
                    drawerLayout.d();
                    return true;
                }
                if (focus == searchView.findViewById(R.id.search_button)) {
                    openGlobalSearch();
                    return true;
                }
                break;

            case 22: // DPAD_RIGHT
                if (drawerLayout.o() && contentRecycler.hasFocus()) {
                    drawerLayout.d();
                    scheduleScroll();
                    return true;
                }
                if (!drawerLayout.o()) {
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
                                // Right from any static menu entry sets the pending-focus flag and
                                // returns to the grid position instead of moving focus normally.
                                hasPendingFocus = true;
                                restoreFocusPosition();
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
                        int position = RecyclerView.L(focusedChild);
                        // Moves focus down one row by adding spanCount to the position; with 6
                        // columns, item 3 goes to item 9, and only if 9 is below the item count.
                        // If the layout manager is null, 6 is used.
                        int spanCount = (this.layoutManager != null) ? layoutManager.F : 6;
                        if (position + spanCount < filmsAdapter.items.size()) {
                            View next = recyclerView.getLayoutManager().s(position + spanCount);
                            // If no view comes back for the target index, the key falls through to
                            // default handling.
                            if (next != null) {
                                next.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                break;

            case 21: // DPAD_LEFT
                if (drawerLayout.o()) {
                    drawerLayout.d();
                    if (lastFocusedView != null) lastFocusedView.requestFocus();
                    return true;
                }
                // Records the focused grid position before focus leaves to the left. The key still
                // goes on to default handling.
                if (recyclerView.hasFocus()) {
                    View focused = recyclerView.getFocusedChild();
                    if (focused != null) pendingFocusIndex = RecyclerView.L(focused);
                }
                break;

            case 4: // BACK
                // A held BACK key (repeat count 1 or more) goes straight to the exit dialog,
                // before the drawer or any other back handling is checked.
                if (event.getRepeatCount() >= 1) {
                    showExitDialog();
                    return true;
                }
                if (drawerLayout.o()) {
                    restoreGroupFocus();
                    drawerLayout.d();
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
        
        // pendingFocusIndex becomes -1 when no grid item holds focus.
        View focused = recyclerView.getFocusedChild();
        if (focused != null) {
            pendingFocusIndex = RecyclerView.L(focused);
        } else pendingFocusIndex = -1;
        
        // This flag is set on every pause and cleared by onResume, which calls restoreFocus
        // exactly once per resume.
        isFilterActive = true;
        BroadcastRegistrar.getInstance(this).unregister(groupVisibilityReceiver);
        BroadcastRegistrar.getInstance(this).unregister(contentWatchedReceiver);
        BroadcastRegistrar.getInstance(this).unregister(contentWatchReceiver);
        if (groupNameReceiver != null) {
            try {
                BroadcastRegistrar.getInstance(this).unregister(groupNameReceiver);
            } catch (IllegalArgumentException ignored) {}
        }
        if (groupOrderReceiver != null) {
            try {
                unregisterReceiver(groupOrderReceiver);
            } catch (IllegalArgumentException ignored) {}
        }

        // These values go to WaveIPTVPrefs, a different file from the IPTVPrefs flags read
        // elsewhere in this class.
        SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (currentCategory != null && contentType != null) {
            migratePrefKey(editor, "lastGroup", currentCategory);
            migratePrefKey(editor, "lastContentType", contentType);
        }

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            lastFirstVisible = ((GridLayoutManager) lm).f1();
            // The scroll position is stored per type and group, for example
            // "lastFirstVisiblePosition_films_Action". A value of -1 is never written.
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

        // The full adapter is rebound only when the badge setting actually changed since it was
        // last applied.
        if (filmsAdapter != null && filmsAdapter.watchedBadgeEnabled != watchedBadgeEnabled) {
            filmsAdapter.watchedBadgeEnabled = watchedBadgeEnabled;
            filmsAdapter.notifyDataSetChanged();
        }
        if (controller != null) {
            controller.setWatchedBadgeEnabled(watchedBadgeEnabled);
        }

        updateViewModeToggleVisibility();

        UpdateState s;
        // Reloads only for a finished, COMPLETED update whose completedAt is newer than the last
        // one seen, so each completed update causes one fetch.
        if (updateViewModel != null
                && (s = (UpdateState) ((MutableUpdateState) updateViewModel.state.stateFlow).getValue()) != null
                && !s.inProgress
                && s.status == UpdateStatus.COMPLETED && s.completedAt > lastUpdateVersion) {
            fetchMediaData();
            lastUpdateVersion = s.completedAt;
        }
        mainHandler.post(new FocusWatcher(this, 0));

        // Receivers are registered again on every resume because onPause unregisters them.
        BroadcastRegistrar.getInstance(this).register(groupVisibilityReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
        BroadcastRegistrar.getInstance(this).register(contentWatchedReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));
        // Receivers are created once and reused, so onPause and onDestroy unregister the same
        // instances that were registered.
        if (groupNameReceiver == null) groupNameReceiver = new FilmsActivityReceiver(this, 1);
        BroadcastRegistrar.getInstance(this).register(groupNameReceiver,
            new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
        if (groupOrderReceiver == null) groupOrderReceiver = new FilmsActivityReceiver(this, 2);
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the group order receiver.
        registerReceiver(groupOrderReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"),
                Context.RECEIVER_NOT_EXPORTED);

        // Favourites are reloaded once on resume, and then the flag is cleared.
        if (isFavoritesShown) {
            loadFilms();
            isFavoritesShown = false;
        }
        
        if (isFilterActive) {
            isFilterActive = false;
            restoreFocus();
        }

        updateClearButton();
        refreshToolbarState();

        // startLoad runs in both branches. The highlighted group is reloaded only when the queue
        // yields ids, hasSavedScroll is set and the title is not empty.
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
        // The cache is emptied and the cancel flag reset before the fetch, so a new load does not
        // see results or cancellation left over from an earlier one.
        contentCache.clear();
        isCancelled = false;
        fetchMediaData();
        // onDestroy shuts the executor down, so it is rebuilt when null or shut down. Having one
        // thread keeps tasks in the order they were submitted.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.execute(new FilmsUiTask(this, 15));
    }
    
    public final void showEmptyMessage() {
        // contentFilter must be non-null. Any value other than the three handled here keeps the
        // previous text, but the message is still shown and the grid hidden.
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
        // Showing an empty state always releases the group lock.
        groupLocked = false;
        String message;
        // Titles are matched against fixed group names. When offline, the connection message
        // replaces both the generic and the per-group text.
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
        // If the section is missing, detached or not yet measured, the swap runs at once with no
        // fade and alpha is forced back to 1.
        if (section == null || !section.isAttachedToWindow()
                || section.getWidth() == 0 || section.getHeight() == 0) {
            afterSwap.run();
            if (section != null) section.setAlpha(1f);
            return;
        }

        // Any running fade is cancelled first, so quick focus changes do not stack animations on
        // the same section.
        if (focusAnimatorSet != null) { focusAnimatorSet.cancel(); focusAnimatorSet = null; }

        section.animate().cancel();
        // A hardware layer keeps the alpha animation from redrawing the whole section on every
        // frame.
        section.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        section.setAlpha(1f);

        // The fade dips to 0.65 over 120 ms, then returns to 1 over 180 ms, for 300 ms in total.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(section, View.ALPHA, 1f, 0.65f);
        fadeOut.setDuration(120L);
        fadeOut.setInterpolator(DECELERATE);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(section, View.ALPHA, 0.65f, 1f);
        fadeIn.setDuration(180L);
        fadeIn.setInterpolator(DECELERATE);

        AnimatorSet chain = new AnimatorSet();
        chain.playSequentially(fadeOut, fadeIn);

        // The content swap runs once the fade-out has finished
        fadeOut.addListener(new a0_2(afterSwap, 1));

        chain.addListener(new ViewAnimatorListener(this, section, 3));

        focusAnimatorSet = chain;
        chain.start();
    }

    /**
     * True when the stored pair no longer matches, meaning lastRequestTime differs from lastKey or
     * lastRequestKey differs from the token. A null token always gives false.
     */
    public final boolean isNewerThan(Long requestToken, long lastKey) {
        if (requestToken != null) {
            return (lastRequestTime != lastKey) || (!requestToken.equals(lastRequestKey));
        }
        return false;
    }

    public final void showExitDialog() {
        // Returns early while a dialog is already showing, so repeated BACK presses open only one.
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
        // Focus is requested after show(), once the button is in the dialog window.
        if (btnConfirm != null) btnConfirm.requestFocus();
    }

    public final void showItems(List items, boolean scrollToTop) {
        // Returns without touching the adapter once the activity is finishing or destroyed.
        if (this.recyclerView == null || filmsAdapter == null ||
                isDestroyed() || isFinishing()) {
            return;
        }

        if (this.recyclerView != null) {
            clearRecyclerAnimations();
            // The layout animation is set before setItems and scheduled after it, so the new
            // children play it. It is skipped while isLoading is set.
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

        // When scrollToTop is set, a task is posted on the main looper 100 ms later, after the new
        // items have been handed to the adapter.
        if (scrollToTop) {
            Handler scrollHandler = new Handler(Looper.getMainLooper());
            scrollHandler.postDelayed(new FilmsUiTask(this, 6), 100L);
        }
    }

    public final boolean isInsideGrid(View v) {
        if (v == null)
            return false;
        if (recyclerView == null)
            return false;
        ViewParent p = v.getParent();
        // Only ancestors are checked, so any descendant of the grid at any depth counts, but the
        // grid view itself does not.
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

        // The dialog is created before the listeners so they receive this dialog instance.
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

        // An unrecognised filter focuses "All" even though no check icon is shown for it.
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
}
