package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.util.FocusChangeHandler;

import com.bumptech.glide.o_2;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.SectionViewHolder;
import app.epg.GroupedSectionAdapter;
import app.epg.FilmsMenuClickListener;
import app.epg.FilmsActionClickListener;
import app.epg.IndexListener;
import app.epg.FocusCallback;
import app.epg.FilmsKeyListener;
import app.epg.FilmsLoadTask2;
import app.epg.FilmsActionTask;
import app.epg.FilmsActivityTask;
import app.epg.MarkerInterface;
import app.epg.StringUpdateTask;
import app.epg.FilmSortComparator;
import app.epg.FilmsAdapter;
import app.epg.ChannelHistoryManager;
import app.epg.GroupLoadTask;
import app.epg.DeferredAction;
import app.epg.FilmsActivityTask2;
import app.epg.ContentTask;
import app.epg.FilmsUiTask;
import app.epg.GroupsAdapter;
import app.epg.FilmsCleanupTask;
import app.epg.PagingState;

import app.adapters.FilmHistoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import app.session.SessionManager2;

import m5.g_2;

public class FilmsActivity extends BaseActivity implements
        View.OnFocusChangeListener,
        FocusCallback,
        MarkerInterface,
        IndexListener {

    public DrawerLayout drawerLayout;
    public View favoritesView;
    public String contentType;
    public String currentCacheKey;
    public ExecutorService executor;
    public Handler mainHandler;
    public ImageButton viewModeButton;
    public GroupedSectionAdapter groupController;
    public FilmHistoryAdapter historyAdapter;
    public BroadcastReceiver groupOrderReceiver;
    public View emptyView;
    public int collapsedMenuWidth;
    public SessionManager2 connectivityMonitor;
    public FilmsAdapter filmsAdapter;
    public ShapeableImageView ivMenuAvatar;
    public RecyclerView recyclerView;
    public TextView tvMenuProfileName;
    public String currentCategory;
    public LinearLayout detailsContainer;
    public String currentGroupOriginalName;
    public TextView categoryPositionText;
    public int currentPosition;
    public float focusScale;
    public TextView emptyMessage;
    public TextView titleView;
    public RecyclerView filmsMenuRecycler;
    public TextView descriptionView;
    public TextView favoriteLabel;
    public View footerView;
    public RatingBar ratingBar;
    public View filmsMenuView;
    public AnimatorSet focusAnimatorSet;
    public TextView header;
    public TextView ratingLabel;
    public FilmsActivityTask filmsRefreshTask;
    public View currentFocusedView;
    public GroupsAdapter integratedMenuAdapter;
    public String lastTitle;
    public final HashMap<String, List<GroupEntity>> groupsByType;
    public boolean groupLocked;
    public final Handler mainHandler2;
    public boolean isLoading;
    public boolean filterOpen;
    public final ArrayList<PagingState> groups;
    public final Set<String> inFlightKeys;
    public final ArrayList<Object> allMediaItems;
    public int currentPosition2;
    public boolean hasSavedScroll;
    public int retryCount;
    public long lastUpdateVersion;
    public int menuExpandedWidth;
    public boolean isFavoritesGroup;
    public String contentFilter;
    public String historyFilter;
    public boolean isDetailsShown;
    public boolean historyOpen;
    public boolean isScrollNeeded;
    /**
     * This is read by loadGroup, and volatile makes a write from another thread visible there.
     */
    public volatile boolean isCancelled;
    public boolean isAnimating;
    public int lastFocusedPosition;
    /**
     * This is the request version that updateGroups compares to drop stale retries.
     */
    public final AtomicLong lastAnimationTime;

    /**
     * A retry whose requestVersion no longer matches lastAnimationTime is dropped whole, so a
     * newer load wins and onDone is not run. In every other case onDone runs last, even when
     * filmsMenuRecycler is null.
     */
    public final void updateGroups(ArrayList<GroupEntity> newGroups, String type, boolean isRetry, long requestVersion, final FilmsActionTask onDone) {
        if (isRetry && lastAnimationTime.get() != requestVersion) return;
        if (filmsMenuRecycler != null) {
            preloadMediaGroupCounts();
            if (integratedMenuAdapter == null) {
                // The first adapter takes newGroups as given. filterGroups runs only when an
                // existing adapter receives a different list.
                this.integratedMenuAdapter = new GroupsAdapter(this, this, newGroups, new ChannelHistoryManager(this, 11));
                filmsMenuRecycler.setAdapter(integratedMenuAdapter);
            } else {
                if (!sameGroups(integratedMenuAdapter.groups, newGroups)) {
                    ArrayList<GroupEntity> mutableGroups = new ArrayList<>(newGroups);
                    ArrayList<GroupEntity> filteredGroups = GroupsAdapter.filterGroups(mutableGroups);
                    integratedMenuAdapter.groups = filteredGroups;

                    // Le groupe sélectionné est conservé seulement s'il figure encore dans la liste
                    Long selectedId = integratedMenuAdapter.selectedGroupId;
                    boolean stillPresent = false;
                    // A null selection or an empty filtered list leaves stillPresent false, so the
                    // selection is cleared.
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
            // This runs even when the list is unchanged, so the menu always redraws after a load.
            integratedMenuAdapter.notifyDataSetChanged();
            // Content is refreshed only when a category is open and the loaded type matches
            // contentType, so loading the other type's groups leaves the list alone.
            if (currentCategory != null && contentType != null && contentType.equals(type)) {
                executor.execute(new FilmsUiTask(this, 29));
            }
        }
        // The label counts newGroups before filtering. For example, 12 raw groups with 2 removed
        // by filterGroups still read "(12)".
        int visibleCount = newGroups.size();
        if (favoriteLabel != null) {
            // Any type other than "films" gets the series label. Both string names must exist,
            // because getString on the 0 returned for an unknown name throws.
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
    /**
     * historyFilter must not be null here. A value other than "all", "films" or "series" shows no
     * check mark and puts focus on the "all" option.
     */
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
        // Stream ids of 0 or below are ignored.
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
                // unmodifiableList only blocks adding and removing items. The FilmEntity objects
                // inside can still be changed.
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
        // Favorite flags are updated in place on the shared FilmEntity objects, and each group is
        // scanned in full, so a streamId listed in several groups gets the new flag everywhere.
        if (!favorite && previous) return;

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
        // With favorite set to true, the adapters are always notified, even if every flag already
        // matched. With false, they are notified only when some flag actually changed.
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
        // The locked state hides the list and clears the details, leaving only the placeholder
        // that names the group.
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

        // Ids missing from the current layout come back as null and are skipped.
        for (TextView tv : menuTexts) {
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setAlpha(1f);
            }
        }
    }
    /**
     * This only acts while filmsAdapter is the attached adapter, so the grouped view is left
     * alone. The caller passes the attempt count in retry.
     */
    public final void focusItemAt(int position, int retry) {
        if (recyclerView == null || recyclerView.getAdapter() != filmsAdapter) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        View child = layoutManager.findViewByPosition(position);
        if (child != null) {
            child.requestFocus();

            // A child view can be found for a position outside filmsAdapter.items. It still gets
            // focus, but details are bound only for an index inside the list.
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
                    o_2 req =
                            com.bumptech.glide.c_2.b(this)
                                    .e(this)
                                    .l(coverUrl)
                                    .a(((g_2) defaultRequestOptions()
                                            .d(x4.j.b))
                                            .o(com.bumptech.glide.Priority.IMMEDIATE));
                    req.H(new n5.e_2(req.B), null, req, q5.f_2.a);
                }

                bindDetails(current);
            }
        } else {
            // Limite le nombre de tentatives
            if (retry >= 5) {
                isScrollNeeded = true;
                ensureContentFocus();
                recyclerView.postDelayed(new FilmsUiTask(this, 26), 120);
                return;
            }
            recyclerView.o0(position);
            recyclerView.postDelayed(new DeferredAction(position, retry, 0, this), 100);
        }
    }   
    /**
     * The id -3 has no effect on the key, because the name "Favoris" always maps to
     * "special:favoris".
     */
    public final void showFavorites() {
        isFavoritesGroup = true;
        isDetailsShown = false;
        currentCategory = "Favoris";
        contentType = "favoris";
        currentCacheKey = buildGroupKey(-3L, "Favoris", "favoris");

        if (favoritesView != null) favoritesView.setVisibility(View.VISIBLE);
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        setFilterVisible(true);

        // The grouped view is left before the adapter is swapped, so filmsAdapter replaces it on
        // the same RecyclerView.
        if (isLoading) {
            exitGroupedView();
        }

        if (recyclerView.getAdapter() != filmsAdapter) {
            // filmsAdapter is emptied before it is attached, so the list stays empty until the
            // cleanup task fills it. Its focus, key and popup callbacks are then pointed back at
            // this activity.
            filmsAdapter.replaceItems(new ArrayList<>());
            recyclerView.setAdapter(filmsAdapter);
            filmsAdapter.setOnFocusChangeListener(this);
            filmsAdapter.itemKeyHandler = this;
            filmsAdapter.popupHolder = this;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(new FilmsCleanupTask(this, executor, 2),executor);
    }
    /**
     * isReverse stays true only when no dialog is given. A dialog without the switch, or with it
     * off, sorts in ascending order.
     */
    public final void sortItems(View dialogView, String criterion) {
        // Sans dialogue, l'ordre inverse reste actif
        boolean isReverse = true;
        if (dialogView != null) {
            CompoundButton sortSwitch = (SwitchCompat) dialogView.findViewById(com.haxapps.waveiptv.R.id.switchSortOrder);
            if (sortSwitch == null || !sortSwitch.isChecked()) {
                isReverse = false;
            }
        }

        // An empty criterion falls back to "date_ajout" and is never reversed, whatever the switch
        // says.
        final String effectiveCriterion = criterion.isEmpty() ? "date_ajout" : criterion;
        final boolean effectiveReverse = !criterion.isEmpty() && isReverse;

        android.util.Log.d("FilmsActivity", "Début du tri - allMediaItems contient: " + (allMediaItems != null ? allMediaItems.size() : "null") + " éléments");

        if (allMediaItems == null || allMediaItems.isEmpty()) {
            return;
        }

        if (!isFavoritesGroup && currentCategory != null) {
            currentCategory.equals(getString(com.haxapps.waveiptv.R.string.text_historique_de_lecture));
        }

        // The sort works on a copy, and the sorted copy goes to the UI through GroupLoadTask. If
        // the comparator throws, nothing is posted and the current order stays on screen.
        ArrayList<Object> sortedItems = new ArrayList<>(allMediaItems);
        try {
            Collections.sort(sortedItems, new FilmSortComparator(this, effectiveCriterion, effectiveReverse));

            runOnUiThread(new GroupLoadTask(this, sortedItems, 0));
        } catch (Exception e) {
        }
    }

    /**
     * Any type other than "series" (compared without case) reads and fills the "films" cache,
     * including "favoris". A missing or empty cache always goes through the loading task.
     */
    public final void loadGroup(String type, long requestVersion, boolean isRetry, final FilmsActionTask onDone) {
        String normalizedType = normalizeType(type);
        String normalizedCache = "series".equalsIgnoreCase(normalizedType) ? "series" : "films";

        List<GroupEntity> cachedGroups = groupsByType.get(normalizedCache);
        if (cachedGroups != null && !cachedGroups.isEmpty()) {
            // When isCancelled is set, the cached groups are posted as a copy straight to the main
            // thread, skipping the executor.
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
     * Nothing is shown while isLoading is set. total is currentPosition2 when it is positive,
     * otherwise the visible count.
     */
    public final void updateCounter(int index) {
        if (categoryPositionText == null) return;
        if (isLoading) return;
        int visibleCount = (filmsAdapter != null) ? filmsAdapter.items.size() : allMediaItems.size();
        int total = (currentPosition2 > 0) ? currentPosition2 : visibleCount;

        String displayTitle = (currentCategory != null)
                ? currentCategory.toUpperCase(java.util.Locale.getDefault())
                : getString(com.haxapps.waveiptv.R.string.vod_group_all).toUpperCase(java.util.Locale.getDefault());

        // contentFilter must not be null while isFavoritesGroup is set, because a switch on a null
        // String throws.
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
        // The history title is applied after the favorites title, so it wins when both flags are
        // set. historyFilter must not be null here, because a switch on a null String throws.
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
    /**
     * The favorites check comes first, and both special keys ignore streamId. Other groups get the
     * normalized type, "#" and the id; for example, a type normalized to "films" with id 42 gives
     * "films#42".
     */
    public final String buildGroupKey(long streamId, String groupName, String type) {
        String safeType = normalizeType(type);

        // cas spéciaux
        if ("Favoris".equalsIgnoreCase(groupName)) return "special:favoris";
        if (getString(com.haxapps.waveiptv.R.string.text_historique_de_lecture).equalsIgnoreCase(groupName)) return "special:history:" + safeType;

        return safeType + "#" + streamId;
    }

    /**
     * A value of -1 from either id means there is no usable session. In that case the list is
     * hidden and the invalid-session message is shown.
     */
    public final void loadInitialContent() {
        long userId = connectivityMonitor.b();
        long playlistId = connectivityMonitor.a();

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
        // The intent extra takes priority over the saved "lastContentType". The group is looked up
        // first under the per-type key, then under the generic "lastGroup". A type other than
        // films or series goes straight to the generic key.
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
        // Without both a type and a group, the first visible group is looked up on the UI thread,
        // using "films" when no type is known. Otherwise the saved group is loaded on the
        // executor.
        if (targetGroupOriginalName == null || targetType == null) {
            String fictitiousType = (targetType != null) ? targetType : "films";

            Log.d("FilmsActivity", "loadInitialContent: aucun groupe connu, recherche premier groupe visible pour type=".concat(fictitiousType));
            runOnUiThread(new StringUpdateTask(this, fictitiousType, 3));
        } else {
            executor.execute( new ContentTask(this, targetType, playlistId, targetGroupOriginalName, userId));
        }
    }
    /**
     * Favorites is checked before history, so it wins when both flags are set. For history,
     * historyAdapter is tried first, then whatever adapter the RecyclerView holds.
     */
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
        // The focus and key listeners are set on every call, even when the button ends up hidden.
        // The click listener from an earlier call is kept when no case matches.
        btnClearAll.setOnFocusChangeListener(new FocusChangeHandler (this, btnClearAll, 3 ));
        // Gestion des touches
        btnClearAll.setOnKeyListener(new FilmsKeyListener(this, 2));

        // Montrer ou cacher selon les cas
        clearContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

}
