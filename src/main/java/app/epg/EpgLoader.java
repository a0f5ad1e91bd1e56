/*
 * Adapter for a global search list that mixes films, series, TV channels, EPG programmes and
 * SearchResult wrappers, and picks one of three row layouts from the entry type. Every full bind
 * goes through bindItem, which resets the row, wires listeners, hands off to a per-type bind
 * method and may ask for the next page or prefetch metadata. Background lookups run as RxJava
 * Singles on the io scheduler, are observed on the main thread and are kept in disposables until
 * detach. Missing film and series details go through prefetchMetadata, enqueueMetadata and
 * processQueue, which share pendingQueue, resultCache, loadingKeys, loadedKeys, processing and
 * activeRequests and send one request at a time. Partial binds carrying a FlagHolder or the
 * "metadata_update" payload refresh only the favourite icon or the detail fields, and clicks open
 * film or series details, the TV player, or a programme after a background lookup.
 */
package app.epg;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import api.IdApiClient;
import app.session.SessionManager2;
import app.util.ActionClickListener;
import app.util.ClickHandler2;
import app.util.DateUtils;
import app.util.EpgTimezone;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are identified by the string from itemKey. Its hashCode is the stable id, and
 * getPositionById, applyChannelEpg and processQueue find rows by that string, so changing a key
 * format affects all three at once.
 */
public final class EpgLoader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created on first use by createApi when a film or series detail load starts. loadImage also
     * reads its serverBase to complete relative image paths, and falls back to the stored server
     * URL while the client is still null.
     */
    public IdApiClient api;
    /**
     * Set in onAttachedToRecyclerView. applyChannelEpg uses it to reach the visible holder; before
     * attachment it is null, and the exception that follows is swallowed there.
     */
    public RecyclerView recyclerView;
    /**
     * Read only in bindItem, where it is cast to GlobalSearchClickHandler to reach the search
     * activity for the next page.
     */
    public Marker4 loadMoreListener;
    public Marker5 longClickListener;
    /**
     * Keys whose detail request has started. bindItem checks and adds to it so that a row
     * rebinding while its film request runs does not start a second one. The load methods here
     * remove the key when they cannot start.
     */
    public HashSet loadingKeys = new HashSet<>();
    /**
     * Keys whose result has been applied; applyChannelEpg adds them and prefetchMetadata skips
     * them. setItems and resetForQuery empty both key sets.
     */
    public HashSet loadedKeys = new HashSet<>();
    /**
     * While true, bindItem asks for no further page and prefetchMetadata does nothing. bindItem
     * sets it when it reaches the end of the list; setLoadingMore sets it from outside and rebinds
     * every row.
     */
    public boolean loadingMore = false;
    /**
     * Within this class only resetForQuery sets it, back to true. While it is false, bindItem
     * stops paging and prefetchMetadata returns at once.
     */
    public boolean hasMore = true;
    /**
     * Last page number handed to the search. bindItem increments it before use, so the first extra
     * request after resetForQuery asks for page 1.
     */
    public int page = 0;
    /**
     * Query sent with each page request. bindItem trims it and sends nothing when it is blank.
     */
    public String query = "";

    // Cache des éléments dont les métadonnées sont chargées
    public final HashMap resultCache = new HashMap<>();

    // File d'attente des clés à charger
    public final LinkedList pendingQueue = new LinkedList<>();

    /**
     * While true, enqueueMetadata only appends keys and does not call processQueue.
     */
    public boolean processing = false;

    // Compteur de requêtes en cours
    public int activeRequests = 0;

    // Handler pour les opérations sur le thread principal
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Observers created in the bind and load methods are held here until they end; onDetachedFromRecyclerView
     * calls c() on it.
     */
    public final CompositeDisposable disposables;
    /**
     * Serves as the Context for intents, toasts, dialogs, string and colour lookups, Glide
     * requests and SessionManager2.
     */
    public final GlobalSearchActivity activity;
    /**
     * Untyped list of entries of any supported kind; its indices are the adapter positions. The
     * field is final, so setItems and resetForQuery replace or empty the list in place.
     */
    public final ArrayList items;
    /**
     * Shared AppDatabase instance used for click-time lookups of programmes, films, series,
     * channels and groups.
     */
    public final AppDatabase database;
    /**
     * Preferences holding serverUrl, username and password; createApi and loadImage read them.
     */
    public final SharedPreferences prefs;

    /**
     * Needs the activity only as a Context. setHasStableIds has to run before any observer is
     * registered, and it makes RecyclerView rely on getItemId.
     */
    public EpgLoader(GlobalSearchActivity activity) {
        // Ensemble créé puis jamais conservé
        new HashSet<>();
        this.disposables = new CompositeDisposable();
        this.activity = activity;
        this.items = new ArrayList();
        this.loadingKeys = new HashSet();
        this.loadedKeys = new HashSet();
        this.database = AppDatabase.getInstance(activity);
        // Mode 0 is Context.MODE_PRIVATE. createApi reads this file again each time it runs, so
        // changed credentials apply the next time the client is created.
        this.prefs = activity.getSharedPreferences("IdPrefs", 0);
        Log.d("GlobalSearchAdapter", "GlobalSearchAdapter initialisé avec la base de données");
        setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 4) {
            view = app.util.StringFormatter.inflate(parent, R.layout.search_result_item_program, parent, false);
        } else if (viewType == 5) {
            view = app.util.StringFormatter.inflate(parent, R.layout.search_result_item_channel, parent, false);
        } else {
            view = app.util.StringFormatter.inflate(parent, R.layout.search_result_item, parent, false);
        }

        ContentViewHolder2 holder = new ContentViewHolder2(view);

        // All three layouts go through the same lookups. An id missing from the inflated layout
        // leaves that holder field null, which is why resetHolder, bindChannel and bindProgram
        // test fields before use while bindFilm and bindSerie assume the generic layout.
        holder.poster = (ImageView) view.findViewById(R.id.ivSearchResultThumbnail);
        holder.titleText = (TextView) view.findViewById(R.id.tvSearchResultTitle);
        holder.subtitleText = (TextView) view.findViewById(R.id.tvSearchResultDescription);
        holder.divider = view.findViewById(R.id.focusOverlay);
        holder.ratingText = (TextView) view.findViewById(R.id.tvSearchResultGroup);
        holder.type = (TextView) view.findViewById(R.id.tvSearchResultType);
        holder.favoriteIcon = (ImageView) view.findViewById(R.id.ivFavoriteIcon);
        holder.oldGenreContainer = (ViewGroup) view.findViewById(R.id.oldGenreContainer);
        holder.oldGenreScrollView = (HorizontalScrollView) view.findViewById(R.id.oldGenreScrollView);
        holder.dateDurationContainer = (LinearLayout) view.findViewById(R.id.dateDurationContainer);
        holder.date = (TextView) view.findViewById(R.id.tvSearchResultDate);
        holder.calendarIcon = (ImageView) view.findViewById(R.id.ivCalendarIcon);
        holder.duration = (TextView) view.findViewById(R.id.tvSearchResultDuration);
        holder.timeIcon = (ImageView) view.findViewById(R.id.ivTimeIcon);
        holder.actorsContainer = (LinearLayout) view.findViewById(R.id.actorsContainer);
        holder.castText = (TextView) view.findViewById(R.id.tvSearchResultActors);
        holder.peopleIcon = (ImageView) view.findViewById(R.id.ivPeopleIcon);
        holder.firstGenreContainer = (LinearLayout) view.findViewById(R.id.firstGenreContainer);
        holder.firstGenre = (TextView) view.findViewById(R.id.tvSearchResultFirstGenre);
        holder.genreIcon = (ImageView) view.findViewById(R.id.ivGenreIcon);
        holder.time = (TextView) view.findViewById(R.id.tvSearchResultTime);
        LinearLayout mainInfoContainer = (LinearLayout) view.findViewById(R.id.mainInfoContainer);
        LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.bottomInfoContainer);
        holder.channelLogo = (ImageView) view.findViewById(R.id.ivChannelLogo);
        holder.channelName = (TextView) view.findViewById(R.id.tvChannelName);
        holder.selectedTextB = (TextView) view.findViewById(R.id.tvCurrentProgramTitle);
        holder.selectedTextC = (TextView) view.findViewById(R.id.tvNextProgramTitle);
        TextView tvCurrentProgramSummary = (TextView) view.findViewById(R.id.tvCurrentProgramSummary);
        holder.selectedTextD = (TextView) view.findViewById(R.id.tvLiveIndicator);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.pbCurrentProgramProgress);
        LinearLayout channelTextInfoContainer = (LinearLayout) view.findViewById(R.id.channelTextInfoContainer);

        // In the channel layout the current-programme summary takes the subtitle slot.
        // applyChannelEpg and the shared subtitle code then write the programme summary there
        // without checking which layout they have.
        if (viewType == 5 && tvCurrentProgramSummary != null) {
            holder.subtitleText = tvCurrentProgramSummary;
        }

        if (viewType == 4) {
            // Only programme rows look up this channel-name view; resetHolder null-checks it for
            // the other layouts.
            holder.programChannelName = (TextView) view.findViewById(R.id.tvSearchResultChannelName);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder2 typedHolder = (ContentViewHolder2) holder;
        bindItem(typedHolder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        ContentViewHolder2 typedHolder = (ContentViewHolder2) holder;
        if (payloads.isEmpty()) {
            bindItem(typedHolder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof FlagHolder) {
                    FlagHolder favoriteUpdate = (FlagHolder) payload;
                    typedHolder.setFavorite(favoriteUpdate.flag);
                    androidx.recyclerview.widget.j.v(new StringBuilder("Payload: Favorite status updated for position ")
                            .append(position).append(" to "), favoriteUpdate.flag, "GlobalSearchAdapter");
                } else if ("metadata_update".equals(payload)) {
                    // Reads the entry now at this position rather than the one bound before, so
                    // the row shows fields that applyFilmInfo filled in since. Only bare
                    // FilmEntity and SerieEntity entries are refreshed here; a SearchResult
                    // wrapping one stays as it was.
                    Object oItem = items.get(position);
                    if (oItem instanceof FilmEntity) {
                        FilmEntity film = (FilmEntity) oItem;
                        // Same visibility rules as bindFilm, except that every branch sets both
                        // the value view and its icon, because the holder was not reset before
                        // this partial update.
                        if (film.description != null && !film.description.isEmpty()) {
                            typedHolder.subtitleText.setText(film.description);
                            typedHolder.subtitleText.setVisibility(View.VISIBLE);
                        } else { typedHolder.subtitleText.setVisibility(View.GONE); }

                        if (film.backdropUrl != null && !film.backdropUrl.isEmpty()) {
                            // backdropUrl holds the comma-separated genre text written by
                            // applyFilmInfo. Only the first trimmed part is shown: "Action, Drame"
                            // shows "Action", while ", Drame" has a blank first part and hides the
                            // genre row.
                            String[] genres = film.backdropUrl.split(",");
                            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                                typedHolder.firstGenre.setText(genres[0].trim());
                                typedHolder.firstGenreContainer.setVisibility(View.VISIBLE);
                                typedHolder.genreIcon.setVisibility(View.VISIBLE);
                            } else { typedHolder.firstGenreContainer.setVisibility(View.GONE); typedHolder.genreIcon.setVisibility(View.GONE); }
                        } else { typedHolder.firstGenreContainer.setVisibility(View.GONE); typedHolder.genreIcon.setVisibility(View.GONE); }

                        // formatDuration turns the minute count in country2 into text; "95"
                        // becomes "1h35min". An empty result hides the duration and its icon.
                        String duration = formatDuration(film);
                        if (duration != null && !duration.isEmpty()) {
                            typedHolder.duration.setText(duration);
                            typedHolder.duration.setVisibility(View.VISIBLE);
                            typedHolder.timeIcon.setVisibility(View.VISIBLE);
                        } else { typedHolder.duration.setVisibility(View.GONE); typedHolder.timeIcon.setVisibility(View.GONE); }

                        // subtitle holds the release date. formatDate returns null for null or
                        // empty input, which hides the date and the calendar icon.
                        String formattedDate = formatDate(film.subtitle);
                        if (formattedDate != null && !formattedDate.isEmpty()) {
                            typedHolder.date.setText(formattedDate);
                            typedHolder.date.setVisibility(View.VISIBLE);
                            typedHolder.calendarIcon.setVisibility(View.VISIBLE);
                        } else { typedHolder.date.setVisibility(View.GONE); typedHolder.calendarIcon.setVisibility(View.GONE); }

                        // Checked only after both children are set, so the container stays visible
                        // while at least one of date and duration is shown and hides only when
                        // both are gone.
                        if (typedHolder.date.getVisibility() == View.VISIBLE || typedHolder.duration.getVisibility() == View.VISIBLE) {
                            typedHolder.dateDurationContainer.setVisibility(View.VISIBLE);
                        } else { typedHolder.dateDurationContainer.setVisibility(View.GONE); }

                        // trailerUrl carries the cast text written by applyFilmInfo, so it fills
                        // the actors line.
                        if (film.trailerUrl != null && !film.trailerUrl.isEmpty()) {
                             typedHolder.castText.setText(film.trailerUrl);
                             typedHolder.actorsContainer.setVisibility(View.VISIBLE);
                             typedHolder.peopleIcon.setVisibility(View.VISIBLE);
                        } else { typedHolder.actorsContainer.setVisibility(View.GONE); typedHolder.peopleIcon.setVisibility(View.GONE); }
                      } else if (oItem instanceof SerieEntity) {
                        // Series rows use plot as the summary, the first part of genre as the
                        // genre, ratingVotes as a minute count, airDate as the date and
                        // playlistName as the actors line.
                        SerieEntity serie = (SerieEntity) oItem;
                        if (serie.plot != null && !serie.plot.isEmpty()) {
                            typedHolder.subtitleText.setText(serie.plot);
                            typedHolder.subtitleText.setVisibility(View.VISIBLE);
                        } else { typedHolder.subtitleText.setVisibility(View.GONE); }
                        if (serie.genre != null && !serie.genre.isEmpty()) {
                            String[] genres = serie.genre.split(",");
                            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                                typedHolder.firstGenre.setText(genres[0].trim());
                                typedHolder.firstGenreContainer.setVisibility(View.VISIBLE);
                                typedHolder.genreIcon.setVisibility(View.VISIBLE);
                            } else { typedHolder.firstGenreContainer.setVisibility(View.GONE); typedHolder.genreIcon.setVisibility(View.GONE); }
                        } else { typedHolder.firstGenreContainer.setVisibility(View.GONE); typedHolder.genreIcon.setVisibility(View.GONE); }

                        // A positive ratingVotes is followed by the text_min string, so 45 gives
                        // "45" plus that suffix. Zero or a negative value leaves the builder
                        // empty, which hides the duration.
                        StringBuilder sbSerieDuration = new StringBuilder();
                        if (serie.ratingVotes > 0) sbSerieDuration.append(serie.ratingVotes).append(activity.getString(R.string.text_min));
                        String serieDuration = sbSerieDuration.toString();
                        if (serieDuration != null && !serieDuration.isEmpty()) {
                            typedHolder.duration.setText(serieDuration);
                            typedHolder.duration.setVisibility(View.VISIBLE);
                            typedHolder.timeIcon.setVisibility(View.VISIBLE);
                        } else { typedHolder.duration.setVisibility(View.GONE); typedHolder.timeIcon.setVisibility(View.GONE); }

                        String formattedSerieDate = formatDate(serie.airDate);
                        if (formattedSerieDate != null && !formattedSerieDate.isEmpty()) {
                            typedHolder.date.setText(formattedSerieDate);
                            typedHolder.date.setVisibility(View.VISIBLE);
                            typedHolder.calendarIcon.setVisibility(View.VISIBLE);
                        } else { typedHolder.date.setVisibility(View.GONE); typedHolder.calendarIcon.setVisibility(View.GONE); }

                        if (typedHolder.date.getVisibility() == View.VISIBLE || typedHolder.duration.getVisibility() == View.VISIBLE) {
                            typedHolder.dateDurationContainer.setVisibility(View.VISIBLE);
                        } else { typedHolder.dateDurationContainer.setVisibility(View.GONE); }

                        if (serie.playlistName != null && !serie.playlistName.isEmpty()) {
                             typedHolder.castText.setText(serie.playlistName);
                             typedHolder.actorsContainer.setVisibility(View.VISIBLE);
                             typedHolder.peopleIcon.setVisibility(View.VISIBLE);
                        } else { typedHolder.actorsContainer.setVisibility(View.GONE); typedHolder.peopleIcon.setVisibility(View.GONE); }
                    }
                }
            }
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that applyChannelEpg can find the holder currently showing a key.
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ContentViewHolder2 typedHolder = (ContentViewHolder2) holder;
        super.onViewAttachedToWindow(typedHolder);
        // The adapter position can be NO_POSITION while the list is changing. Only a valid
        // position starts prefetching of the five entries from here.
        int position = typedHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
             prefetchMetadata(position);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ContentViewHolder2 typedHolder = (ContentViewHolder2) holder;
        super.onViewRecycled(typedHolder);
        if (typedHolder.poster != null) {
            // Clears the poster's Glide request so that a late image cannot land in this holder
            // after it is reused for another entry. Channel logos are not cleared here.
            Glide.with(activity).clear(typedHolder.poster);
        }
    }

    /**
     * Only films and series, bare or wrapped in a SearchResult, can need metadata. Channels,
     * programmes, results without an entity and anything else return false, so prefetchMetadata
     * never queues them.
     */
    public static boolean needsMetadata(Object item) {
        if (item instanceof FilmEntity) {
            return filmNeedsDetails((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            return serieNeedsDetails((SerieEntity) item);
        } else if (item instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) item;
            Object entity = searchResult.data;
            if (entity instanceof FilmEntity) {
                return filmNeedsDetails((FilmEntity) entity);
            } else if (entity instanceof SerieEntity) {
                return serieNeedsDetails((SerieEntity) entity);
            }
        }
        return false;
    }

    /**
     * Builds the identity string used for stable ids, the two key sets, resultCache and
     * getPositionById. A SearchResult uses its own type and id, so type "film" with id "42" gives
     * "film_42", the same key as a FilmEntity with streamId 42. Any other object falls back to
     * "unknown_" plus its hashCode.
     */
    public static String itemKey(Object item) {
        if (item instanceof FilmEntity) {
            return "film_" + ((FilmEntity) item).streamId;
        } else if (item instanceof SerieEntity) {
            return "serie_" + ((SerieEntity) item).seriesId;
        } else if (item instanceof ChaineTVEntity) {
            return "channel_" + ((ChaineTVEntity) item).id;
        } else if (item instanceof EPGEntity) {
            return "program_" + ((EPGEntity) item).id;
        } else if (item instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) item;
            return searchResult.type + "_" + searchResult.id;
        }
        return "unknown_" + item.hashCode();
    }

    /**
     * True as soon as any of the five fields that applyFilmInfo fills from "info" is null or
     * empty: plot, rating, genre, duration and releasedate, stored in description, director,
     * backdropUrl, country2 and subtitle. Cast and director are not checked.
     */
    public static boolean filmNeedsDetails(FilmEntity film) {
        return film.description == null || film.description.isEmpty() ||
               film.director == null || film.director.isEmpty() ||
               film.backdropUrl == null || film.backdropUrl.isEmpty() ||
               film.country2 == null || film.country2.isEmpty() ||
               film.subtitle == null || film.subtitle.isEmpty();
    }

    /**
     * Mirrors applySerieInfo: plot, rating (kept in releaseYear), genre and releaseDate (kept in
     * airDate). A single empty field is enough to return true.
     */
    public static boolean serieNeedsDetails(SerieEntity serie) {
        return serie.plot == null || serie.plot.isEmpty() ||
               serie.releaseYear == null || serie.releaseYear.isEmpty() ||
               serie.genre == null || serie.genre.isEmpty() ||
               serie.airDate == null || serie.airDate.isEmpty();
    }

    /**
     * Clears every text and hides every optional view, so a recycled row shows nothing from its
     * previous entry. Each field is null-checked because the three layouts hold different views.
     * The bind methods then make visible only what their entry has.
     */
    public static void resetHolder(ContentViewHolder2 holder) {
        if (holder.titleText != null) holder.titleText.setText("");
        if (holder.subtitleText != null) holder.subtitleText.setText("");
        if (holder.type != null) holder.type.setText("");
        if (holder.ratingText != null) holder.ratingText.setText("");
        if (holder.date != null) holder.date.setText("");
        if (holder.duration != null) holder.duration.setText("");
        if (holder.castText != null) holder.castText.setText("");
        if (holder.firstGenre != null) holder.firstGenre.setText("");
        if (holder.programChannelName != null) holder.programChannelName.setText("");
        if (holder.time != null) holder.time.setText("");

        if (holder.dateDurationContainer != null) holder.dateDurationContainer.setVisibility(View.GONE);
        if (holder.calendarIcon != null) holder.calendarIcon.setVisibility(View.GONE);
        if (holder.timeIcon != null) holder.timeIcon.setVisibility(View.GONE);
        if (holder.actorsContainer != null) holder.actorsContainer.setVisibility(View.GONE);
        if (holder.peopleIcon != null) holder.peopleIcon.setVisibility(View.GONE);
        if (holder.firstGenreContainer != null) holder.firstGenreContainer.setVisibility(View.GONE);
        if (holder.genreIcon != null) holder.genreIcon.setVisibility(View.GONE);
        if (holder.ratingText != null) holder.ratingText.setVisibility(View.GONE);

        // Remettre l'icône favori par défaut
        if (holder.favoriteIcon != null) {
            // Each bind starts with the empty star shown. bindItem then loads the real state
            // through loadFavoriteForType, or hides the icon for entries that cannot be
            // favourites.
            holder.favoriteIcon.setImageResource(R.drawable.ic_star_empty);
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        }
        if (holder.oldGenreContainer != null) {
            holder.oldGenreContainer.removeAllViews();
            holder.oldGenreContainer.setVisibility(View.GONE);
        }
        if (holder.oldGenreScrollView != null) holder.oldGenreScrollView.setVisibility(View.GONE);
        if (holder.divider != null) holder.divider.setVisibility(View.GONE); // Overlay

        // Annuler le chargement Glide de l'image principale
        if (holder.poster != null && holder.poster.getDrawable() != null) {
             Glide.with(holder.poster.getContext()).clear(holder.poster);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row. While loading is true, these binds neither ask for
     * another page nor prefetch metadata.
     */
    public final void setLoadingMore(boolean loading) {
        this.loadingMore = loading;
        notifyDataSetChanged();
    }

    /**
     * Starts a new search. page 0 and hasMore true let bindItem ask for page 1 again. Every queue,
     * cache and key set is emptied so that keys from the previous query are neither matched nor
     * skipped. activeRequests is forced to 0 so processQueue can send requests for the new items.
     */
    public final void resetForQuery(String newQuery) {
        this.query = newQuery;
        this.page = 0;
        this.hasMore = true;

        items.clear();
        loadingKeys.clear();
        loadedKeys.clear();
        resultCache.clear();
        pendingQueue.clear();
        processing = false;
        activeRequests = 0; // Réinitialiser le compteur

        notifyDataSetChanged();
    }

    /**
     * Opens the TV player for a channel, with or without a programme. The extras match the channel
     * branch of handleItemClick, and the user and playlist ids are read from SessionManager2.
     */
    public final void startVideoPlayer(ChaineTVEntity chaine, EPGEntity epgItem) {
        Intent videoIntent = new Intent(activity, VideoPlayerActivity_TV.class);
        videoIntent.putExtra("videoUrl", chaine.logo);
        videoIntent.putExtra("filmName", chaine.getNom());
        videoIntent.putExtra("channelId", chaine.id);
        videoIntent.putExtra("channelGroupId", chaine.sourceId);
        videoIntent.putExtra("logoUrl", chaine.getLogoUrl());
        long userId = SessionManager2.getInstance(activity).getActiveUserId();
        long playlistId = SessionManager2.getInstance(activity).getActivePlaylistId();

        videoIntent.putExtra("launchedFromSearch", true);
        videoIntent.putExtra("actualChannelId", chaine.id);

        // S'assurer que le groupId est cohérent avec la playlist
        long correctGroupId = chaine.sourceId;
        try {
            AppDatabase db = AppDatabase.getInstance(activity);
            // The group lookups run on the calling thread.
            GroupEntity groupInfo = db.getGroupDao().getGroupById(chaine.sourceId);
            if (groupInfo != null && groupInfo.getPlaylistId() != playlistId) {
                // Le groupe n'appartient pas à la playlist active, trouver l'équivalent
                String groupName = groupInfo.getCustomName() != null ?
                                  groupInfo.getCustomName() : groupInfo.getOriginalName();
                GroupEntity correctGroup = db.getGroupDao().findByName(playlistId, groupName);
                if (correctGroup != null) {
                    correctGroupId = correctGroup.getId();
                    Log.d("GlobalSearchAdapter", "startVideoPlayer: Groupe corrigé de " + chaine.sourceId + " vers " + correctGroupId + " pour playlist " + playlistId);
                } else {
                    Log.w("GlobalSearchAdapter", "startVideoPlayer: Aucun groupe équivalent trouvé pour '" + groupName + "' dans playlist " + playlistId);
                }
            }
        } catch (Exception e) {
            Log.e("GlobalSearchAdapter", "startVideoPlayer: Erreur lors de la recherche du groupe équivalent", e);
        }

        videoIntent.putExtra("actualGroupId", correctGroupId);

        videoIntent.putExtra("userId", userId);
        videoIntent.putExtra("playlistId", playlistId);

        // Title, start, stop and description travel in a nested Bundle under "programData".
        // handleProgramClick passes a programme only once it has ended.
        if (epgItem != null) {
            Bundle epgBundle = new Bundle();
            epgBundle.putString("programTitle", epgItem.title);
            epgBundle.putString("programStart", epgItem.startTime);
            epgBundle.putString("programStop", epgItem.stopTime);
            epgBundle.putString("programDesc", epgItem.description);
            videoIntent.putExtra("programData", epgBundle);
        }

        activity.startActivity(videoIntent);
    }

    @Override
    public final int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof EPGEntity) {
            return 4; // Programme
        } else if (item instanceof SearchResult && "program".equals(((SearchResult) item).type)) {
            return 4;
        } else if (item instanceof ChaineTVEntity) {
            return 5;
        } else if (item instanceof SearchResult && "channel".equals(((SearchResult) item).type)) {
            return 5;
        }
        return 0; // défaut (Film/Série)
    }

    @Override
    public final long getItemId(int position) {
        Object item = getItemAt(position);
        return item != null ? itemKey(item).hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public final int getItemCount() {
         return items.size();
    }

    /**
     * The listener given here must be a GlobalSearchClickHandler, because bindItem casts it to
     * reach the activity.
     */
    public void setOnLoadMoreListener(Marker4 loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) { }

    public void setOnItemFocusListener(OnItemFocusListener focusListener) { }

    public void setOnItemLongClickListener(Marker5 longClickListener) {
         this.longClickListener = longClickListener;
    }

    /**
     * Finds the first row whose film, bare or wrapped in a SearchResult, has this streamId, and
     * notifies it with a FlagHolder payload so only the star changes and nothing reloads. Later
     * rows with the same film are not notified, and when nothing matches nothing happens.
     */
    public final void updateFilmFavorite(int filmId, boolean isFavorite) {
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Object entity = items.get(i);
            FilmEntity film = null;
            if (entity instanceof FilmEntity) { film = (FilmEntity) entity; }
            else if (entity instanceof SearchResult && ((SearchResult) entity).data instanceof FilmEntity) {
                film = (FilmEntity) ((SearchResult) entity).data;
            }
            if (film != null && film.streamId == filmId) {
                notifyItemChanged(i, new FlagHolder(isFavorite)); return;
            }
        }
    }

    /**
     * Same search and payload as updateFilmFavorite, matched on seriesId.
     */
    public final void updateSerieFavorite(int serieId, boolean isFavorite) {
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Object entity = items.get(i);
            SerieEntity serie = null;
            if (entity instanceof SerieEntity) { serie = (SerieEntity) entity; }
            else if (entity instanceof SearchResult && ((SearchResult) entity).data instanceof SerieEntity) {
                serie = (SerieEntity) ((SearchResult) entity).data;
            }
            if (serie != null && serie.seriesId == serieId) {
                notifyItemChanged(i, new FlagHolder(isFavorite)); return;
            }
        }
    }

    /**
     * Same search and payload as updateFilmFavorite, matched on the channel id.
     */
    public final void updateChannelFavorite(int channelId, boolean isFavorite) {
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Object entity = items.get(i);
            ChaineTVEntity channel = null;
            if (entity instanceof ChaineTVEntity) { channel = (ChaineTVEntity) entity; }
            else if (entity instanceof SearchResult && ((SearchResult) entity).data instanceof ChaineTVEntity) {
                channel = (ChaineTVEntity) ((SearchResult) entity).data;
            }
            if (channel != null && channel.id == channelId) {
                notifyItemChanged(i, new FlagHolder(isFavorite)); return;
            }
        }
    }

    /**
     * Copies each field from the response's "info" object only when it is present, so absent keys
     * keep their earlier values. The mapping is plot to description, rating to director, genre to
     * backdropUrl, duration to country2, releasedate to subtitle, cast to trailerUrl and director
     * to cast. The film is then cached under its key, so enqueueMetadata will not queue it again.
     * getJSONObject throws JSONException when "info" is not an object.
     */
    public final void applyFilmInfo(FilmEntity film, JSONObject response) throws JSONException {
        if (response.has("info")) {
            JSONObject info = response.getJSONObject("info");
            if (info.has("plot")) film.description = info.getString("plot");
            if (info.has("rating")) film.director = info.getString("rating");
            if (info.has("genre")) film.backdropUrl = info.getString("genre");
            if (info.has("duration")) film.country2 = info.getString("duration");
            if (info.has("releasedate")) film.subtitle = info.getString("releasedate");
            if (info.has("cast")) {
                String cast = film.trailerUrl = info.getString("cast");
                Log.d("GlobalSearchAdapter", "API VOD Info - Film: " + film.name + ", Cast récupéré: " + cast);
            }
            if (info.has("director")) film.cast = info.getString("director");
        }
        int index = items.indexOf(film);
        if (index != -1) items.set(index, film);
        resultCache.put(itemKey(film), film); // Mettre à jour le cache
    }

    /**
     * Creates the API client on first use. Without server settings the key is removed from
     * loadingKeys so a later bind can try again, and scheduleRetry posts a delayed DeferredUpdate.
     * The request itself runs in MetadataLoadRunnable on CompletableFuture's default async pool,
     * off the main thread.
     */
    public final void loadFilmInfo(FilmEntity film, String key) {
        app.util.DebugLog.appendAndLog(new StringBuilder("Chargement prioritaire des métadonnées pour le film "), film.streamId, "GlobalSearchAdapter");
        if (api == null && (api = createApi()) == null) { // Initialiser l'API si nécessaire
            Log.e("GlobalSearchAdapter", "Abandon du chargement - API non initialisée");
            loadingKeys.remove(key);
            scheduleRetry();
            return;
        }
        Log.d("GlobalSearchAdapter", "Appel API getVodInfo pour le film " + film.name);
        CompletableFuture.runAsync(new MetadataLoadRunnable(this, film, key));
    }

    /**
     * Same lazy client and retry handling as loadFilmInfo, but the series call returns a future.
     * Its result goes to WatchedStatusCallback and any failure to SessionRecoveryFunction, each
     * holding the key.
     */
    public final void loadSerieInfo(SerieEntity serie, String key) {
        if (api == null) { api = createApi(); }
        IdApiClient client = api;
        if (client != null) {
            client.fetchSeriesInfo(serie.seriesId)
                .thenAccept(new WatchedStatusCallback(this, serie, key, 5))
                .exceptionally(new SessionRecoveryFunction(this, 0, key));
        } else {
            loadingKeys.remove(key);
            scheduleRetry();
        }
    }

    /**
     * Looks up the channel's current programme at the current time. With no active playlist (-1)
     * the key is only removed from loadingKeys, with no retry. The lookup runs on the io
     * scheduler, and both outcomes come back on the main thread to EpgCallback, mode 0 for success
     * and 1 for error. Passing disposables to subscribe adds the observer there and removes it
     * when it ends.
     */
    public final void loadChannelEpg(ChaineTVEntity channel, String key) {
        String now = DateUtils.currentTime();
        long playlistId = SessionManager2.getInstance(activity).getActivePlaylistId();
        if (playlistId == -1L) { loadingKeys.remove(key); return; }
        Single source = Single.fromCallable(new CurrentProgramLoader(this, playlistId, channel, now)).subscribeOn(Schedulers.io());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Disposable observer = source.observeOn(mainThread).subscribe(
                new EpgCallback(this, key, channel, 0),
                new EpgCallback(this, key, channel, 1),
                disposables);
    }

    /**
     * Writes the text into the holder currently showing the key, if there is one, then caches the
     * channel, moves the key from loadingKeys to loadedKeys and notifies the row for a full
     * rebind. Any exception, such as a null recyclerView before attachment, skips the remaining
     * steps without a log.
     */
    public final void applyChannelEpg(String key, ChaineTVEntity channel, String text) {
        try {
            ContentViewHolder2 holder = (ContentViewHolder2) recyclerView.findViewHolderForAdapterPosition(getPositionById(key));
            if (holder != null) {
                holder.subtitleText.setText(text);
            }
            resultCache.put(key, channel);
            loadedKeys.add(key);
            loadingKeys.remove(key);
            notifyItemChanged(getPositionById(key));
        } catch (Exception e) {
            // Vue ou position indisponible : mise à jour ignorée
        }
    }

    /**
     * Linear scan that computes itemKey for each entry until one matches. Returns the first match
     * or NO_POSITION.
     */
    public final int getPositionById(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (itemKey(items.get(i)).equals(key)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Bounds-checked get: a position out of range returns null instead of throwing.
     */
    public final Object getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Builds a client only when serverUrl, username and password are all non-empty. Missing
     * settings and a constructor exception both return null, and the load methods then schedule a
     * retry. The password is logged only as set or not set.
     */
    public final IdApiClient createApi() {
        String serverUrl = prefs.getString("serverUrl", "");
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        Log.d("GlobalSearchAdapter", "Tentative de création de l'API Id avec:");
        Log.d("GlobalSearchAdapter", "Server URL: ".concat(serverUrl.isEmpty() ? "NON CONFIGURÉ" : serverUrl));
        Log.d("GlobalSearchAdapter", "Username: ".concat(username.isEmpty() ? "NON CONFIGURÉ" : username));
        Log.d("GlobalSearchAdapter", "Password: ".concat(!password.isEmpty() ? "*******" : "NON CONFIGURÉ"));
        if (!serverUrl.isEmpty() && !username.isEmpty() && !password.isEmpty()) {
            try {
                IdApiClient client = new IdApiClient(serverUrl, username, password);
                Log.d("GlobalSearchAdapter", "API Id initialisée avec succès");
                return client;
            } catch (Exception e) {
                Log.e("GlobalSearchAdapter", "Erreur lors de l'initialisation de l'API", e);
                return null;
            }
        }
        Log.w("GlobalSearchAdapter", "Paramètres API manquants dans les préférences");
        return null;
    }

    /**
     * Needs a valid session: a user or playlist id of -1 shows an error toast and stops. A
     * SearchResult without data is first looked up in the database by its lowercased type. If the
     * lookup fails or finds nothing, the SearchResult itself is kept and reaches the final "cannot
     * open" toast. The resulting entity then picks the route: film or series details, the TV
     * player for a channel, or a background lookup for a programme.
     */
    public final void handleItemClick(Object item) {
        Context context = this.activity;
        long userId = SessionManager2.getInstance(context).getActiveUserId();
        long playlistId = SessionManager2.getInstance(context).getActivePlaylistId();
        if (userId != -1L && playlistId != -1L) {
            // Rempli pour les films mais jamais joint à l'intent
            BaseBundle bundle = new Bundle();
            Object entity;
            if (item instanceof SearchResult) {
                SearchResult result = (SearchResult) item;
                app.util.DebugLog.appendAndLog(new StringBuilder("Clic sur SearchResult: type=").append(result.type).append(", id=")
                        .append(result.id).append(", titre="), result.title, "GlobalSearchAdapter");
                entity = result.data;
                if (entity == null) {
                    // Résoudre l'entité depuis la base selon le type
                    String type = result.type;
                    if (type != null) {
                        switch (type.toLowerCase()) {
                            case "program":
                                try {
                                    String programId = result.id;
                                    if (playlistId == -1L) {
                                        Log.e("GlobalSearchAdapter", "handleItemClick : Playlist ID invalide pour la recherche");
                                        Toast.makeText(context, context.getString(R.string.toast_playlist_non_selectionnee), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The programme id is matched with a LIKE pattern wrapped in
                                    // %, so id "abc" becomes "%abc%". The first of possibly
                                    // several partial matches is opened.
                                    ArrayList programs = database.getEpgDao().searchPrograms(1, "%" + programId + "%", playlistId);
                                    if (!programs.isEmpty()) {
                                        entity = (EPGEntity) programs.get(0);
                                    } else {
                                        entity = item;
                                    }
                                } catch (Exception e) {
                                    entity = item;
                                }
                                break;
                            case "film":
                                try {
                                    // parseInt throws on an id that is not a number; the catch
                                    // then keeps the SearchResult as the entity.
                                    entity = database.getFilmDao().findFilmById(Integer.parseInt(result.id));
                                    if (entity == null) {
                                        entity = item;
                                    }
                                } catch (Exception e) {
                                    entity = item;
                                }
                                break;
                            case "serie":
                                try {
                                    entity = database.getSerieDao().findById(Integer.parseInt(result.id));
                                    if (entity == null) {
                                        entity = item;
                                    }
                                } catch (Exception e) {
                                    entity = item;
                                }
                                break;
                            case "channel":
                                try {
                                    entity = database.getChaineTvDao().findFirstById(Integer.parseInt(result.id), playlistId, userId);
                                    if (entity == null) {
                                        entity = item;
                                    }
                                } catch (Exception e) {
                                    entity = item;
                                }
                                break;
                            default:
                                entity = item;
                                break;
                        }
                    } else {
                        entity = item;
                    }
                }
            } else {
                entity = item;
            }

            // The film goes in as a Parcelable under "selected_film", with its ids and image URLs.
            // The intent is then handed, with the playlist and user ids, to SearchIntentTask on
            // the default async pool instead of being started here.
            if (entity instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) entity;
                Log.d("GlobalSearchAdapter", "[handleItemClick Film] Film: " + film.name + ", LogoURL: " + film.coverUrl
                        + ", BackdropURL: " + film.backdropUrl);
                Intent intent = new Intent(context, FilmDetailsActivity.class);
                bundle.putString("type", "movie");
                bundle.putInt("filmId", film.streamId);
                bundle.putString("filmName", film.name);
                bundle.putString("videoUrl", film.posterUrl);
                bundle.putString("logoUrl", film.coverUrl);
                bundle.putString("backdropUrl", film.backdropUrl);
                bundle.putString("overview", film.description);
                bundle.putString("rating", film.director);
                bundle.putString("genres", film.genre);
                bundle.putString("releaseDate", film.releaseDate);
                bundle.putString("director", film.director);
                bundle.putString("cast", film.cast);
                bundle.putString("duration", film.duration);
                bundle.putString("trailerUrl", film.trailerUrl);
                bundle.putLong("userId", userId);
                bundle.putLong("playlistId", playlistId);
                boolean isFavorite;
                try {
                    FavoritesManager favoritesManager = FavoritesManager.getInstance3(context);
                    int filmId = film.streamId;
                    Log.w("FavoritesManager", "[DEPRECATED] isFilmFavorite synchrone appelé !");
                    // Reads the manager's favourite id set synchronously; any exception counts as
                    // not favourite.
                    isFavorite = favoritesManager.favoriteFilmIds.contains(filmId);
                } catch (Exception e) {
                    Log.e("GlobalSearchAdapter", "Erreur lors de la vérification du statut favori pour film " + film.streamId, e);
                    isFavorite = false;
                }
                bundle.putBoolean("isFavorite", isFavorite);
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                intent.putExtra("selected_film", (Parcelable) film);
                intent.putExtra("filmId", film.streamId);
                intent.putExtra("logoUrl", film.coverUrl);
                intent.putExtra("backdropUrl", film.backdropUrl);
                CompletableFuture.runAsync(new SearchIntentTask(this, playlistId, intent, film, userId));
                return;
            }
            // Series take the same path through SeriesIntentTask, with the series itself under
            // "selected_serie".
            if (entity instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) entity;
                Log.d("GlobalSearchAdapter", "[handleItemClick Serie] Serie: " + serie.title + ", LogoURL: " + serie.groupTitle
                        + ", BackdropURL: " + serie.backdropUrl);
                Intent intent = new Intent(context, SerieDetailsActivity.class);
                intent.putExtra("serieId", serie.seriesId);
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                intent.putExtra("selected_serie", serie);
                intent.putExtra("serieId", serie.seriesId);
                intent.putExtra("logoUrl", serie.groupTitle);
                intent.putExtra("backdropUrl", serie.backdropUrl);
                CompletableFuture.runAsync(new SeriesIntentTask(this, playlistId, intent, serie, userId));
                return;
            }
            // Same extras and group correction as startVideoPlayer, without programme data; the
            // player is started directly from here.
            if (entity instanceof ChaineTVEntity) {
                ChaineTVEntity chaine = (ChaineTVEntity) entity;
                Intent intent = new Intent(context, VideoPlayerActivity_TV.class);
                intent.putExtra("videoUrl", chaine.logo);
                intent.putExtra("filmName", chaine.getNom());
                intent.putExtra("channelId", chaine.id);
                intent.putExtra("channelGroupId", chaine.sourceId);
                intent.putExtra("logoUrl", chaine.getLogoUrl());
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                Log.d("GlobalSearchAdapter", "[DEBUG Intent TV] channelId: " + chaine.id + ", userId: " + userId
                        + ", playlistId: " + playlistId);
                intent.putExtra("logoUrl", chaine.getLogoUrl());
                intent.putExtra("launchedFromSearch", true);
                intent.putExtra("actualChannelId", chaine.id);
                long correctGroupId = chaine.sourceId;
                try {
                    AppDatabase db = AppDatabase.getInstance(context);
                    GroupEntity groupInfo = db.getGroupDao().getGroupById(chaine.sourceId);
                    if (groupInfo != null && groupInfo.getPlaylistId() != playlistId) {
                        String groupName = groupInfo.getCustomName() != null ?
                                          groupInfo.getCustomName() : groupInfo.getOriginalName();
                        GroupEntity correctGroup = db.getGroupDao().findByName(playlistId, groupName);
                        if (correctGroup != null) {
                            correctGroupId = correctGroup.getId();
                            Log.d("GlobalSearchAdapter", "handleItemClick: Groupe corrigé de " + chaine.sourceId + " vers "
                                    + correctGroupId + " pour playlist " + playlistId);
                        } else {
                            Log.w("GlobalSearchAdapter", "handleItemClick: Aucun groupe équivalent trouvé pour '"
                                    + groupName + "' dans playlist " + playlistId);
                        }
                    }
                } catch (Exception e) {
                    Log.e("GlobalSearchAdapter", "handleItemClick: Erreur lors de la recherche du groupe équivalent", e);
                }
                intent.putExtra("actualGroupId", correctGroupId);
                context.startActivity(intent);
                return;
            }
            // A programme needs its channel first. EpgQueryCallable mode 1 runs on the io
            // scheduler, and SearchProgrammeOpener receives the result along with the playlist id
            // read again just before.
            if (entity instanceof EPGEntity) {
                EPGEntity programme = (EPGEntity) entity;
                if (programme != null) {
                    long currentPlaylistId = SessionManager2.getInstance(context).getActivePlaylistId();
                    if (currentPlaylistId == -1L) {
                        Toast.makeText(context, context.getString(R.string.toast_playlist_non_selectionnee), Toast.LENGTH_SHORT).show();
                    } else {
                        Single source = Single.fromCallable(new EpgQueryCallable(this, programme, 1)).subscribeOn(Schedulers.io());
                        Scheduler mainThread = AndroidSchedulers.mainThread();
                        Disposable observer = source.observeOn(mainThread).subscribe(
                                new androidx.media3.exoplayer.analytics.SearchProgrammeOpener(this, currentPlaylistId, programme),
                                new a1.LoadErrorConsumer(this, 25),
                                disposables);
                    }
                }
                return;
            }
            // Reached by entry kinds with no route, including SearchResults that could not be
            // resolved.
            Toast.makeText(context, context.getString(R.string.toast_impossible_douvrir_cet_element), Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("GlobalSearchAdapter", "handleItemClick : User ID ou Playlist ID invalide");
        Toast.makeText(context, context.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks one of three outcomes by comparing the programme's start and stop with now. An
     * upcoming programme asks whether to open the channel; one that has ended on a channel of type
     * 0 or less says timeshift is unavailable and offers the live channel; anything else plays at
     * once. At 20:30, a 21:00–22:00 programme is upcoming, a 18:00–19:00 one on a type 0 channel
     * gets the second dialog, and a 20:00–21:00 one plays live without programme data.
     */
    public final void handleProgramClick(ChaineTVEntity chaine, EPGEntity programme) {
        long now = System.currentTimeMillis();
        long startMillis = DateUtils.parseServerTime(programme.startTime);
        boolean ended = false;
        boolean upcoming = now < startMillis;
        if (now > DateUtils.parseServerTime(programme.stopTime)) {
            ended = true;
        }
        // A chaine.type above 0 is what counts as timeshift support here.
        boolean timeshift = chaine.type > 0;
        Context context = this.activity;
        if (upcoming) {
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialog_programme_a_venir))
                    .setMessage(context.getString(R.string.dialog_ce_programme) + programme.title
                            + context.getString(R.string.dialog_commencera) + DateUtils.formatTime(programme.startTime)
                            + context.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine))
                    .setPositiveButton(context.getString(R.string.dialog_ouvrir_la_chaine), new ChannelDialogListener(this, chaine, 0))
                    .setNegativeButton(context.getString(R.string.text_annuler), null).show();
        } else if (ended && !timeshift) {
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialog_timeshift_non_disponible))
                    .setMessage(context.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend))
                    .setPositiveButton(context.getString(R.string.dialog_ouvrir_la_chaine_en_direct), new ChannelDialogListener(this, chaine, 1))
                    .setNegativeButton(context.getString(R.string.text_annuler), null).show();
        } else {
            // Les données du programme ne sont transmises que pour un programme terminé
            startVideoPlayer(chaine, !ended ? null : programme);
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        disposables.clear();
        mainHandler.removeCallbacksAndMessages(null);

        resultCache.clear();
        pendingQueue.clear();
        activeRequests = 0;
        processing = false;

        // La base partagée est seulement lue ici, jamais fermée
        synchronized (AppDatabase.class) {
             try {
                 if (AppDatabase.instance != null) {
                     AppDatabase current = AppDatabase.instance;
                 }
             } catch (Exception e) {
             }
        }
    }

    /**
     * country2 is read as a minute count: "65" gives "1h05min", "120" gives "2h", "45" gives
     * "45min" and "0" gives "0min". A value that is not a number is returned as it is. null or
     * empty gives an empty string, which the callers treat as no duration.
     */
    public static String formatDuration(FilmEntity film) {
        StringBuilder durationTextBuilder = new StringBuilder();
        if (film.country2 != null && !film.country2.isEmpty()) {
            try {
                int totalMinutes = Integer.parseInt(film.country2);
                int hours = totalMinutes / 60;
                int minutes = totalMinutes % 60;

                if (hours > 0) {
                    durationTextBuilder.append(hours).append("h");
                }
                if (minutes > 0 || hours == 0) { // Minutes affichées si non nulles ou sans heures
                    if (hours > 0 && minutes < 10) {
                         durationTextBuilder.append("0"); // Format "1h05min"
                    }
                    durationTextBuilder.append(minutes).append("min");
                }
            } catch (NumberFormatException e) {
                return film.country2; // Retourner la chaîne originale si ce n'est pas un nombre
            }
        }
        return durationTextBuilder.toString();
    }

    /**
     * Parses a leading "yyyy-MM-dd" date and formats it in the default locale's medium style. null
     * or empty input gives null; text that does not start with such a date is logged and returned
     * as it is. SimpleDateFormat is lenient by default and parse ignores trailing text, so a month
     * of 13 rolls into the next year and a value with a time suffix still formats as a date.
     */
    public static String formatDate(String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) return null;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = inputFormat.parse(dateStr);
            if (date != null) {
                return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
            }
        } catch (ParseException e) {
            Log.e("GlobalSearchAdapter", "Erreur de parsing de la date ".concat(dateStr), e);
        }
        return dateStr; // Retourner la chaîne originale en cas d'erreur
    }

    /**
     * Unlike applyFilmInfo, this only updates the object: it neither writes back into items nor
     * touches resultCache. rating goes to releaseYear and releaseDate to airDate.
     */
    public static void applySerieInfo(SerieEntity serie, JSONObject response) throws JSONException {
        if (response.has("info")) {
            JSONObject info = response.getJSONObject("info");
            if (info.has("plot")) serie.plot = info.getString("plot");
            if (info.has("rating")) serie.releaseYear = info.getString("rating");
            if (info.has("genre")) serie.genre = info.getString("genre");
            if (info.has("releaseDate")) serie.airDate = info.getString("releaseDate");
        }
    }

    /**
     * Fills a channel row: name and logo at once, group name and the day's programmes through
     * background lookups, then hides the film and series parts of the row.
     */
    public final void bindChannel(ContentViewHolder2 holder, ChaineTVEntity chaine) {
        if (holder.channelName != null) holder.channelName.setText(chaine.getNom());
        if (holder.channelLogo != null) {
            holder.channelLogo.setBackgroundResource(R.drawable.channel_logo_placeholder);
            loadImage(holder.channelLogo, chaine.getLogoUrl(), R.drawable.channel_logo_placeholder);
        }

        // Charger le nom du groupe
        if (holder.ratingText != null) {
            // A group id that is null, 0 or negative hides the group label. Otherwise
            // ChannelSourceTask loads it on the io scheduler and EpgTextCallback mode 0 shows it.
            Long groupId = chaine.sourceId;
            if (groupId != null && groupId > 0L) {
                Single groupSource = Single.fromCallable(new ChannelSourceTask(this, chaine, 0)).subscribeOn(Schedulers.io());
                Scheduler mainThread = AndroidSchedulers.mainThread();
                Disposable groupObserver = groupSource.observeOn(mainThread).subscribe(
                        new EpgTextCallback(holder, 0),
                        new androidx.media3.exoplayer.analytics.PairCallback(chaine, holder, 17),
                        disposables);
            } else {
                holder.ratingText.setVisibility(View.GONE);
            }
        }

        // Charger l'EPG du jour
        long playlistId = SessionManager2.getInstance(activity).getActivePlaylistId();
        long now = System.currentTimeMillis();

        // The day window runs from local midnight to the next midnight, widened by the EPG offset
        // from EpgTimezone, in minutes. A positive shift moves the start earlier; a negative one
        // moves the end later, since subtracting a negative adds. A shift of 60 starts the window
        // at 23:00 the day before, and -120 ends it at 02:00 after midnight.
        ZoneId systemZone = ZoneId.systemDefault();
        ZonedDateTime startOfDay = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), systemZone)
                                              .truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime endOfDay = startOfDay.plusDays(1);

        int timeShift = EpgTimezone.getOffsetShift(activity.getApplicationContext());

        if (timeShift > 0) startOfDay = startOfDay.minusMinutes(timeShift);
        else if (timeShift < 0) endOfDay = endOfDay.minusMinutes(timeShift);

        // Both bounds are written in UTC as yyyyMMddHHmmss followed by +0000. In a UTC+2 zone,
        // local midnight becomes 22:00 of the previous day in the string.
        DateTimeFormatter epgFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");
        ZoneOffset utcZone = ZoneOffset.UTC;
        DateTimeFormatter finalFormatter = epgFormatter.withZone(utcZone);

        String dayStartStr = finalFormatter.format(startOfDay.withZoneSameInstant(utcZone));
        // The formatter drops fractions of a second, so the end written is one second before the
        // window's end, such as 23:59:59 when there is no shift.
        String dayEndStr = finalFormatter.format(endOfDay.minusNanos(1).withZoneSameInstant(utcZone)); // Fin exclusive (1 ns avant minuit)

        Log.d("GlobalSearchAdapter", "[EPG] Plage de recherche du jour: " + dayStartStr + " à " + dayEndStr);

        // DayProgramsLoader runs on the io scheduler. MultiModeConsumer gets the programmes
        // together with the bind time, holder, channel and playlist, and ProgrammeRowErrorHandler
        // handles a failure.
        Single programSource = Single.fromCallable(new DayProgramsLoader(this, playlistId, chaine, dayStartStr, dayEndStr)).subscribeOn(Schedulers.io());
        Scheduler programThread = AndroidSchedulers.mainThread();
        Disposable programObserver = programSource.observeOn(programThread).subscribe(
                new MultiModeConsumer(this, now, holder, chaine, playlistId),
                new androidx.media3.transformer.ProgrammeRowErrorHandler(this, chaine, holder, playlistId),
                disposables);

        // Channel rows show none of the film and series details. These are hidden again even
        // though resetHolder hid most of them.
        if (holder.actorsContainer != null) holder.actorsContainer.setVisibility(View.GONE);
        if (holder.firstGenreContainer != null) holder.firstGenreContainer.setVisibility(View.GONE);
        if (holder.dateDurationContainer != null) holder.dateDurationContainer.setVisibility(View.GONE);
        if (holder.oldGenreContainer != null) holder.oldGenreContainer.setVisibility(View.GONE);
        if (holder.oldGenreScrollView != null) holder.oldGenreScrollView.setVisibility(View.GONE);
        if (holder.type != null) holder.type.setVisibility(View.GONE); // Masquer le type pour les chaines
   }

    /**
     * Expects the generic layout, since every view used here is dereferenced without a null check.
     * The poster comes from coverUrl, with the placeholder shown while loading and on error.
     */
    public final void bindFilm(ContentViewHolder2 holder, FilmEntity film) {
        holder.titleText.setText(film.name);
        loadImage(holder.poster, film.coverUrl, R.drawable.placeholder);

        // The type pill is filled and coloured but stays hidden.
        String typeText = activity.getString(R.string.text_film);
        holder.type.setText(typeText);
        holder.type.setVisibility(View.GONE); // Masqué pour Film
        applyPillStyle(holder.type, R.color.pill_color_film);

        // A positive categoryId starts a background lookup (DispatchingCallable mode 9) whose
        // result EpgTextCallback mode 2 puts into ratingText. Otherwise the label stays hidden.
        if (film.categoryId > 0) {
            Single source = Single.fromCallable(new androidx.media3.datasource.DispatchingCallable(this, film, 9)).subscribeOn(Schedulers.io());
            Scheduler mainThread = AndroidSchedulers.mainThread();
            Disposable observer = source.observeOn(mainThread).subscribe(
                    new EpgTextCallback(holder, 2),
                    new androidx.media3.exoplayer.analytics.PairCallback(film, holder, 19),
                    disposables);
        } else {
            holder.ratingText.setVisibility(View.GONE);
        }

        // Made visible before its children are set, so it stays visible even when both date and
        // duration end up hidden, whereas the payload path checks it again.
        holder.dateDurationContainer.setVisibility(View.VISIBLE);

        String formattedDate = formatDate(film.subtitle);
        if (formattedDate != null && !formattedDate.isEmpty()) {
            holder.date.setText(formattedDate);
            holder.date.setVisibility(View.VISIBLE);
            holder.calendarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
            holder.calendarIcon.setVisibility(View.GONE);
        }

        String formattedDuration = formatDuration(film);
        if (formattedDuration != null && !formattedDuration.isEmpty()) {
            holder.duration.setText(formattedDuration);
            holder.duration.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
            holder.timeIcon.setVisibility(View.GONE);
        }

        Log.d("GlobalSearchAdapter", "[Film: " + film.name + "] Acteurs bruts: '" + film.trailerUrl + "'");
        if (film.trailerUrl != null && !film.trailerUrl.isEmpty()) {
            holder.castText.setText(film.trailerUrl);
            holder.actorsContainer.setVisibility(View.VISIBLE);
            holder.peopleIcon.setVisibility(View.VISIBLE);
        } else {
            holder.actorsContainer.setVisibility(View.GONE);
            holder.peopleIcon.setVisibility(View.GONE);
        }

        // Résumé
        if (film.description != null && !film.description.isEmpty()) {
            holder.subtitleText.setText(film.description);
            holder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }

        // Only the branch that shows a genre sets the icon; the other branches rely on resetHolder
        // having hidden it already.
        if (film.backdropUrl != null && !film.backdropUrl.isEmpty()) {
            String[] genres = film.backdropUrl.split(",");
            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                String primaryGenre = genres[0].trim();
                holder.firstGenre.setText(primaryGenre);
                holder.firstGenreContainer.setVisibility(View.VISIBLE);
                holder.genreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.firstGenreContainer.setVisibility(View.GONE);
            }
        } else {
            holder.firstGenreContainer.setVisibility(View.GONE);
        }

         // Vues anciennes/conteneur masqués
         if (holder.oldGenreContainer != null) holder.oldGenreContainer.setVisibility(View.GONE);
         if (holder.oldGenreScrollView != null) holder.oldGenreScrollView.setVisibility(View.GONE);
     }

    /**
     * Tints a mutated copy of the pill shape with the colour resource. If the drawable cannot be
     * loaded, the colour is set as a plain background instead.
     */
    public final void applyPillStyle(TextView textView, int colorResId) {
        Drawable background = ContextCompat.getDrawable(activity, R.drawable.pill_background_shape);
        if (background != null) {
            background = background.mutate(); // Important pour éviter de teinter la ressource partagée
            background.setTint(ContextCompat.getColor(activity, colorResId));
            textView.setBackground(background);
        } else {
             textView.setBackgroundColor(ContextCompat.getColor(activity, colorResId));
        }
    }

    /**
     * Same layout expectation as bindFilm. The poster URL comes from groupTitle, and the group
     * label is loaded only when imdbId is non-empty, through DispatchingCallable mode 8 and
     * EpgTextCallback mode 1.
     */
    public final void bindSerie(ContentViewHolder2 holder, SerieEntity serie) {
        holder.titleText.setText(serie.title);
        loadImage(holder.poster, serie.groupTitle, R.drawable.placeholder);

        String typeText = activity.getString(R.string.text_serie);
        holder.type.setText(typeText);
        holder.type.setVisibility(View.GONE); // Masqué pour Série
        applyPillStyle(holder.type, R.color.pill_color_serie);

        if (serie.imdbId != null && !serie.imdbId.isEmpty()) {
            Single source = Single.fromCallable(new androidx.media3.datasource.DispatchingCallable(this, serie, 8)).subscribeOn(Schedulers.io());
            Scheduler mainThread = AndroidSchedulers.mainThread();
            Disposable observer = source.observeOn(mainThread).subscribe(
                    new EpgTextCallback(holder, 1),
                    new androidx.media3.exoplayer.analytics.PairCallback(serie, holder, 18),
                    disposables);
        } else {
            holder.ratingText.setVisibility(View.GONE);
        }

        holder.dateDurationContainer.setVisibility(View.VISIBLE);

        String formattedDate = formatDate(serie.airDate);
        if (formattedDate != null && !formattedDate.isEmpty()) {
            holder.date.setText(formattedDate);
            holder.date.setVisibility(View.VISIBLE);
            holder.calendarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
            holder.calendarIcon.setVisibility(View.GONE);
        }

        StringBuilder sbDuration = new StringBuilder();
        if (serie.ratingVotes > 0) sbDuration.append(serie.ratingVotes).append(activity.getString(R.string.text_min));
        String duration = sbDuration.toString();

        if (duration != null && !duration.isEmpty()) {
            holder.duration.setText(duration);
            holder.duration.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
            holder.timeIcon.setVisibility(View.GONE);
        }

        if (serie.playlistName != null && !serie.playlistName.isEmpty()) {
            holder.castText.setText(serie.playlistName);
            holder.actorsContainer.setVisibility(View.VISIBLE);
            holder.peopleIcon.setVisibility(View.VISIBLE);
        } else {
            // The people icon is left as resetHolder set it, which is hidden.
            holder.actorsContainer.setVisibility(View.GONE);
        }

        // Résumé
        if (serie.plot != null && !serie.plot.isEmpty()) {
            holder.subtitleText.setText(serie.plot);
            holder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }

        if (serie.genre != null && !serie.genre.isEmpty()) {
            String[] genres = serie.genre.split(",");
            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                String primaryGenre = genres[0].trim();
                holder.firstGenre.setText(primaryGenre);
                holder.firstGenreContainer.setVisibility(View.VISIBLE);
                holder.genreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.firstGenreContainer.setVisibility(View.GONE);
            }
        } else {
            holder.firstGenreContainer.setVisibility(View.GONE);
        }

         // Vues anciennes/conteneur masqués
         if (holder.oldGenreContainer != null) holder.oldGenreContainer.setVisibility(View.GONE);
         if (holder.oldGenreScrollView != null) holder.oldGenreScrollView.setVisibility(View.GONE);
    }

    /**
     * Title, time range and description are set at once. The programme's channel is looked up in
     * the background by EpgQueryCallable mode 0; ChannelLogoConsumer mode 0 handles the result and
     * mode 1 the error.
     */
    public final void bindProgram(ContentViewHolder2 holder, EPGEntity programme) {
        holder.titleText.setText(programme.title);

        // Charger la chaîne du programme en arrière-plan
        Single source = Single.fromCallable(new EpgQueryCallable(this, programme, 0)).subscribeOn(Schedulers.io());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Disposable observer = source.observeOn(mainThread).subscribe(
                new ChannelLogoConsumer(this, holder, 0),
                new ChannelLogoConsumer(this, holder, 1),
                disposables);

        // Icônes calendrier et heure visibles pour les programmes
        if (holder.calendarIcon != null) holder.calendarIcon.setVisibility(View.VISIBLE);
        if (holder.timeIcon != null) holder.timeIcon.setVisibility(View.VISIBLE);
        // Any exception while formatting start or stop leaves the time empty instead of failing
        // the bind.
        if (holder.time != null) { // Horaire
            try {
                String start = DateUtils.formatTime(programme.startTime);
                String end = DateUtils.formatTime(programme.stopTime);
                holder.time.setText(start + " - " + end);
            } catch (Exception e) { holder.time.setText(""); }
        }

        // Résumé (Description)
        if (holder.subtitleText != null) {
            if (programme.description != null && !programme.description.isEmpty()) {
                holder.subtitleText.setText(programme.description);
                holder.subtitleText.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null view is ignored, and a null or empty URL shows the placeholder without Glide. Paths
     * that do not start with "http", which also covers "https", get the server base added in front
     * as it is, with no slash inserted: base "B" and "/logo.png" give "B/logo.png". With no base
     * known, the path is loaded unchanged. Glide caches on disk, shows the placeholder while
     * loading and on error, fits the image and fades it in over 150 ms.
     */
    public final void loadImage(ImageView view, String url, int placeholderRes) {
        if (view == null) {
            return;
        }
        if (url != null && !url.isEmpty()) {
            // Les chemins relatifs sont préfixés par l'URL du serveur
            if (!url.startsWith("http")) {
                String baseUrl;
                if (api != null) {
                    baseUrl = api.serverBase;
                } else {
                    baseUrl = prefs.getString("serverUrl", "");
                }
                if (!baseUrl.isEmpty() && !url.isEmpty()) {
                    url = baseUrl.concat(url);
                }
            }
            RequestOptions options = new RequestOptions().error(placeholderRes).placeholder(placeholderRes)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
            RequestOptions requestOptions = options.fitCenter().lock();
            Glide.with(activity).load(url).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade(150)).into(view);
            return;
        }
        view.setImageResource(placeholderRes);
    }

    /**
     * Shows a channel's current programme through EpgTextCallback mode 3. If selectedTextC is
     * missing or the playlist is -1, the unavailable message is shown instead when the view
     * exists. A null or empty base time means now.
     */
    public final void loadCurrentProgram(ContentViewHolder2 holder, long playlistId, String channelId, String baseTime) {
        if (holder.selectedTextC == null || playlistId == -1L) {
            if (holder.selectedTextC != null) holder.selectedTextC.setText(R.string.epg_info_unavailable);
            return;
        }

        String queryTime = (baseTime == null || baseTime.isEmpty()) ? DateUtils.currentTime() : baseTime;

        Single source = Single.fromCallable(new CurrentProgramLoader(this, playlistId, channelId, queryTime)).subscribeOn(Schedulers.io());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Disposable observer = source.observeOn(mainThread)
                .subscribe(new EpgTextCallback(holder, 3), new androidx.media3.exoplayer.analytics.PairCallback(channelId, holder, 20), disposables);
    }

    /**
     * Full bind, in this order: bounds check, reset, listeners, early exit for programme rows, a
     * second set of listeners for every other row, the per-type bind, then paging, prefetching and
     * the favourite icon. A position past the end is logged and the holder is left untouched.
     */
    public final void bindItem(ContentViewHolder2 holder, int position) {
        if (position >= items.size()) {
            Log.e("GlobalSearchAdapter", app.util.StringFormatter.prefixedBuilder(position, "Position ", " hors des limites pour ")
                    .append(items.size()).append(" éléments").toString());
            return;
        }
        Object item = items.get(position);
        String key = itemKey(item);
        resetHolder(holder);

        holder.itemView.setFocusable(true);
        if (holder.divider != null) holder.divider.setVisibility(View.GONE);
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(this, item, holder, position));
        holder.itemView.setOnClickListener(new ClickHandler2(this, item, 17));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener2(this, item, 0));

        // Program rows with their programme return early from here. They keep the first set of listeners and never
        // trigger pagination, metadata prefetch or favourite binding.
        int viewType = getItemViewType(position);
        if (viewType == 4) {
            EPGEntity programme = null;
            if (item instanceof EPGEntity) programme = (EPGEntity) item;
            else if (item instanceof SearchResult && "program".equals(((SearchResult) item).type)) {
                Object entity = ((SearchResult) item).data;
                if (entity instanceof EPGEntity) programme = (EPGEntity) entity;
            }
            // A SearchResult typed "program" that carries no EPGEntity does not return here; it
            // continues below and is bound as a result without an entity.
            if (programme != null) {
                bindProgram(holder, programme);
                return;
            }
        }

        // Replaces the focus, click and long-click listeners set above, so every row that is not a
        // programme ends up with FocusChangeHandler, ActionClickListener mode 2 and
        // ItemLongClickListener2 mode 1.
        holder.itemView.setFocusable(true);
        if (holder.divider != null) holder.divider.setVisibility(View.GONE);
        holder.itemView.setOnFocusChangeListener(new FocusChangeHandler(this, item, holder));
        holder.itemView.setOnClickListener(new ActionClickListener(this, holder, item, 2));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener2(this, item, 1));

        if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;
            Object entityObj = result.data;
            if (entityObj instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) entityObj;
                bindFilm(holder, film);
                // Only films start a detail request at bind time, and the key goes into
                // loadingKeys first so a rebind does not repeat the request. Series rely on
                // prefetchMetadata and the queue.
                if (filmNeedsDetails(film) && !loadingKeys.contains(key)) {
                    loadingKeys.add(key);
                    loadFilmInfo(film, key);
                }
            } else if (entityObj instanceof SerieEntity) {
                bindSerie(holder, (SerieEntity) entityObj);
            } else if (entityObj instanceof ChaineTVEntity) {
                bindChannel(holder, (ChaineTVEntity) entityObj);
            } else if (entityObj instanceof EPGEntity) {
                bindProgram(holder, (EPGEntity) entityObj);
            } else {
                // Résultat sans entité associée
                resetHolder(holder);
                String title = result.title;
                holder.titleText.setText(title);

                // The reset left the duration hidden, so this hides the date and duration
                // container.
                if (holder.duration.getVisibility() == View.GONE) holder.dateDurationContainer.setVisibility(View.GONE);

                String desc = result.description;
                if (desc != null && !desc.isEmpty()) { holder.subtitleText.setText(result.description); holder.subtitleText.setVisibility(View.VISIBLE); }
                else { holder.subtitleText.setVisibility(View.GONE); }

                String imgUrl = result.imageUrl;
                if (imgUrl != null && !imgUrl.isEmpty()) {
                    loadImage(holder.poster, result.imageUrl, R.drawable.placeholder);
                } else {
                    // Without an image, type "film" gets the movie icon, "serie" the TV icon, and
                    // anything else, including a missing type, the channels icon.
                    int iconRes = R.drawable.ic_channels;
                    if (result.type != null) {
                        String lowerType = result.type.toLowerCase();
                        if (lowerType.equals("film")) {
                            iconRes = R.drawable.ic_movie;
                        } else if (lowerType.equals("serie")) {
                            iconRes = R.drawable.ic_tv;
                        }
                    }
                    holder.poster.setImageResource(iconRes);
                }

                String itemType = result.type;
                if (itemType != null) {
                    String typeLabel = itemType;
                    int backgroundRes;
                    // An unknown type keeps its raw text as the label, with the default colour.
                    // The pill is styled in every case but stays hidden.
                    switch (itemType.toLowerCase()) {
                        case "program": typeLabel = activity.getString(R.string.text_programme); backgroundRes = R.color.pill_color_program; break;
                        case "film": typeLabel = activity.getString(R.string.text_film); backgroundRes = R.color.pill_color_film; break;
                        case "serie": typeLabel = activity.getString(R.string.text_serie); backgroundRes = R.color.pill_color_serie; break;
                        case "channel": typeLabel = activity.getString(R.string.text_tv); backgroundRes = R.color.pill_color_tv; break;
                        default: backgroundRes = R.color.pill_color_default; break;
                    }
                    holder.type.setText(typeLabel);
                    holder.type.setVisibility(View.GONE); // Masqué dans le layout
                    applyPillStyle(holder.type, backgroundRes);
                } else {
                    holder.type.setVisibility(View.GONE);
                }

                holder.actorsContainer.setVisibility(View.GONE);
            }
        } else if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            bindFilm(holder, film);
            if (filmNeedsDetails(film) && !loadingKeys.contains(key)) { loadingKeys.add(key); loadFilmInfo(film, key); }
        } else if (item instanceof SerieEntity) {
            bindSerie(holder, (SerieEntity) item);
        } else if (item instanceof ChaineTVEntity) {
            bindChannel(holder, (ChaineTVEntity) item);
        } else if (item instanceof EPGEntity) {
            bindProgram(holder, (EPGEntity) item);
        }

        // Demander la page suivante à l'approche de la fin de liste
        if (!loadingMore && hasMore && position >= items.size() - 10) {
            loadingMore = true;
            Marker4 listener = this.loadMoreListener;
            if (listener != null) {
                int nextPage = ++this.page;
                String currentQuery = this.query;
                GlobalSearchActivity searchActivity = ((GlobalSearchClickHandler) listener).activity;
                // The activity's flags are checked on both sides of the trim. Setting
                // resultsPending before the dispatch keeps other binds from starting a second
                // request for the same page. The search runs in PlayerSearchRunnable mode 2 on the
                // activity's executor.
                if (!searchActivity.searchInProgress && !searchActivity.resultsPending) {
                    String trimmedQuery = currentQuery != null ? currentQuery.trim() : "";
                    if (!trimmedQuery.isEmpty() && !searchActivity.resultsPending && !searchActivity.searchInProgress) {
                        searchActivity.resultsPending = true;
                        String filter = searchActivity.defaultFilter;
                        String category = searchActivity.searchMode;
                        CompletableFuture.runAsync(new androidx.media3.exoplayer.drm.PlayerSearchRunnable(searchActivity, trimmedQuery, filter,
                                nextPage, category, 2), searchActivity.executor);
                    }
                }
            }
        }

        // Runs after paging, so a bind that has just started a page request finds loadingMore set
        // and prefetches nothing.
        prefetchMetadata(position);

        // Icône favori
        Object boundItem = items.get(position);
        if (boundItem instanceof FilmEntity) {
            holder.loadFavoriteForType(((FilmEntity) boundItem).streamId, "film");
        } else if (boundItem instanceof SerieEntity) {
            holder.loadFavoriteForType(((SerieEntity) boundItem).seriesId, "serie");
        } else if (boundItem instanceof ChaineTVEntity) {
            holder.loadFavoriteForType(((ChaineTVEntity) boundItem).id, "channel");
        } else if (boundItem instanceof SearchResult) {
            Object entity = ((SearchResult) boundItem).data;
            if (entity instanceof FilmEntity) {
                holder.loadFavoriteForType(((FilmEntity) entity).streamId, "film");
            } else if (entity instanceof SerieEntity) {
                holder.loadFavoriteForType(((SerieEntity) entity).seriesId, "serie");
            } else if (entity instanceof ChaineTVEntity) {
                holder.loadFavoriteForType(((ChaineTVEntity) entity).id, "channel");
            } else if (holder.favoriteIcon != null) {
                holder.favoriteIcon.setVisibility(View.GONE);
            }
        } else if (holder.favoriteIcon != null) {
            holder.favoriteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Checks at most five entries from currentPosition, stopping at the end of the list; at
     * position 8 of 10 entries it checks 8 and 9. An entry is queued only if it needs metadata and
     * its key is neither loading nor loaded. Nothing happens while a page is loading or once
     * hasMore is false.
     */
    public final void prefetchMetadata(int currentPosition) {
        if (loadingMore || !hasMore) return;
        int itemCount = items.size();
        int prefetchCount = 5;
        for (int i = currentPosition; i < Math.min(currentPosition + prefetchCount, itemCount); i++) {
            Object item = items.get(i);
            String key = itemKey(item);
            if (!loadingKeys.contains(key) && !loadedKeys.contains(key) &&
                needsMetadata(item)) {
                enqueueMetadata(key);
            }
        }
    }

    /**
     * Posts DeferredUpdate mode 1 to the main thread 300 ms later; onDetachedFromRecyclerView
     * removes it if it is still pending.
     */
    public final void scheduleRetry() {
        mainHandler.postDelayed(new DeferredUpdate(this, 1), 300L);
    }

    /**
     * Replaces the list in place and forgets which keys are loading or loaded, but keeps
     * resultCache and pendingQueue, so keys cached earlier are still not queued again.
     * RecyclerView is not notified here, so the caller has to do it. A null list is ignored and
     * the current entries stay.
     */
    public final void setItems(List newItems) {
        if (newItems == null) return;
        items.clear();
        items.addAll(newItems);
        loadingKeys.clear();
        loadedKeys.clear();
    }

    /**
     * Allows at most one metadata request at a time. Both processing and activeRequests must be
     * clear and the queue non-empty. Once a request is dispatched, processing stays true here. It
     * is reset by the empty-key and unknown-key branches, resetForQuery and onDetachedFromRecyclerView.
     */
    public final void processQueue() {
        // Une seule requête de métadonnées à la fois
        if (processing || pendingQueue.isEmpty() || activeRequests >= 1) return;
        // Set before polling so that a call made while this one runs returns at once.
        processing = true;

        // poll removes the head, so a key dropped below is not retried unless it is queued again.
        String nextKey = (String) pendingQueue.poll();
        if (nextKey == null || nextKey.isEmpty()) {
            processing = false;
            mainHandler.post(new DeferredUpdate(this, 0));
            return;
        }

        // The key may no longer match any entry, for example after setItems. It is then dropped
        // and DeferredUpdate mode 0 is posted instead of looping here.
        int position = getPositionById(nextKey);
        if (position == RecyclerView.NO_POSITION) {
            processing = false;
            mainHandler.post(new DeferredUpdate(this, 0));
            return;
        }
        Object item = items.get(position);

        // Counted before the asynchronous start, so the guard above already sees this request.
        // ActivityLaunchTask mode 6 does the work off the main thread, and CallbackFunction mode 4
        // receives any failure.
        activeRequests++;
        CompletableFuture.runAsync(new ActivityLaunchTask(this, item, nextKey, 6))
            .exceptionally(new CallbackFunction(this, 4));
    }

    /**
     * Keys already queued or already in resultCache are ignored, so a key waits in the queue at
     * most once; contains scans the linked list. A new key starts processing at once when nothing
     * is being processed.
     */
    public final void enqueueMetadata(String key) {
        if (!pendingQueue.contains(key) && !resultCache.containsKey(key)) {
             pendingQueue.offer(key);
             if (!processing) {
                 processQueue();
             }
        }
    }
}
