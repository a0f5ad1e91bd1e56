/*
 * Shows watch-history entries, mixing FilmEntity and SerieEntity objects, in a RecyclerView, with
 * an optional "clear history" row at position 0. The list is replaced as a whole by updateItems
 * under historyLock; item count, view type and binding all shift positions by one while the clear
 * row is shown. The favoriteFilms and favoriteSeries sources of FavoritesManager are observed from
 * construction until the adapter is detached, and again after it is re-attached. A full bind loads
 * the cover with Glide and checks the favorite state off the main thread. A bind with a Bundle
 * payload only toggles the favorite icon.
 */
package app.adapters;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.epg.FavoritesManager;
import app.epg.FocusCallback;
import app.epg.FocusChangeHandler;
import app.epg.ItemLongClickListener3;
import app.epg.MarkerInterface;
import app.epg.ResultConsumer;
import app.epg.ActivityLaunchTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class FilmHistoryAdapter extends RecyclerView.Adapter {
    public MarkerInterface selectionListener;
    public final Context context;
    public ItemCallback clearHistoryListener;
    public ActivityLaunchTask historyRepository;
    public View anchorView;
    public PopupWindow popupWindow;
    public final Handler uiHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final LayoutInflater inflater;
    public final RequestOptions requestOptions;
    /**
     * Mixed list of FilmEntity and SerieEntity objects. Its reference is only swapped under
     * historyLock, never changed in place.
     */
    public ArrayList items;
    public final HashSet pendingIds;
    public FocusCallback focusChangeListener;
    public ItemListener itemClickListener;
    /**
     * Guards the swap of items and the snapshot and recheck reads in findPositionById.
     */
    public final Object historyLock;
    public final Object filmLock;
    /**
     * True by default. The clear row is added only while this is true and items is not empty.
     */
    public boolean showClearButton;
    private HistoryUpdateObserver filmsObserver;
    private HistoryUpdateObserver seriesObserver;
    /**
     * Keeps the two observers from being registered twice, since both the constructor and every
     * attach call observeHistory.
     */
    private boolean observingHistory;

    public FilmHistoryAdapter(Context context) {
        // Shared by every cover load: full disk caching, original size, high priority and no Glide
        // animation.
        this.requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .priority(Priority.HIGH)
                .dontAnimate();
        this.items = new ArrayList<>();
        this.showClearButton = true;
        this.pendingIds = new HashSet<>();
        this.filmLock = new Object();
        this.historyLock = new Object();
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The two observers differ only by their 0 and 1 code. Observation starts here, before the
        // adapter is attached to any RecyclerView.
        this.filmsObserver = new HistoryUpdateObserver(this, 0);
        this.seriesObserver = new HistoryUpdateObserver(this, 1);
        observeHistory();
    }

    /**
     * Registers both observers with observeForever, so they are not bound to a lifecycle and stay
     * active until onDetachedFromRecyclerView removes them.
     */
    private void observeHistory() {
        if (observingHistory) {
            return;
        }
        observingHistory = true;
        FavoritesManager.getInstance3(context).favoriteFilms.observeForever(filmsObserver);
        FavoritesManager.getInstance3(context).favoriteSeries.observeForever(seriesObserver);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Re-registers the observers after a detach. The flag makes this a no-op on the first
        // attach, because the constructor has already registered them.
        observeHistory();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (!observingHistory) {
            return;
        }
        // The flag is cleared first, so a later attach registers the observers again.
        observingHistory = false;
        FavoritesManager.getInstance3(context).favoriteFilms.removeObserver(filmsObserver);
        FavoritesManager.getInstance3(context).favoriteSeries.removeObserver(seriesObserver);
    }

    /**
     * Dismisses only a popup that exists and is showing, so it can be called at any time.
     */
    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns the index within items of the film (by streamId) or series (by seriesId) with the
     * given ID, or -1. The index does not count the clear row. Items of the other kind are
     * skipped.
     */
    public final int findPositionById(int targetId, boolean isSerie) {
        List<Object> allItems;
        synchronized (historyLock) {
            if (items.isEmpty()) {
                Log.d("FilmsHistoryAdapter", "[findPositionById] Liste historyItems vide, impossible de chercher " + (isSerie ? "série" : "film") + " ID: " + targetId);
                return -1;
            } else {
                // Scans a copy so the lock is not held during the loop and logging, while another
                // thread may still replace items.
                allItems = new ArrayList<>(items);
            }
        }
        Log.d("FilmsHistoryAdapter", "[findPositionById] Recherche " + (isSerie ? "série" : "film") + " ID: " + targetId + " dans " + allItems.size() + " items");
        for (int i = 0; i < allItems.size(); i++) {
            Object item = allItems.get(i);
            try {
                if (!isSerie && item instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) item;
                    if (film.streamId == targetId) {
                        Log.d("FilmsHistoryAdapter", "[findPositionById] Film ID " + targetId + " trouvé à pos " + i);
                        // Rechecks under the lock that index i in the current list still holds the
                        // same ID. If items was replaced meanwhile, it logs a warning and
                        // continues scanning rather than returning a stale index.
                        synchronized (historyLock) {
                            if (i < items.size() && items.get(i) instanceof FilmEntity && ((FilmEntity) items.get(i)).streamId == targetId) {
                                return i;
                            } else {
                                Log.w("FilmsHistoryAdapter", "[findPositionById] Film trouvé mais position " + i + " invalide/incohérente dans historyItems");
                            }
                        }
                    }
                } else if (isSerie && item instanceof SerieEntity) {
                    SerieEntity serie = (SerieEntity) item;
                    if (serie.seriesId == targetId) {
                        Log.d("FilmsHistoryAdapter", "[findPositionById] Série ID " + targetId + " trouvée à pos " + i);
                        synchronized (historyLock) {
                            if (i < items.size() && items.get(i) instanceof SerieEntity && ((SerieEntity) items.get(i)).seriesId == targetId) {
                                return i;
                            } else {
                                Log.w("FilmsHistoryAdapter", "[findPositionById] Série trouvée mais position " + i + " invalide/incohérente dans historyItems");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failing item is logged and skipped, so the scan goes on with the next index.
                Log.e("FilmsHistoryAdapter", "[findPositionById] Erreur lors de l'accès à l'item à position " + i, e);
            }
        }
        Log.d("FilmsHistoryAdapter", "[findPositionById] " + (isSerie ? "Série" : "Film") + " ID " + targetId + " non trouvé");
        return -1;
    }

    public void setOnClearHistoryClickListener(ItemCallback listener) {
        clearHistoryListener = listener;
    }

    /**
     * Copies the given list so that later changes by the caller do not affect the adapter, then
     * redraws every row.
     */
    public final void updateItems(ArrayList itemsList) {
        synchronized (historyLock) {
            items = new ArrayList<>(itemsList);
        }
        // Called after the lock is released, so the rebinds it triggers can take historyLock
        // without waiting on this call.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With three items and the clear row shown the count is 4. An empty list gives 0 and hides
        // the clear row.
        int size = items.size();
        return showClearButton && !items.isEmpty() ? size + 1 : size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list sends every plain bind down the full bind path.
        onBindViewHolder(holder, position, new ArrayList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int standardPosition;
        // A partial bind takes the first payload as a Bundle and only sets the favorite icon from
        // its "isFavorite" key. It leaves text, image and listeners as they are, and other holder
        // types are left untouched.
        if (!payloads.isEmpty()) {
            if (holder instanceof FilmViewHolder) {
                FilmViewHolder filmVH = (FilmViewHolder) holder;
                BaseBundle bundle = (Bundle) payloads.get(0);
                if (bundle.containsKey("isFavorite")) {
                    boolean favorite = bundle.getBoolean("isFavorite");
                    filmVH.favoriteIcon.setVisibility(favorite ? View.VISIBLE : View.GONE);
                    Log.d("FilmsHistoryAdapter", "Mise à jour payload: icône favori " + (favorite ? "visible" : "cachée") + " à position " + position);
                }
            }
            return;
        }
        int itemType = holder.getItemViewType();
        String name;
        String coverUrl;
        int streamId;
        final boolean isSerie;
        // Type 0 is the clear row. It only needs its click listener (code 11).
        if (itemType == 0) {
            HistoryViewHolder historyVH = (HistoryViewHolder) holder;
            historyVH.itemView.setOnClickListener(new com.google.android.material.datepicker.ViewClickListener(historyVH, 11));
        } else {
            // Removes the clear row from the position: with the row shown, adapter position 3 maps
            // to items index 2.
            if (showClearButton) {
                standardPosition = position - 1;
            } else {
                standardPosition = position;
            }
            Object item = items.get(standardPosition);
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                name = film.name;
                coverUrl = film.coverUrl;
                streamId = film.streamId;
                isSerie = false;
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                // For a series the name is read from extraInfo, the cover from groupTitle and the
                // ID from seriesId.
                name = serie.extraInfo;
                coverUrl = serie.groupTitle;
                streamId = serie.seriesId;
                isSerie = true;
            } else {
                // An unknown item gets an empty title, the default image (null cover) and streamId
                // -1.
                name = "";
                coverUrl = null;
                streamId = -1;
                isSerie = false;
            }
            FilmViewHolder filmVH = (FilmViewHolder) holder;
            TextView nameTextView = filmVH.title;
            nameTextView.setText(name);
            // Hidden first so a recycled holder does not keep the previous row's icon until the
            // async favorite check answers.
            filmVH.favoriteIcon.setVisibility(View.GONE);
            nameTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            nameTextView.setMarqueeRepeatLimit(-1);
            nameTextView.setSingleLine(true);
            nameTextView.setHorizontalFadingEdgeEnabled(true);
            nameTextView.setFadingEdgeLength(10);
            // TextView marquee scrolls only while the view is selected, so the title stays still
            // until it is selected.
            nameTextView.setSelected(false);
            filmVH.itemView.setOnFocusChangeListener(new FocusChangeHandler(this, filmVH, item));
            CompletableFuture<Boolean> favoriteFuture;
            // FavoriteCheck uses code 0 for series and 1 for films. supplyAsync with no executor
            // runs it on the common ForkJoinPool.
            if (isSerie) {
                favoriteFuture = CompletableFuture.supplyAsync(new FavoriteCheck(this, streamId, 0));
            } else {
                favoriteFuture = CompletableFuture.supplyAsync(new FavoriteCheck(this, streamId, 1));
            }
            // The result is delivered on the context's main executor, so ResultConsumer may touch
            // the holder's views. It also receives the streamId the check was made for.
            favoriteFuture.thenAcceptAsync(new ResultConsumer(this, filmVH, streamId, 2), androidx.core.content.ContextCompat.getMainExecutor(context));
            ImageView thumbnailImageView = filmVH.thumbnail;
            RequestOptions requestOptions = this.requestOptions;
            // A non-empty cover URL fades in over 100 ms. A null or empty one loads the default
            // drawable without a transition.
            if (coverUrl != null && !coverUrl.isEmpty()) {
                Glide.with(filmVH.itemView.getContext()).load(coverUrl).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade(100)).into(thumbnailImageView);
            } else {
                Glide.with(filmVH.itemView.getContext()).load(R.drawable.default_image).apply(requestOptions).into(thumbnailImageView);
            }
            // Click, long-click and key listeners are rebuilt on each bind so they refer to the
            // item now shown in this holder.
            filmVH.itemView.setOnClickListener(new ClickHandler(this, item, 2));
            filmVH.itemView.setOnLongClickListener(new ItemLongClickListener3(this, item, 5));
            filmVH.itemView.setOnKeyListener(new KeyHandler(this, 1));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the clear row, 2 for a SerieEntity and 1 for a FilmEntity or any other
        // object.
        if (position == 0 && showClearButton && !items.isEmpty()) {
            return 0; // Vue pour le bouton "Clear History"
        }
        int standardPosition;
        if (showClearButton) {
            standardPosition = position - 1;
        } else {
            standardPosition = position;
        }
        // Positions outside items get type 1 instead of throwing.
        if (standardPosition < 0 || standardPosition >= items.size()) {
            return 1; // Traiter comme film par défaut si position invalide
        }
        Object item = items.get(standardPosition);
        if (item instanceof FilmEntity) {
            return 1;
        } else if (item instanceof SerieEntity) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the clear button. Types 1 and 2 both use the film_item layout and
        // FilmViewHolder, so films and series share one row layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_clear_history_button, parent, false);
            return new HistoryViewHolder(this, view);
        }
        // The child views are looked up once here, and binds reuse the holder fields.
        View view = inflater.inflate(R.layout.film_item, parent, false);
        FilmViewHolder filmVH = new FilmViewHolder(view);
        filmVH.thumbnail = (ImageView) view.findViewById(R.id.ivFilmThumbnail);
        filmVH.title = (TextView) view.findViewById(R.id.tvFilmName);
        filmVH.favoriteIcon = (ImageView) view.findViewById(R.id.ivFavoriteIcon);
        return filmVH;
    }

    public void setOnItemClickListener(ItemListener listener) {
        itemClickListener = listener;
    }

    public void setOnFocusChangeListener(FocusCallback listener) {
        focusChangeListener = listener;
    }
}
