/*
 * Backs a RecyclerView grid of films and series. Item lists are replaced with setItems or
 * replaceItems, or extended with appendItems. Each bind fills the name, poster and favorite state,
 * then attaches click, key, long-press and focus listeners from other classes. Favorite and
 * watched changes arrive as Bundle payloads, so only one icon view changes instead of the whole
 * row. A weak RecyclerView reference and two favorites observers are held while attached and
 * dropped on detach, and writes to items and allItems happen under itemsLockAll.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FilmsAdapter extends RecyclerView.Adapter<FilmViewHolder> implements Readiness {

    /**
     * The list shown and bound by position. getItemCount and getItem read it without taking
     * itemsLockAll.
     */
    public final ArrayList items;
    /**
     * Copy kept alongside items by setItems and replaceItems. appendItems does not add to it, so
     * after an append the two lists differ.
     */
    public final ArrayList allItems;
    public final LayoutInflater inflater;
    public final Context context;
    public final FilmsActivity filmsActivity;
    /**
     * Saved and set again by setItems and replaceItems if it turns null during
     * notifyDataSetChanged.
     */
    public FocusCallback onFocusChangeListener;
    public MarkerInterface itemKeyHandler;
    public EmptyCallback onItemKeyListener;
    /**
     * Cleared on detach, which disposes any subscriptions added to it.
     */
    public final CompositeDisposable imageCache;
    public final ExecutorService executor;
    public final Handler mainHandler;
    /**
     * Set on attach and reset on detach. Because it is weak, it doesn't keep a detached
     * RecyclerView alive, and isReady treats a cleared reference as not ready.
     */
    public WeakReference recyclerRef = new WeakReference(null);
    public android.widget.PopupWindow popup;
    public android.view.View popupAnchor;
    public IndexListener popupHolder;
    public final RequestOptions glideOptions;
    public final FixedPreloadSizeProvider<Object> thumbSizer;
    /**
     * Layout mode from the constructor: 0 becomes 1, and 2 selects the grouped poster layout and
     * sizes.
     */
    public final int gridMode;
    /**
     * When false, watched badges stay hidden on both full binds and isWatched payloads.
     */
    public boolean showWatchedBadges = false;
    public final Object itemsLock = new Object();
    /**
     * Guards items and allItems during replacement, appends, watched updates, id searches and
     * stable-id lookups.
     */
    public final Object itemsLockAll = new Object();
    public final java.util.HashSet loadedIds = new java.util.HashSet();
    /**
     * Mode 0 watches favorite channels and mode 1 watches favorite films. Both use observeForever
     * and are removed in onDetachedFromRecyclerView.
     */
    private final app.epg.MediaFavoriteObserver channelsObserver = new app.epg.MediaFavoriteObserver(this, 0);
    private final app.epg.MediaFavoriteObserver filmsObserver = new app.epg.MediaFavoriteObserver(this, 1);

    @Override
    public final boolean isReady() {
        // Ready only when there are items, the RecyclerView is still referenced, it is not in a
        // layout pass or waiting on adapter updates, and at least one child view exists. Any
        // failing check returns false.
        synchronized (this.itemsLockAll) {
            if (this.items.isEmpty()) {
                return false;
            }
        }
        WeakReference weakReference = this.recyclerRef;
        androidx.recyclerview.widget.RecyclerView recyclerView = weakReference != null ? (androidx.recyclerview.widget.RecyclerView) weakReference.get() : null;
        if (recyclerView == null) {
            return false;
        }
        if (recyclerView.isComputingLayout() || recyclerView.hasPendingAdapterUpdates()) {
            return false;
        }
        return recyclerView.getChildCount() > 0;
    }

    public FilmsAdapter(Context context, FilmsActivity filmsActivity, List list, int i) {
        this.items = new ArrayList();
        this.allItems = new ArrayList();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.filmsActivity = filmsActivity;
        // A mode of 0 is stored as 1 and other values are kept. The layout and size choices test
        // only for 2.
        this.gridMode = i == 0 ? 1 : i;
        this.imageCache = new CompositeDisposable();
        this.executor = Executors.newFixedThreadPool(4);
        new Handler(Looper.getMainLooper());

        // Glide options sized to the poster dimensions of the layout
        android.content.res.Resources res = context.getResources();
        // Mode 2 reads the grouped poster dimensions and every other mode reads the grid ones. The
        // same width and height feed both the Glide override and the preload size provider.
        int heightRes = i == 2 ? R.dimen.vod_grouped_poster_height : R.dimen.vod_grid_poster_height;
        int widthRes = i == 2 ? R.dimen.vod_grouped_item_width : R.dimen.vod_grid_poster_width;
        int posterW = res.getDimensionPixelSize(widthRes);
        int posterH = res.getDimensionPixelSize(heightRes);

        RequestOptions baseOptions = new RequestOptions()
                        .override(posterW, posterH)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        this.glideOptions = baseOptions.dontAnimate();
        this.thumbSizer = new FixedPreloadSizeProvider<>(posterW, posterH);

        // Stable ids come from getItemId, which derives them from the stream, series or record id
        // of each item.
        setHasStableIds(true);
        // A null or empty list leaves both lists empty.
        if (list != null && !list.isEmpty()) {
            setItems(list);
        }

        // Observer pour mettre à jour les favoris quand ils changent
        FavoritesManager.getInstance3(context).favoriteChannels.observeForever(channelsObserver);

        // Both observers are registered here and again in onAttachedToRecyclerView, and removed on
        // detach. This way a re-attached adapter keeps receiving favorite updates.
        FavoritesManager.getInstance3(context).favoriteFilms.observeForever(filmsObserver);
    }

    @Override
    public FilmViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        android.view.View view;
        // View type 1 inflates the skeleton placeholder. Any other type uses the grouped or grid
        // poster layout chosen by gridMode.
        if (i == 1) {
            // Skeleton view
            view = inflater.inflate(R.layout.film_item_skeleton, viewGroup, false);
        } else {
            // Use gridMode to choose layout
            int layoutRes = (gridMode == 2) ? R.layout.film_item_grouped : R.layout.film_item;
            view = inflater.inflate(layoutRes, viewGroup, false);
        }

        // The watched badge view is looked up by id and can be null, so every use of detailView
        // checks it first.
        FilmViewHolder holder = new FilmViewHolder(view);
        holder.context = view.getContext();
        holder.logoView = view.findViewById(R.id.ivFilmThumbnail);
        holder.nameView = view.findViewById(R.id.tvFilmName);
        holder.statusView = view.findViewById(R.id.ivFavoriteIcon);
        holder.detailView = view.findViewById(R.id.tvWatchedBadge);


        return holder;
    }

    @Override
    public void onBindViewHolder(FilmViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind through the two-argument overload.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            // Only the first Bundle is inspected. isFavorite toggles the favorite icon, isWatched
            // toggles the badge, and any other key falls back to a full bind.
            android.os.Bundle bundle = (android.os.Bundle) payloads.get(0);
            if (bundle.containsKey("isFavorite")) {
                boolean isFavorite = bundle.getBoolean("isFavorite");
                android.widget.ImageView statusIcon = holder.statusView;
                statusIcon.setVisibility(isFavorite ? android.view.View.VISIBLE : android.view.View.GONE);
            } else if (bundle.containsKey("isWatched")) {
                boolean isWatched = bundle.getBoolean("isWatched");
                android.view.View watchBadge = holder.detailView;
                if (watchBadge != null) {
                    // The badge shows only if badges are enabled and the item is watched, which
                    // matches the full bind.
                    watchBadge.setVisibility((showWatchedBadges && isWatched) ? android.view.View.VISIBLE : android.view.View.GONE);
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    @Override
    public void onBindViewHolder(FilmViewHolder holder, int position) {
        Object item;
        item = items.get(position);

        android.view.View rootView = holder.itemView;
        // For non-grouped layouts, positions 0, 6, 12 and so on send left focus to
        // menuFilmsClickable. Other positions clear any left target a recycled view kept.
        if (gridMode != 2 && position % 6 == 0) {
            rootView.setNextFocusLeftId(R.id.menuFilmsClickable);
        } else {
            rootView.setNextFocusLeftId(android.view.View.NO_ID);
        }

        String name = "";
        String imageUrl = null;
        String transitionName = null;

        // Films and series supply the name, the poster URL and a shared-element transition name,
        // such as poster_film_42 for streamId 42. Any other type leaves an empty name and a null
        // URL and transition name.
        if (item instanceof FilmEntity filmEntity) {
                name = filmEntity.name;
                imageUrl = filmEntity.getLogoUrl();
                transitionName = "poster_film_" + filmEntity.streamId;
        } else if (item instanceof SerieEntity serieEntity) {
                name = serieEntity.title;
                imageUrl = serieEntity.getLogoUrl();
                transitionName = "poster_serie_" + serieEntity.seriesId;
        } else {
                // Unknown item type, use defaults
        }

        android.widget.TextView nameView = holder.nameView;
        if (nameView != null) {
            nameView.setText(name);
        }
        holder.itemView.setContentDescription(name);

        // Hide favorite by default
        android.widget.ImageView statusIcon = holder.statusView;
        // Reset first because holders are recycled. The favorite query below gets the holder
        // through ViewUpdateConsumer and may show the icon later.
        statusIcon.setVisibility(android.view.View.GONE);

        // Check if favorite
        android.content.Context context = this.context;
        if (item instanceof FilmEntity filmEntity1) {
                // Films are looked up with queryFavoriteFilm by streamId, and series with
                // queryFavoriteChannel by seriesId.
                FavoritesManager.getInstance3(context).queryFavoriteFilm(filmEntity1.streamId, new app.epg.ViewUpdateConsumer(holder, filmEntity1, 0));
        } else if (item instanceof SerieEntity serieEntity1) {
                FavoritesManager.getInstance3(context).queryFavoriteChannel(serieEntity1.seriesId, new app.epg.ViewUpdateConsumer(holder, serieEntity1, 1));
        } else {
                // Unknown item type - no favorite check
        }

        // Show watched badge
        android.view.View watchedBadge = holder.detailView;
        if (watchedBadge != null) {
            // The badge reads FilmEntity.favorite, the field that setWatched writes. Series
            // therefore never show a badge on a full bind.
            if (showWatchedBadges && item instanceof FilmEntity && ((FilmEntity) item).favorite) {
                watchedBadge.setVisibility(android.view.View.VISIBLE);
            } else {
                watchedBadge.setVisibility(android.view.View.GONE);
            }
        }

        android.widget.ImageView logoView = holder.logoView;

        // Set transition name for shared element animation
        logoView.setTransitionName(transitionName);


        // Use MARQUEE for long titles
        if (nameView != null) {
            // A repeat limit of -1 makes the marquee repeat without end on a single line.
            nameView.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
            nameView.setHorizontallyScrolling(true);
            nameView.setMarqueeRepeatLimit(-1);
            nameView.setSingleLine(true);
        }

        // Load the poster, or the default image when there is no URL
        android.content.Context ctx = holder.context;
        RequestOptions opts = this.glideOptions;
        // A non-empty URL loads with a 100 ms cross-fade. A null or empty URL loads the bundled
        // default_image with the same size options and no transition.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(ctx).load(imageUrl).apply(opts).transition(DrawableTransitionOptions.withCrossFade(100)).into(logoView);
        } else {
            Glide.with(ctx).load(R.drawable.default_image).apply(opts).into(logoView);
        }

        if (nameView != null) {
            nameView.setVisibility(android.view.View.VISIBLE);
        }

        // Adapter position at bind time
        int currentPosition = holder.getAdapterPosition();

        // Long press listener
        holder.itemView.setOnLongClickListener(
                new app.epg.ItemLongClickListener3(this, item, 1));

        // Focus change listener
        holder.itemView.setOnFocusChangeListener(new app.epg.FocusChangeListener(this, holder, currentPosition, item));

        // Click and key handlers are created fresh on each bind and receive this adapter and the
        // holder.
        holder.itemView.setOnClickListener(new app.util.ClickHandler2(this, holder, 15));
        holder.itemView.setOnKeyListener(new app.epg.ChannelKeyListener(this, holder, 4));
    }

    /**
     * Adds to items only and reports just the new range. With 20 items shown and 10 appended,
     * start is 20 and positions 20 to 29 are inserted. Null or empty input does nothing.
     */
    public final void appendItems(List items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start;
        synchronized (this.itemsLockAll) {
            start = this.items.size();
            this.items.addAll(items);
        }
        notifyItemRangeInserted(start, items.size());
    }

    public final void dismissPopup() {
        android.widget.PopupWindow popupWindow = popup;
        // Does nothing when no popup was created or it is already hidden.
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        popup.dismiss();
    }

    @Override
    public int getItemViewType(int position) {
        return 0; // All items use the same view type
    }

    /**
     * The cast truncates toward zero, so at density 1.5, 5 dp gives 7 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Linear scan under itemsLockAll that returns the first match. isSerie picks
     * SerieEntity.seriesId, otherwise FilmEntity.streamId is used. Returns -1 when nothing matches
     * or the list is empty, and an exception on one item is logged while the scan goes on.
     */
    public final int findPositionById(int id, boolean isSerie) {
        synchronized (itemsLockAll) {
            if (items.isEmpty()) {
                return -1;
            }

            int count = items.size();
            for (int i = 0; i < count; i++) {
                Object item = items.get(i);
                try {
                    if (!isSerie && item instanceof FilmEntity && ((FilmEntity) item).streamId == id) {
                        return i;
                    } else if (isSerie && item instanceof SerieEntity && ((SerieEntity) item).seriesId == id) {
                        return i;
                    }
                } catch (Exception e) {
                    android.util.Log.e("FilmsAdapter", "[findPositionById] Erreur lors de l'accès à l'item à position " + i, e);
                }
            }
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions give -1L. Int ids are masked to their unsigned 32-bit value, so
        // streamId -1 becomes 4294967295 and never collides with -1L. WatchHistoryEntity ids are
        // used as returned, and other objects fall back to hashCode.
        synchronized (this.itemsLockAll) {
            if (position < 0 || position >= items.size()) return -1L;
            Object o = items.get(position);
            if (o instanceof FilmEntity f) return f.streamId & 0xFFFFFFFFL;
            if (o instanceof SerieEntity s) return s.seriesId & 0xFFFFFFFFL;
            if (o instanceof MovieFavoriteEntity mf) return mf.getMovieId() & 0xFFFFFFFFL;
            if (o instanceof SerieFavoriteEntity sf) return sf.getSerieId() & 0xFFFFFFFFL;
            if (o instanceof WatchHistoryEntity wh) return wh.getId();
            return o.hashCode() & 0xFFFFFFFFL;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Disposes image subscriptions, closes the popup, drops the RecyclerView reference and
        // unregisters both observers. This undoes the registrations made by the constructor and by
        // onAttachedToRecyclerView.
        imageCache.clear();
        dismissPopup();
        recyclerRef = new WeakReference(null);
        FavoritesManager.getInstance3(context).favoriteChannels.removeObserver(channelsObserver);
        FavoritesManager.getInstance3(context).favoriteFilms.removeObserver(filmsObserver);
    }


    public final Object getItem(int position) {
        // Bounds-checked without the lock, and returns null for a position outside items.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public final void setItems(List list) {
        // Null input is ignored, but an empty list clears both lists.
        if (list == null) {
            return;
        }
        // The focus listener is saved before the refresh and set again if it is null afterwards.
        FocusCallback savedListener = onFocusChangeListener;
        synchronized (itemsLockAll) {
            items.clear();
            items.addAll(list);
            allItems.clear();
            allItems.addAll(list);
        }
        notifyDataSetChanged();
        // Re-attach listener if it was lost during data set change
        if (savedListener != null && onFocusChangeListener == null) {
            setOnFocusChangeListener(savedListener);
        }
    }

    /**
     * Same as setItems without the null check: both lists are replaced and the whole set is
     * redrawn.
     */
    public final void replaceItems(ArrayList newItems) {
        FocusCallback savedListener = onFocusChangeListener;
        synchronized (itemsLockAll) {
            items.clear();
            items.addAll(newItems);
            allItems.clear();
            allItems.addAll(newItems);
        }
        notifyDataSetChanged();
        if (savedListener != null && onFocusChangeListener == null) {
            setOnFocusChangeListener(savedListener);
        }
    }

    /**
     * Sets the watched flag on every matching FilmEntity in items and allItems. Changed positions
     * are collected under the lock, and the notifications are sent after it is released.
     */
    public final void setWatched(int movieId, boolean isWatched) {
        java.util.ArrayList changedIndices = new java.util.ArrayList();

        synchronized (itemsLockAll) {
            for (int position = 0; position < items.size(); position++) {
                Object item = items.get(position);
                if (item instanceof FilmEntity && ((FilmEntity) item).streamId == movieId) {
                    ((FilmEntity) item).favorite = isWatched;
                    changedIndices.add(position);
                }
            }
            Iterator it = allItems.iterator();
            while (it.hasNext()) {
                Object item = it.next();
                if (item instanceof FilmEntity && ((FilmEntity) item).streamId == movieId) {
                    ((FilmEntity) item).favorite = isWatched;
                }
            }
        }

        if (!changedIndices.isEmpty()) {
            Iterator it = changedIndices.iterator();
            while (it.hasNext()) {
                int position = ((Integer) it.next()).intValue();
                // Each change goes out as an isWatched payload, so the payload bind only flips the
                // badge and the poster is not reloaded.
                android.os.Bundle payload = new android.os.Bundle();
                payload.putBoolean("isWatched", isWatched);
                notifyItemChanged(position, payload);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Setting the reference again here makes isReady able to return true after a detach and
        // re-attach.
        recyclerRef = new WeakReference(recyclerView);
        FavoritesManager.getInstance3(context).favoriteChannels.observeForever(channelsObserver);
        FavoritesManager.getInstance3(context).favoriteFilms.observeForever(filmsObserver);
    }

    public void setOnFocusChangeListener(FocusCallback listener) {
        this.onFocusChangeListener = listener;
    }


    public void setOnItemKeyListener(EmptyCallback listener) {
        this.onItemKeyListener = listener;
    }

}
