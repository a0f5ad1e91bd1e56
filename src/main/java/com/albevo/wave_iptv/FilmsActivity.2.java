package com.albevo.wave_iptv;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.widget.d0;
import androidx.media3.exoplayer.video.k_2;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j;

import com.bumptech.glide.o_2;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.GroupedSectionAdapter;
import app.epg.IndexListener;
import app.epg.FilmActionTask;
import app.epg.FocusCallback;
import app.epg.FilmsActionTask;
import app.epg.MarkerInterface;
import app.epg.GroupAdapter;
import app.epg.FilmsAdapter;
import app.epg.BackgroundLoadTask;
import app.epg.PlaybackSeekTask;
import app.epg.FilmsRefreshTask;
import app.epg.FilmsActivityCallback;
import app.epg.WidthAnimatorListener2;
import app.epg.FilmsAnimationListener;
import app.epg.FocusWatcher;
import app.epg.DelayedFocusTask;
import app.epg.FadeImageTarget;
import app.epg.FilmsActivityTask3;
import app.epg.RunnableWrapper;
import app.epg.ActivityTask;
import app.epg.PagingState;

import app.adapters.FilmHistoryAdapter;

import api.IdApiClient;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import app.session.SessionManager2;

import cache.CachePolicy;

import consumers.ConsumerObserver;

import disposal.ContentType;

import executors.ImageExecutors;

import imageoptions.ActivityTag;

import app.rx.DelayedSingleObserver;

import schedulers.Schedulers;

import sources.CallableSource;

import streams.ObservableSubscribeOn;

import uithread.ObservableFactory;
import uithread.ObservableScheduler;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface, IndexListener {

    public String currentQuery;

    public SearchView searchView;

    public ValueAnimator detailAnimator;

    public DrawerLayout drawerLayout;

    public RecyclerView contentRecycler;

    public ActivityTask pendingHideTask;

    public String contentType;

    public String currentCacheKey;

    public IdApiClient pageLoader;

    public ImageButton leftButton;

    public ExecutorService executor;

    public View viewModeContainer;

    public Handler mainHandler;

    public ImageButton viewModeButton;

    public FocusWatcher pendingShowTask;

    public GroupedSectionAdapter groupController;

    public PagingState currentGroup;

    public FilmHistoryAdapter historyAdapter;

    public int savedGroupKey;

    public SessionManager2 connectivityMonitor;

    public UserDao userDao;

    public FilmsAdapter filmsAdapter;

    public ShapeableImageView avatarView;

    public RecyclerView recyclerView;

    public TextView menuProfileName;

    public String currentCategory;

    public View firstFocusView;

    public String lastTitle;

    public View staticMenu;

    public TextView categoryPositionText;

    public RunnableWrapper pendingPosterTask;

    public int savedItemPosition;

    public ImageView mainFilmImage;

    public TextView titleView;

    public TextView filmSummary;

    public TextView releaseDateView;

    public TextView genresView;

    public TextView durationView;

    public TextView directorView;

    public View dimOverlay;

    public TextView castView;

    public TextView ratingLabel;

    public RatingBar ratingBar;

    public TextView activePlaylistLabel;

    public WeakReference pendingFocusRef;

    public String lastSearchQuery;

    public final Handler mainHandler2;

    public View lastFocusedView;

    public boolean isLoading;

    public boolean isBackPressed;

    public final ArrayList<PagingState> groups;

    public boolean usePosterMode;

    public int lastFocusIndex;

    public final Handler backgroundHandler;

    public boolean isMenuOpen;

    public boolean isFocusPending;

    public int lastFocusedPosition;

    public int collapsedMenuWidth;

    public int focusedIndex;

    public boolean episodesLoaded;

    public boolean isDetailsShown;

    public String lastIndexLetter;

    public String savedQuery;

    public final ArrayList<GroupEntity> currentItems;

    public boolean isFavoritesGroup;

    public boolean isAnimating;

    public boolean hasContentType;

    public boolean hasSavedScroll;

    public int menuExpandedWidth;

    public String activeItemTitle;

    public final Handler animHandler;

    public final AtomicLong lastAnimationTime;

    public volatile boolean animationRunning;

    public boolean isMenuFocused;

    public final Handler focusHandler;

    public final ContentType disposables2;

    public final void loadSerieImage(SerieEntity item, ImageView view) {
        // No image request is started for an activity that is finishing or destroyed, or without a
        // target view.
        if (!isFinishing() && !isDestroyed() && view != null) {
            // groupTitle holds the image URL here; null or empty shows the placeholder instead.
            String imageUrl = item.groupTitle;
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Drawable currentDrawable = view.getDrawable();
                o_2 request = com.bumptech.glide.c_2.b(this).e(this).l(item.groupTitle)
                        .a(((ActivityTag) imageRequestOptions().cachePolicy(CachePolicy.PRESET))
                                .priority(com.bumptech.glide.j.HIGH));
                request.H(new FadeImageTarget(currentDrawable, view, 1), null, request, ImageExecutors.DEFAULT);
            } else {
                view.setImageResource(com.haxapps.waveiptv.R.drawable.placeholder);
            }
        }
    }

    public final void applyFilmList(HashMap<?, ?> cachedItemsMap, List<GroupEntity> groupList) {
        if (contentRecycler == null) return;

        // A null list is treated as empty, and the copy keeps later changes to the caller's list
        // out of currentItems and the adapter.
        ArrayList<GroupEntity> safeGroups = (groupList != null) ? new ArrayList<>(groupList) : new ArrayList<>();

        String resolvedType = "VOD";
        // Only "series" (any case) maps to SERIE; every other contentType, including null, is
        // handled as VOD.
        if ("series".equalsIgnoreCase(contentType)) resolvedType = "SERIE";

        GroupAdapter adapter = (contentRecycler.getAdapter() instanceof GroupAdapter) ?
                (GroupAdapter) contentRecycler.getAdapter() : null;

        // A list counts as unchanged only when an adapter already exists; on first use the adapter
        // is always created.
        boolean isSameList = (adapter != null) && isSameList(currentItems, safeGroups);

        // ⚡ Update currentItems SEULEMENT si nécessaire
        if (!isSameList) {
            currentItems.clear();
            currentItems.addAll(safeGroups);
        }

        // ⚡ Adapter différemment selon si c’est une liste existante
        if (adapter != null) {
            // The type is refreshed even when the list is unchanged, since contentType can switch
            // without the groups changing.
            adapter.type = resolvedType;

            if (!isSameList) {
                ArrayList<GroupEntity> newGroups = new ArrayList<>(safeGroups);
                if (adapter.groups != newGroups) {
                    boolean isSame = true;

                    if (adapter.groups == null || adapter.groups.size() != newGroups.size()) {
                        isSame = false;
                    } else {
                        for (int i = 0; i < adapter.groups.size(); i++) {
                            GroupEntity oldF = (GroupEntity) adapter.groups.get(i);
                            GroupEntity newF = newGroups.get(i);
                            // Two groups match when they are the same object, or when id, order
                            // and shown name all agree; the shown name is the custom name, else
                            // the original name.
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
                        // The diff is computed against the old list first; the adapter must hold
                        // the new list before the updates are dispatched, so rebinding reads the
                        // new data.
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
            // With a non-empty list this always gives 0, so focus goes to the first group.
            int targetPos = Math.max(0, Math.min(0, currentItems.size() - 1));

            contentRecycler.post(new DelayedFocusTask(this, targetPos, 4));
        }
    }

    public final void clearDetailViews() {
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
        mainFilmImage.setImageResource(com.haxapps.waveiptv.R.drawable.default_image);
    }

    public final void loadFilmAsync(long movieId) {
        // Charge le film en arrière-plan puis publie le résultat via le handler principal
        ExecutorService executor = this.executor != null ? this.executor : Executors.newSingleThreadExecutor();
        Handler handler = mainHandler != null ? mainHandler : new Handler(Looper.getMainLooper());
        executor.execute(new k_2(this, movieId, handler, 3));
    }

    public final void showFilmDetails(FilmEntity item) {
        if (item == null) return;

        // currentQuery records which item the details show; clearDetailViews resets it to null.
        currentQuery = entityKey(item);
        animateDetailsThen(new FilmActionTask(this, item, 2));
    }

    public final void hideDetailPanel() {
        // animationRunning is cleared even when no panel is open.
        animationRunning = false;
        if (!hasSavedScroll) return;

        // Queued show and hide callbacks are dropped first, so a late show cannot reopen the panel
        // while it collapses.
        if (pendingShowTask != null) {
            focusHandler.removeCallbacks(pendingShowTask);
            pendingShowTask = null;

        }

        if (pendingHideTask != null) {
            animHandler.removeCallbacks(pendingHideTask);
            pendingHideTask = null;
        }

        // A running animation is cancelled so two animators never drive the width at once.
        if (detailAnimator != null && detailAnimator.isRunning()) {
            detailAnimator.cancel();
        }

        fadeOutHeaders();

        // Collapses from menuExpandedWidth to 0 over 200 ms.
        detailAnimator = ValueAnimator.ofInt(menuExpandedWidth, 0);
        detailAnimator.setDuration(200);
        detailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        detailAnimator.addUpdateListener(new WidthAnimatorListener2(this, 0));
        detailAnimator.addListener(new FilmsAnimationListener(this, 1));
        detailAnimator.start();
    }

    public final void showHistory() {
        isFavoritesGroup = true;
        isDetailsShown = false;
        currentCategory = "Historique de lecture";
        contentType = "historique";
        // -2 is the group id used for the history key.
        currentCacheKey = buildGroupKey(-2, currentCategory, contentType);
        // isLoading marks the grouped view here, which is left before showing history.
        if (isLoading) exitGroupedView();

        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        if (currentAdapter != historyAdapter && currentAdapter != filmsAdapter) {
            Log.d("FadeMove", "Adaptateur actuel dans RecyclerView: " +
                    (currentAdapter != null ? currentAdapter.getClass().getSimpleName() : "null"));
        }

        // The UI refresh runs only when the RecyclerView holds one of this activity's own
        // adapters; the load itself always goes to the executor.
        if (currentAdapter instanceof FilmsAdapter && currentAdapter == filmsAdapter) {
            runOnUiThread(new FilmsRefreshTask(this, 2));
        } else if (currentAdapter instanceof FilmHistoryAdapter && currentAdapter == historyAdapter) {
            runOnUiThread(new FilmsRefreshTask(this, 3));
        }
        executor.execute(new FilmsRefreshTask(this, 4));
    }

    public final void loadFilmPoster(FilmEntity item, boolean alllow_delay) {
        if (item.coverUrl != null && !item.coverUrl.isEmpty()) {
            // In the grouped view, poster loads are debounced: each call drops the pending one, so
            // only the last item shown within 600 ms is loaded.
            if (alllow_delay && isLoading) {
                Runnable delayedTask = new FilmActionTask(this, item, 3);
                if (pendingPosterTask != null) backgroundHandler.removeCallbacks(pendingPosterTask);
                pendingPosterTask = new RunnableWrapper(delayedTask, 0);
                backgroundHandler.postDelayed(pendingPosterTask, 600);
            } else {
                loadFilmImage(item, mainFilmImage);
            }
        } else {
            mainFilmImage.setImageResource(com.haxapps.waveiptv.R.drawable.default_image);
        }
    }

    public final void hideDetailPanelThen(Runnable onComplete) {
        animationRunning = false;
        // onComplete always runs: at once when there is nothing to hide or no dimOverlay,
        // otherwise it is handed to the end listener of the collapse animation.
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
        // Set before the collapse starts and logged as disableStaticMenuAnimation.
        isMenuFocused = true;

        detailAnimator = ValueAnimator.ofInt(menuExpandedWidth, 0);
        detailAnimator.setDuration(200);
        detailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        detailAnimator.addUpdateListener(new WidthAnimatorListener2(this, 2));
        detailAnimator.addListener(new listeners.FilmsTask(this, onComplete, 2));
        detailAnimator.start();
    }

    public final void logFocusState(String eventOrMethodName) {
        View focused = getCurrentFocus();
        String focusedName;
        if (focused == null) {
            focusedName = "null";
        } else {
            try {
                // Views without a resource entry name, such as View.NO_ID (-1), throw here and are
                // logged by hex id, e.g. "unknown-ffffffff".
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

    public final void updateGroupTitle(PagingState group, int absoluteIndex) {
        // Only shown in the grouped view.
        if (!isLoading || categoryPositionText == null) return;
        if (group == null) {
            categoryPositionText.setText("");
            return;
        }

        // pageIndex is taken as the total when positive, else the loaded item count. The position
        // is 1-based and capped: index 4 with total 3 shows 3/3; total 0 shows 0/0.
        int total = group.pageIndex;
        if (total <= 0) {
            total = group.items.size();
        }
        int position = total == 0 ? 0 : Math.min(absoluteIndex + 1, total);

        categoryPositionText.setText(String.format(Locale.getDefault(), "%s • %s (%d/%d)", getString(com.haxapps.waveiptv.R.string.vod_group_all), group.title, position, total));
    }

    public final void refreshViewCount() {

        if (activePlaylistLabel == null || connectivityMonitor == null) return;

        long activePlaylistId = connectivityMonitor.getActivePlaylistId();

        // -1 means no active playlist; the label is cleared and nothing is queried.
        if (activePlaylistId == -1) {
            activePlaylistLabel.setText("");
            return;
        }


        executor.execute(new FilmsActionTask(this, activePlaylistId, 2));
    }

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
            // btnSort is the default right and forward target; the inner text field and plate get
            // it too, since D-pad focus usually sits inside the SearchView rather than on it.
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
            // Up points back to itself, so D-pad up does not leave the button.
            viewModeButton.setNextFocusUpId(com.haxapps.waveiptv.R.id.btnViewMode);
            Log.d("FilmsActivity", "btnViewMode navigation configured: LEFT->searchView, RIGHT->btnSort");
        }

        // btnSort.LEFT -> searchView si ViewMode n'est pas disponible
        if (leftButton != null) {
            // Left from sort mirrors the right links: view mode when shown, else the search field.
            int sortLeftTarget = useContainer ?
                    com.haxapps.waveiptv.R.id.btnViewMode :
                    com.haxapps.waveiptv.R.id.searchView;
            leftButton.setNextFocusLeftId(sortLeftTarget);
            Log.d("FilmsActivity", "btnSort nextFocusLeft set to: " + sortLeftTarget +
                    " (" + (useContainer ? "btnViewMode" : "searchView") + ")");
        }
    }

    public final void subscribeRecommendations() {
        if (!isFocusPending || isMenuOpen || isLoading || contentType == null) {
            return;
        }

        // isMenuOpen acts as the in-flight flag: it is set before subscribing, so a second call
        // returns here until it is reset.
        if (isFavoritesGroup || isDetailsShown || isLoading || isMenuOpen || !isFocusPending) {
            return;
        }

        SessionManager2 session = SessionManager2.getInstance(this);
        long profileId = session.getActiveProfileId();
        long playlistId = session.getActivePlaylistId();

        // With no active profile or playlist the pending request is dropped, not retried.
        if (profileId == -1 || playlistId == -1) {
            isFocusPending = false;
            return;
        }

        isMenuOpen = true;

        BackgroundLoadTask groupsOperation =
                new BackgroundLoadTask(5, profileId, playlistId, this);

        ObservableSubscribeOn cachedTask = new CallableSource(groupsOperation, 1)
                .subscribeOn(Schedulers.background);

        FilmsActivityCallback onNext = new FilmsActivityCallback(this, 0);
        FilmsActivityCallback onError = new FilmsActivityCallback(this, 1);
        ObservableScheduler observerScheduler = ObservableFactory.mainThread();

        ConsumerObserver consumer = new ConsumerObserver(onNext, onError);

        // Same contract as RxJava's subscribe: a NullPointerException passes through, any other
        // failure goes to d_2.x and is rethrown as a NullPointerException carrying the cause.
        try {
            cachedTask.subscribe(new DelayedSingleObserver(consumer, observerScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable t) {
            com.bumptech.glide.d_2.x(t);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(t);
            throw npe;
        }
        // Added only after a successful subscribe, so it is disposed with the other subscriptions.
        disposables2.add(consumer);
    }

    public final void loadSeriePoster(SerieEntity item, boolean alllow_delay) {
        if (item.groupTitle != null && !item.groupTitle.isEmpty()) {
            // Same 600 ms debounce as film posters, sharing pendingPosterTask, so a series load
            // also replaces a pending film load.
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
        if (menuProfileName != null && avatarView != null) {
            menuProfileName.setText(getString(com.haxapps.waveiptv.R.string.text_profil));
            menuProfileName.setVisibility(View.GONE);
            avatarView.setImageResource(com.haxapps.waveiptv.R.drawable.ic_profile_placeholder);
        }
    }

    public final void restoreScrollPosition() {
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return;
        }

        RecyclerView.LayoutManager layoutMgr = recyclerView.getLayoutManager();
        if (layoutMgr == null) return;

        // --- Cas spécial : vue groupée ---
        if (isLoading && groupController != null && !groups.isEmpty()) {
            // If the remembered group is gone, the first group is used and lastFocusIndex reset,
            // since the old index belongs to another group.
            PagingState group = (currentGroup != null && groups.contains(currentGroup)) ? currentGroup : groups.get(0);

            if (currentGroup == null || !groups.contains(currentGroup)) {
                lastFocusIndex = 0;
            }

            // An empty group gets a load task posted instead of a focus move.
            if (group.items.isEmpty()) {
                recyclerView.post(new FilmsActionTask(this, group.id, 1));
                return;
            }

            // Clamped into the group: lastFocusIndex 12 with 5 items gives 4.
            int safeGroupId = Math.max(0, Math.min(lastFocusIndex, group.items.size() - 1));
            recyclerView.post(new PlaybackSeekTask(this, group.id, safeGroupId, 1));
        } else {
            int itemCount = recyclerView.getAdapter().getItemCount();
            // A position outside the adapter falls back to 0.
            int safeFocusIndex = (lastFocusedPosition >= 0 && lastFocusedPosition < itemCount) ? lastFocusedPosition : 0;

            if (layoutMgr instanceof GridLayoutManager) {
                GridLayoutManager gridManager = (GridLayoutManager) layoutMgr;
                gridManager.H0(safeFocusIndex);
                // The follow-up is posted so it runs after the current layout pass.
                recyclerView.post(new androidx.activity.o_2(this, gridManager, safeFocusIndex, 12));
            } else if (layoutMgr instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutMgr;
                linearManager.H0(safeFocusIndex);
                recyclerView.post(new androidx.activity.o_2(this, linearManager, safeFocusIndex, 13));
            } else {
                // Fallback générique
                layoutMgr.H0(safeFocusIndex);
                recyclerView.requestFocus();
            }
        }
    }

    public final void showSerieDetails(SerieEntity item) {
        if (item == null) return;

        currentQuery = entityKey(item);
        animateDetailsThen(new FilmsActivityTask3(this, item, 3));
    }

}
