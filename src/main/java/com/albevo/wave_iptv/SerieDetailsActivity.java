/*
 * Shows the details screen for one series passed in the launching intent under "selected_serie",
 * then loads its episodes and the user's viewing progress in the background. onCreate resolves the
 * user and playlist IDs (intent first, then the session) and fills the header text and images
 * straight from the intent's SerieEntity. It then starts loadEpisodesAsync on the single-thread
 * executor; results come back on the main thread to fill episodesMap and episodeProgressMap and to
 * build the SeasonAdapter. Episode clicks open VideoPlayerActivity with request code 1001.
 * onActivityResult folds the returned progress into the maps and adapters and refreshes the
 * start/resume button, whose search also runs on the same executor.
 */
package com.albevo.wave_iptv;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Fade;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.datasource.cache.MultiComparator;
import androidx.media3.exoplayer.audio.FourSlotRunnable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.IdApiClient;

import app.epg.WatchedStatusCallback;
import app.epg.ActivityResultHandler;
import app.epg.ActivityTaskRunnable;
import app.epg.CallbackFunction;
import app.epg.ClickHandler;
import app.epg.DialogDismissListener;
import app.epg.EpgRepository;
import app.epg.EpisodeAdapter;
import app.epg.OnEpisodeClickListener;
import app.epg.FavoritesManager;
import app.epg.FragmentObserver;
import app.epg.GlideImageListener;
import app.epg.ImageLoadLogger;
import app.epg.ReceiverHandler;
import app.epg.SeasonAdapter;
import app.epg.SerieDetailsClickListener;
import app.epg.SerieDetailsErrorRunnable;
import app.epg.SerieDetailsLoader;
import app.session.SessionManager2;
import app.util.LruSizeCache;
import app.util.MappingFunction;
import app.util.VignetteTransformation;



import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;




import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;


import app.util.StringFormatter;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Acts as the episode click listener for the SeasonAdapter it builds, so every episode tap in the
 * list ends up in onEpisodeClick.
 */
public class SerieDetailsActivity extends BaseActivity implements OnEpisodeClickListener {
    public AppDatabase database;
    /**
     * Episode id string to EpisodeProgressEntity. It is filled from the database in
     * loadEpisodesSync and updated in onActivityResult. Adapters and the button search get copies
     * of it, so each change must be pushed to them again.
     */
    public HashMap episodeProgressMap = new HashMap();
    public ImageView backdropView;
    public TextView castView;
    public Button favoriteButton;
    public TextView genreView;
    public View loadingView;
    public TextView releaseDateView;
    public int serieId;
    public RecyclerView episodesRecycler;
    public ImageView posterView;
    public TextView ratingValueView;
    public RatingBar ratingBar;
    public SeasonAdapter seasonAdapter;
    /**
     * Season key to the list of EpisodeEntity objects in that season. It starts as an empty map,
     * so setupStartResumeButton treats it as not yet loaded until the loaders fill it.
     */
    public Map episodesMap = new HashMap();
    /**
     * One worker thread runs the two episode loaders and the start/resume search in the order they
     * are submitted. onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered in onCreate for "episode_progress_updated" broadcasts and unregistered in
     * onDestroy.
     */
    public final ReceiverHandler progressReceiver = new ReceiverHandler(this, 2);
    /**
     * Makes sure the loading overlay added in onCreate is removed at most once; loadingView is
     * cleared to null at the same time.
     */
    public boolean loadingRemoved = false;
    public Button watchTrailerButton;
    public TextView titleView;
    public SeriesSummaryScrollView summaryView;
    public TextView directorView;
    /**
     * autoClone makes later calls such as placeholder() or error() on this shared static return
     * modified copies instead of changing it, so the poster load in onCreate can chain on it
     * safely.
     */
    public static final RequestOptions DEFAULT_REQUEST_OPTIONS = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(Integer.MIN_VALUE, Integer.MIN_VALUE).autoClone();
    /**
     * -1 means the ID is not known yet. onCreate, onEpisodeClick and setupStartResumeButton all
     * refuse to go on while either ID is still -1.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public boolean sessionPending = false;
    /**
     * Holds only the runnable posted at the start of onCreate. startEnterTransitionOnce and
     * onDestroy clear every callback on it.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Guard for startEnterTransitionOnce so that startPostponedEnterTransition is called at most
     * once per activity.
     */
    public boolean transitionStarted = false;
    public SerieEntity serie;

    @Override
    public final void onCreate(Bundle bundle) {
        // The enter transition stays postponed until startEnterTransitionOnce runs. That happens
        // directly in the no-image branch below, or elsewhere once an image has been handled.
        postponeEnterTransition();
        // With a zero delay this runs on the main looper's next turn after onCreate returns,
        // unless startEnterTransitionOnce clears timeoutHandler first, as the no-image branch
        // does.
        this.timeoutHandler.postDelayed(new SerieDetailsErrorRunnable(this, 0), 0L);
        getWindow().requestFeature(12);
        getWindow().setEnterTransition(new Fade().setDuration(300L));
        getWindow().setExitTransition(new Fade().setDuration(300L));
        super.onCreate(bundle);
        System.currentTimeMillis();
        Log.d("SerieDetailsActivity", "[PERF Serie] onCreate START");
        setContentView(R.layout.serie_details_screen);
        SessionManager2 sessionManager = SessionManager2.getInstance(this);
        Intent intent = getIntent();
        this.userId = intent.getLongExtra("userId", -1L);
        this.playlistId = intent.getLongExtra("playlistId", -1L);
        // IDs missing from the intent fall back to the active session, so the screen still works
        // when it is opened without explicit IDs.
        if (this.userId == -1L) {
            this.userId = sessionManager.getActiveUserId();
        }
        if (this.playlistId == -1L) {
            this.playlistId = sessionManager.getActivePlaylistId();
        }
        StringBuilder sb = new StringBuilder("onCreate - IDs finaux utilisés: User=");
        sb.append(this.userId);
        sb.append(", Playlist=");
        androidx.recyclerview.widget.j.u(sb, this.playlistId, "SerieDetailsActivity");
        // If the session has no active user or playlist either, the screen closes before any view
        // or database work is done.
        if (this.userId == -1L || this.playlistId == -1L) {
            Toast.makeText(this, getString(R.string.toast_erreur_de_session), 0).show();
            finish();
            return;
        }
        this.database = AppDatabase.getInstance(getApplicationContext());
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        // The loading overlay is added on top of the content root and removed further down, after
        // the intent data has been displayed.
        View inflate = LayoutInflater.from(this).inflate(R.layout.loading_screen, viewGroup, false);
        this.loadingView = inflate;
        viewGroup.addView(inflate);
        // All header data comes from this parcelable. Without it there is nothing to show, so the
        // activity finishes.
        SerieEntity serieEntity = (SerieEntity) getIntent().getParcelableExtra("selected_serie");
        this.serie = serieEntity;
        if (serieEntity == null) {
            Toast.makeText(this, getString(R.string.toast_erreur_impossible_de_charger_les_détails_de_la_sér), 1).show();
            finish();
            return;
        }
        StringBuilder sb2 = new StringBuilder("onCreate - Données SerieInfo reçues: Réalisateur=");
        sb2.append(this.serie.extraMeta != null ? StringFormatter.appendAndBuild(new StringBuilder("'"), this.serie.extraMeta, "'") : "null");
        sb2.append(", Acteurs=");
        DebugLog.appendAndLog(sb2, this.serie.playlistName != null ? StringFormatter.appendAndBuild(new StringBuilder("'"), this.serie.playlistName, "'") : "null", "SerieDetailsActivity");
        this.serieId = this.serie.seriesId;
        this.backdropView = (ImageView) findViewById(R.id.ivBackdrop);
        this.posterView = (ImageView) findViewById(R.id.ivPoster);
        this.titleView = (TextView) findViewById(R.id.tvSerieName);
        this.summaryView = (SeriesSummaryScrollView) findViewById(R.id.tvSerieSummary);
        this.releaseDateView = (TextView) findViewById(R.id.tvReleaseDate);
        this.ratingBar = (RatingBar) findViewById(R.id.tvRating);
        this.ratingValueView = (TextView) findViewById(R.id.tvRatingValue);
        this.genreView = (TextView) findViewById(R.id.tvSerieGenre);
        this.castView = (TextView) findViewById(R.id.tvCast);
        this.directorView = (TextView) findViewById(R.id.tvDirector);
        this.favoriteButton = (Button) findViewById(R.id.btnFavorite);
        this.watchTrailerButton = (Button) findViewById(R.id.btnWatchTrailer);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvSeasonEpisodes);
        this.episodesRecycler = recyclerView;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        }
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btnContainer);
        Button button = this.favoriteButton;
        if (button != null) {
            button.setOnClickListener(new SerieDetailsClickListener(this, 0));
        }
        Button button2 = this.watchTrailerButton;
        // this.serie has already been checked for null above, so the trailer button is shown
        // whenever it exists in the layout, and the button row then gets a weight sum of three.
        if (button2 != null && this.serie != null) {
            button2.setVisibility(0);
            this.watchTrailerButton.setOnClickListener(new SerieDetailsClickListener(this, 1));
            if (linearLayout != null) {
                linearLayout.setWeightSum(3.0f);
            }
        }
        Log.d("SerieDetailsActivity", "[PERF Serie] Affichage initial UI START (avec données Intent)");
        // The shared-element name is built from the series id, for example series 42 gives
        // "poster_serie_42". It is set again in the poster-only branch below.
        this.posterView.setTransitionName("poster_serie_" + this.serieId);
        if (this.serie.extraInfo != null) {
            this.titleView.setText(this.serie.extraInfo);
            this.titleView.setSelected(true);
        }
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder sb3 = new StringBuilder("displaySerieInfo - Affichage infos textuelles pour: ");
        SerieEntity serieEntity2 = this.serie;
        DebugLog.appendAndLog(sb3, serieEntity2 != null ? serieEntity2.extraInfo : "null", "SerieDetailsActivity");
        this.titleView.setText(this.serie.extraInfo);
        this.titleView.setSelected(true);
        // The summary comes from the language field; a null or empty value shows the "summary
        // unavailable" string instead.
        if (this.serie.language == null || this.serie.language.isEmpty()) {
            this.summaryView.setText(getString(R.string.btn_resume_indisponible));
        } else {
            this.summaryView.setText(this.serie.language);
        }
        // The releaseYear field is parsed as a score. For example "8.4" sets the bar to 4.2 (half
        // the value) and formats 8.4 into the note text. "0", negative values and text that is not
        // a number such as "abc" all hide both rating widgets.
        if (this.serie.releaseYear == null || this.serie.releaseYear.isEmpty()) {
            this.ratingBar.setVisibility(8);
            this.ratingValueView.setVisibility(8);
        } else {
            try {
                float parseFloat = Float.parseFloat(this.serie.releaseYear);
                if (parseFloat <= 0.0f) {
                    this.ratingBar.setVisibility(8);
                    this.ratingValueView.setVisibility(8);
                } else {
                    this.ratingBar.setRating(parseFloat / 2.0f);
                    this.ratingValueView.setText(String.format(Locale.getDefault(), getString(R.string.text_note_format), Float.valueOf(parseFloat)));
                    this.ratingBar.setVisibility(0);
                    this.ratingValueView.setVisibility(0);
                }
            } catch (NumberFormatException e) {
                this.ratingBar.setVisibility(8);
                this.ratingValueView.setVisibility(8);
            }
        }
        // The trailerUrl field is treated as a date. Null, empty or the literal "null" hide the
        // date view. The inner null/empty check repeats the outer one, so only non-empty strings
        // reach the formatting below.
        if (this.serie.trailerUrl == null || this.serie.trailerUrl.isEmpty() || this.serie.trailerUrl.equalsIgnoreCase("null")) {
            this.releaseDateView.setVisibility(8);
        } else {
            String str = this.serie.trailerUrl;
            if (str == null || str.isEmpty()) {
                this.releaseDateView.setVisibility(8);
            } else {
                Log.v("SerieDetailsActivity", "formatAndDisplayDate - Tentative formatage pour: '" + str + "'");
                try {
                    // An ISO date such as "2021-03-04" becomes "04/03/2021". If that parse fails,
                    // the value is parsed and reformatted as dd/MM/yyyy. If both fail, the raw
                    // string is shown unchanged.
                    str = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(str));
                } catch (ParseException e2) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        str = simpleDateFormat.format(simpleDateFormat.parse(str));
                    } catch (ParseException e3) {
                    }
                }
                this.releaseDateView.setText(str);
                Log.v("SerieDetailsActivity", "formatAndDisplayDate - Résultat: '" + str + "'");
                this.releaseDateView.setVisibility(0);
            }
        }
        SerieEntity serieEntity3 = this.serie;
        String str2 = serieEntity3.backdropUrl;
        // First pass for genres, cast and director. The later blocks at 296–324 test the same
        // fields again with stricter rules ("null" and "[]" also hide the view), so whatever they
        // set is what stays on screen.
        if (str2 == null || str2.isEmpty()) {
            this.genreView.setVisibility(8);
        } else {
            this.genreView.setText(String.format(getString(R.string.text_genres_format), str2));
            this.genreView.setVisibility(0);
        }
        SerieEntity serieEntity4 = this.serie;
        String str3 = serieEntity4.playlistName;
        if (str3 == null || str3.isEmpty()) {
            this.castView.setVisibility(8);
        } else {
            // With more than three comma-separated names, only the first three are kept, each
            // trimmed. For example "A, B, C, D" becomes "A, B, C".
            String[] split = str3.split(",");
            if (split.length > 3) {
                str3 = split[0].trim() + ", " + split[1].trim() + ", " + split[2].trim();
            }
            this.castView.setText(String.format(getString(R.string.text_casting_format), str3));
            this.castView.setVisibility(0);
        }
        SerieEntity serieEntity5 = this.serie;
        String str4 = serieEntity5.extraMeta;
        if (str4 == null || str4.isEmpty()) {
            this.directorView.setVisibility(8);
        } else {
            this.directorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_director, 0, 0, 0);
            this.directorView.setCompoundDrawablePadding(16);
            // Keeps the first two comma-separated directors, so "X, Y, Z" becomes "X, Y".
            String limitCommaList = limitCommaList(2, str4);
            this.directorView.setText(limitCommaList);
            this.directorView.setVisibility(0);
        }
        String str5 = this.serie.backdropUrl;
        if (str5 == null || str5.isEmpty() || str5.equalsIgnoreCase("null") || str5.equals("[]")) {
            this.genreView.setVisibility(8);
        } else {
            this.genreView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_genre, 0, 0, 0);
            this.genreView.setCompoundDrawablePadding(16);
            String limitCommaList2 = limitCommaList(3, str5);
            this.genreView.setText(limitCommaList2);
            this.genreView.setVisibility(0);
        }
        String str6 = this.serie.playlistName;
        if (str6 == null || str6.isEmpty() || str6.equalsIgnoreCase("null") || str6.equals("[]")) {
            this.castView.setVisibility(8);
        } else {
            this.castView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_people, 0, 0, 0);
            this.castView.setCompoundDrawablePadding(16);
            String limitCommaList3 = limitCommaList(3, str6);
            this.castView.setText(limitCommaList3);
            this.castView.setVisibility(0);
        }
        String str7 = this.serie.extraMeta;
        if (str7 == null || str7.isEmpty() || str7.equalsIgnoreCase("null") || str7.equals("[]")) {
            this.directorView.setVisibility(8);
        } else {
            this.directorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_director, 0, 0, 0);
            this.directorView.setCompoundDrawablePadding(16);
            String limitCommaList4 = limitCommaList(2, str7);
            this.directorView.setText(limitCommaList4);
            this.directorView.setVisibility(0);
        }
        Log.d("SerieDetailsActivity", "[PERF Serie] displaySerieInfo (données Intent): " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
        SerieEntity serieEntity6 = this.serie;
        String str8 = serieEntity6.groupTitle;
        String str9 = serieEntity6.director;
        // groupTitle is cleaned as the poster URL and director as the backdrop URL, matching the
        // labels in the log line below. The backdrop decides which of the three branches that
        // follow is used.
        String cleanUrl = cleanUrl(str8);
        String cleanUrl2 = cleanUrl(str9);
        Log.d("SerieDetailsActivity", "URLs après nettoyage - Backdrop: " + cleanUrl2 + ", Poster: " + cleanUrl);
        DiskCacheStrategy cacheStrategy = DiskCacheStrategy.AUTOMATIC;
        // A usable backdrop shows the backdrop view with centre crop and a vignette. The poster
        // view is set to gone but is still loaded when a poster URL exists.
        if (cleanUrl2 != null && !cleanUrl2.isEmpty() && !cleanUrl2.equals("[]")) {
            String cleanUrl3 = cleanUrl(cleanUrl2);
            this.backdropView.setVisibility(0);
            this.posterView.setVisibility(8);
            Glide.with(this).load(cleanUrl3).transition(DrawableTransitionOptions.withCrossFade(300)).apply(new RequestOptions().diskCacheStrategy(cacheStrategy).transform(new MultiTransformation<>(new CenterCrop(), new VignetteTransformation()))).listener(new ImageLoadLogger(1)).into(this.backdropView);
            if (cleanUrl == null || cleanUrl.isEmpty()) {
                Log.w("SerieDetailsActivity", "SerieDetailsActivity: posterUrl est null ou vide (après backdrop).");
                this.posterView.setImageResource(android.R.color.transparent);
            } else {
                // The placeholder and error colours are applied to an auto-cloned copy of
                // DEFAULT_REQUEST_OPTIONS, so the shared static options stay unchanged.
                Glide.with(this).load(cleanUrl).apply(DEFAULT_REQUEST_OPTIONS.placeholder(android.R.color.transparent).error(android.R.color.transparent)).transition(DrawableTransitionOptions.withCrossFade(150)).centerCrop().listener(new ImageLoadLogger(0)).into(this.posterView);
            }
        } else if (cleanUrl == null || cleanUrl.isEmpty()) {
            this.backdropView.setVisibility(8);
            this.posterView.setImageResource(android.R.color.transparent);
            this.posterView.setVisibility(0);
            startEnterTransitionOnce();
        } else {
            // Only a poster exists: it is shown in place of the backdrop over a gradient header
            // background, and its load listener receives this activity.
            String str10 = "poster_serie_" + this.serieId;
            String cleanUrl4 = cleanUrl(cleanUrl);
            this.posterView.setVisibility(0);
            this.backdropView.setVisibility(8);
            this.posterView.setTransitionName(str10);
            findViewById(R.id.headerContainer).setBackgroundResource(R.drawable.poster_background_gradient);
            Glide.with(this).load(cleanUrl4).transition(DrawableTransitionOptions.withCrossFade(300)).apply(new RequestOptions().diskCacheStrategy(cacheStrategy).placeholder(android.R.color.transparent).error(android.R.color.transparent).transform(new MultiTransformation<>(new CenterCrop(), new VignetteTransformation()))).listener(new GlideImageListener(this, 1)).into(this.posterView);
        }
        // The overlay comes off as soon as the intent data is on screen, before any episodes have
        // loaded. The episode list fills in later.
        if (!this.loadingRemoved && this.loadingView != null) {
            ViewGroup viewGroup2 = (ViewGroup) this.loadingView.getParent();
            if (viewGroup2 != null) {
                viewGroup2.removeView(this.loadingView);
            }
            this.loadingRemoved = true;
            this.loadingView = null;
        }
        Log.d("SerieDetailsActivity", "[PERF Serie] Affichage initial UI terminé.");
        Log.d("SerieDetailsActivity", "[PERF Serie] Lancement loadEpisodesAndProgressAsync avec UserID=" + this.userId + " PlaylistID=" + this.playlistId);
        // Episodes are loaded before the button is set up. Until the loaders finish, episodesMap
        // is still the empty starting map, so setupStartResumeButton takes its early return and
        // shows a disabled loading label.
        loadEpisodesAsync();
        // From here on, progress broadcasts reach progressReceiver until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.progressReceiver, new IntentFilter("episode_progress_updated"));
        setupStartResumeButton();
        // Keep the session fallback values when the intent carries no IDs
        this.userId = intent.getLongExtra("userId", -1L) != -1L ? intent.getLongExtra("userId", -1L) : this.userId;
        this.playlistId = intent.getLongExtra("playlistId", -1L) != -1L ? intent.getLongExtra("playlistId", -1L) : this.playlistId;
        StringBuilder sb4 = new StringBuilder("onCreate - IDs récupérés: User=");
        sb4.append(this.userId);
        sb4.append(", Playlist=");
        androidx.recyclerview.widget.j.u(sb4, this.playlistId, "SerieDetailsActivity");
        // The favourite lookup only runs when both IDs are valid; its result is delivered to an
        // ActivityResultHandler bound to this activity.
        if (this.userId == -1L || this.playlistId == -1L) {
            Toast.makeText(this, getString(R.string.toast_erreur_de_session), 0).show();
            finish();
        } else if (this.serie != null) {
            FavoritesManager.getInstance3(this).queryFavoriteChannel(this.serie.seriesId, new ActivityResultHandler(this, 1));
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request code 1001 is the one onEpisodeClick uses. Coming back from the player always
        // restarts the summary auto-scroll from the top when the text is longer than the view's
        // line threshold, whatever the result code.
        if (i == 1001) {
            SeriesSummaryScrollView seriesSummaryScrollView = this.summaryView;
            if (seriesSummaryScrollView != null && seriesSummaryScrollView.getLineCount() > seriesSummaryScrollView.scrollThresholdLines) {
                seriesSummaryScrollView.stopScrolling();
                seriesSummaryScrollView.scrollTo(0, 0);
                seriesSummaryScrollView.waitingForRepeat = true;
                seriesSummaryScrollView.scheduleRepeat();
            }
        }
        // Progress is only applied for result code -1 with data. A missing "episodeId" skips
        // everything below, including the button refresh.
        if (i == 1001 && i2 == -1 && intent != null) {
            String stringExtra = intent.getStringExtra("episodeId");
            long longExtra = intent.getLongExtra("progress", 0L);
            long longExtra2 = intent.getLongExtra("duration", 0L);
            boolean booleanExtra = intent.getBooleanExtra("isWatched", false);
            int intExtra = intent.getIntExtra("lastWatchedSeason", -1);
            int intExtra2 = intent.getIntExtra("lastWatchedEpisodeNum", -1);
            Log.d("SerieDetailsActivity", "onActivityResult - Reçu de VideoPlayer: EpID=" + stringExtra + ", Prog=" + longExtra + ", Dur=" + longExtra2 + ", Vu=" + booleanExtra);
            StringBuilder sb = new StringBuilder("onActivityResult - Rappel des IDs de session actifs: User=");
            sb.append(this.userId);
            sb.append(", Playlist=");
            androidx.recyclerview.widget.j.u(sb, this.playlistId, "SerieDetailsActivity");
            Object[] objArr = {stringExtra, Long.valueOf(longExtra), Long.valueOf(longExtra2), Boolean.valueOf(booleanExtra), Integer.valueOf(intExtra), Integer.valueOf(intExtra2)};
            Log.d("SerieDetailsActivity", String.format("Retour du lecteur vidéo : episodeId=%s, progress=%d, duration=%d, isWatched=%b, lastSeason=%d, lastEp=%d", objArr));
            if (stringExtra != null) {
                if (this.episodeProgressMap != null) {
                    EpisodeProgressEntity episodeProgressEntity = (EpisodeProgressEntity) this.episodeProgressMap.get(stringExtra);
                    // An episode with no entry yet gets a new entity for the current user and
                    // playlist. An existing one is updated in place and stamped with the current
                    // date as its last watch.
                    if (episodeProgressEntity == null) {
                        episodeProgressEntity = new EpisodeProgressEntity(this.userId, this.playlistId, stringExtra, longExtra, longExtra2, booleanExtra);
                        Log.d("SerieDetailsActivity", "updateEpisodeProgressMap: Nouvelle entrée créée pour episodeId=".concat(stringExtra));
                    } else {
                        episodeProgressEntity.setProgress(longExtra);
                        episodeProgressEntity.setDuration(longExtra2);
                        episodeProgressEntity.setWatched(booleanExtra);
                        episodeProgressEntity.setLastWatchedDate(new Date());
                        Log.d("SerieDetailsActivity", "updateEpisodeProgressMap: Entrée existante mise à jour pour episodeId=".concat(stringExtra));
                    }
                    this.episodeProgressMap.put(stringExtra, episodeProgressEntity);
                }
                SeasonAdapter seasonAdapter = this.seasonAdapter;
                if (seasonAdapter != null) {
                    HashMap hashMap = this.episodeProgressMap;
                    // The season adapter gets a fresh copy, so later changes to episodeProgressMap
                    // don't reach it until it is pushed again like this.
                    HashMap hashMap2 = hashMap != null ? new HashMap(hashMap) : new HashMap();
                    seasonAdapter.progressMap = hashMap2;
                    DebugLog.appendAndLog(new StringBuilder("SeasonAdapter updateProgressMap - Nouvelle map reçue (taille: ").append(seasonAdapter.progressMap.size()).append("). SelectedSeason: "), seasonAdapter.selectedIndex, "FadeMove");
                    // When a season is selected, the episode adapter in rvEpisodes is handed the
                    // same copy so its rows use the new progress.
                    if (seasonAdapter.selectedIndex != -1) {
                        RecyclerView recyclerView = (RecyclerView) seasonAdapter.activity.findViewById(R.id.rvEpisodes);
                        if (recyclerView != null && (recyclerView.getAdapter() instanceof EpisodeAdapter)) {
                            Log.d("FadeMove", "SeasonAdapter updateProgressMap - Mise à jour de la map dans EpisodeAdapter existant.");
                            EpisodeAdapter episodeAdapter = (EpisodeAdapter) recyclerView.getAdapter();
                            Map map = seasonAdapter.progressMap;
                            if (map == null) {
                                map = new HashMap();
                            }
                            episodeAdapter.progressMap = map;
                            Log.d("EpisodeAdapter", "updateProgressMap - Nouvelle map reçue. Size: " + episodeAdapter.progressMap.size());
                        }
                    }
                    Map map2 = this.episodesMap;
                    int i3 = -1;
                    if (map2 != null) {
                        // Finds the season key whose list holds an episode whose seriesTitle
                        // equals the returned episode id. The flag stops the outer loop after the
                        // matching season's list has been fully scanned. i3 stays -1 when no
                        // season matches.
                        Iterator it = map2.entrySet().iterator();
                        boolean z2 = false;
                        while (it.hasNext() && !z2) {
                            Map.Entry entry = (Map.Entry) it.next();
                            Integer num = (Integer) entry.getKey();
                            Iterator it2 = ((List) entry.getValue()).iterator();
                            while (it2.hasNext()) {
                                if (((EpisodeEntity) it2.next()).seriesTitle.equals(stringExtra)) {
                                    i3 = num.intValue();
                                    z2 = true;
                                }
                            }
                        }
                    }
                    DebugLog.logNumber(i3, "onActivityResult - Saison trouvée pour l'épisode: ", "SerieDetailsActivity");
                    if (i3 != -1) {
                        SeasonAdapter seasonAdapter2 = this.seasonAdapter;
                        int i4 = seasonAdapter2.selectedIndex;
                        // When the player moved to another season, the old and new season rows are
                        // both redrawn. findSeasonPosition returns -1 for a season that is not in
                        // the list, and that case is skipped.
                        if (i3 != i4) {
                            int positionOf = seasonAdapter2.findSeasonPosition(i4);
                            seasonAdapter2.selectedIndex = i3;
                            if (positionOf != -1) {
                                seasonAdapter2.notifyItemChanged(positionOf);
                            }
                            int positionOf2 = seasonAdapter2.findSeasonPosition(i3);
                            if (positionOf2 != -1) {
                                seasonAdapter2.notifyItemChanged(positionOf2);
                            }
                        }
                        SeasonAdapter seasonAdapter3 = this.seasonAdapter;
                        // The season is marked as expanded before the check below, so it is
                        // recorded as expanded even when the adapter has no RecyclerView yet.
                        seasonAdapter3.expandedSeasons.put(i3, true);
                        if (seasonAdapter3.recyclerView == null) {
                            Log.e("SeasonAdapter", "RecyclerView est null dans expandSeason");
                        } else {
                            int positionOf3 = seasonAdapter3.findSeasonPosition(i3);
                            if (positionOf3 != -1) {
                                seasonAdapter3.notifyItemChanged(positionOf3);
                                List list = (List) seasonAdapter3.seasons.get(Integer.valueOf(i3));
                                if (list != null && !list.isEmpty()) {
                                    seasonAdapter3.updateEpisodes(list);
                                }
                            }
                        }
                        // The 150 ms delay lets the expanded season and its new episode list lay
                        // out before the runnable for this episode id runs.
                        this.mainHandler.postDelayed(new ActivityTaskRunnable(this, stringExtra, 17), 150L);
                    }
                }
                Log.d("SerieDetailsActivity", "onActivityResult - Appel à setupStartResumeButton après mise à jour");
                setupStartResumeButton();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.progressReceiver);
        // shutdown() lets tasks already queued finish but makes the executor refuse new ones.
        this.executor.shutdown();
        // Removes the pending runnable if the transition never started.
        this.timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only key code 4 with a repeat count of at least 1 opens the exit dialog; every other key
        // event goes to the default handling.
        if (i != 4 || keyEvent.getRepeatCount() < 1) {
            return super.onKeyDown(i, keyEvent);
        }
        View inflate = getLayoutInflater().inflate(R.layout.dialog_exit_app, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.tvExitTitle);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tvExitMessage);
        View view = (Button) inflate.findViewById(R.id.btnCancel);
        View view2 = (Button) inflate.findViewById(R.id.btnConfirm);
        AlertDialog.Builder compatDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        compatDialogBuilder.setView(inflate);
        compatDialogBuilder.setCancelable(true);
        AlertDialog create = compatDialogBuilder.create();
        if (view != null) {
            // Cancel only dismisses the dialog; confirm gets both the activity and the dialog.
            view.setOnClickListener(new DialogDismissListener(create, 6));
        }
        if (view2 != null) {
            view2.setOnClickListener(new ClickHandler(this, create, 8));
        }
        create.show();
        if (view2 != null) {
            // Focus moves to the confirm button after show(), so a remote's centre key confirms by
            // default. Returning true consumes the key event.
            view2.requestFocus();
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        SeriesSummaryScrollView seriesSummaryScrollView = this.summaryView;
        if (seriesSummaryScrollView != null) {
            // Auto-scroll stops while the screen is paused and is restarted in onResume.
            seriesSummaryScrollView.stopScrolling();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SeriesSummaryScrollView seriesSummaryScrollView = this.summaryView;
        // The scroll only restarts when the summary has more lines than scrollThresholdLines. It
        // is reset to the top and a repeat is scheduled, the same as after returning from the
        // player.
        if (seriesSummaryScrollView != null && seriesSummaryScrollView.getLineCount() > seriesSummaryScrollView.scrollThresholdLines) {
            seriesSummaryScrollView.stopScrolling();
            seriesSummaryScrollView.scrollTo(0, 0);
            seriesSummaryScrollView.waitingForRepeat = true;
            seriesSummaryScrollView.scheduleRepeat();
        }
        Log.d("SerieDetailsActivity", "onResume - Appel à setupStartResumeButton");
        // Refreshes the button each time the screen comes back. In onCreate episodesMap is still
        // empty at this point, so the button keeps its disabled loading state until the episodes
        // arrive.
        setupStartResumeButton();
        // Reloads only when episodesMap is null. It starts as an empty map and setupSeasonAdapter
        // replaces a null with an empty map.
        if (this.episodesMap == null) {
            loadEpisodesAsync();
            LocalBroadcastManager.getInstance(this);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.serie != null) {
            // Existing observers owned by this activity are removed first, so each onStart leaves
            // exactly one observer on favoriteFilms.
            FavoritesManager.getInstance3(this).favoriteFilms.removeObservers(this);
            FavoritesManager.getInstance3(this).favoriteFilms.observe(this, new FragmentObserver(this, 6));
        }
    }

    public static String cleanUrl(String str) {
        if (str == null) {
            return null;
        }
        if (str.startsWith("[") && str.endsWith("]")) {
            try {
                str = str.replace("[", "").replace("]", "").replace("\"", "");
            } catch (Exception e) {
            }
        }
        String replace = str.replace("\\/", "/");
        // Surrounding quotes are only handled here when the value was not bracketed, because the
        // bracket branch already removed every quote.
        if (replace.startsWith("\"") && replace.endsWith("\"")) {
            replace = androidx.recyclerview.widget.j.k(1, 1, replace);
        }
        if (replace.isEmpty() || !replace.startsWith("http")) {
            return null;
        }
        str.equals(replace);
        return replace;
    }

    /**
     * Joins at most i comma-separated items, each trimmed, with ", ". For example (3, " A,B ,
     * C,D") gives "A, B, C". A null or empty input, or i of zero or less, gives "".
     */
    public static String limitCommaList(int i, String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        String[] split = str.split(",");
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < Math.min(split.length, i); i2++) {
            if (i2 > 0) {
                sb.append(", ");
            }
            sb.append(split[i2].trim());
        }
        return sb.toString();
    }

    public final void loadEpisodesAsync() {
        // Both loaders go to the single-thread executor, so the second starts only after the first
        // finishes.
        CompletableFuture supplyAsync = CompletableFuture.supplyAsync(new SerieDetailsLoader(this, 0), this.executor);
        CompletableFuture supplyAsync2 = CompletableFuture.supplyAsync(new SerieDetailsLoader(this, 1), this.executor);
        // Once both futures complete, the callback runs on the main thread with both of them. A
        // failure in either one goes to the exceptionally handler instead.
        CompletableFuture.allOf(supplyAsync, supplyAsync2).thenAcceptAsync(new WatchedStatusCallback(this, supplyAsync, supplyAsync2, 7), ContextCompat.getMainExecutor(this)).exceptionally(new CallbackFunction(this, 6));
    }

    /**
     * Returns season key to episode list for series i, built from the repository's in-memory cache
     * when possible, otherwise from the server API. An invalid series id or a missing user or
     * playlist id returns an empty map without any loading. It blocks, so it must run off the main
     * thread.
     */
    public final HashMap loadEpisodesSync(int i) {
        HashMap hashMap = new HashMap();
        if (i <= 0) {
            Log.e("SerieDetailsActivity", "loadEpisodesFromCacheOrApiSync - ID série invalide: " + i);
            return hashMap;
        } else if (this.userId == -1L || this.playlistId == -1L) {
            Log.e("SerieDetailsActivity", "loadEpisodesFromCacheOrApiSync - IDs utilisateur/playlist invalides: " + this.userId + "/" + this.playlistId);
            return hashMap;
        } else {
            try {
                Log.d("SerieDetailsActivity", "loadEpisodesFromCacheOrApiSync - Démarrage chargement pour SerieID=" + i + ", User=" + this.userId + ", Playlist=" + this.playlistId);
                // The cache is keyed by series id and holds the series JSON. Its "episodes" object
                // maps season keys to arrays of episodes.
                JSONObject jSONObject = (JSONObject) ((LruSizeCache) EpgRepository.getInstance(this).first).get(Integer.valueOf(i));
                if (jSONObject != null) {
                    JSONObject optJSONObject = jSONObject.optJSONObject("episodes");
                    if (optJSONObject != null) {
                        ArrayList parseEpisodes = parseEpisodes(i, optJSONObject, hashMap);
                        Log.d("SerieDetailsActivity", "loadEpisodesFromCacheOrApiSync - Épisodes chargés depuis le cache: " + parseEpisodes.size());
                        // Only a non-empty cached result is stored and returns early. It also
                        // loads the saved progress for this user, playlist and series into
                        // episodeProgressMap. An empty result falls through to the API.
                        if (!parseEpisodes.isEmpty()) {
                            Iterator it = parseEpisodes.iterator();
                            while (it.hasNext()) {
                                EpisodeEntity episodeEntity = (EpisodeEntity) it.next();
                                episodeEntity.seriesId = this.userId;
                                episodeEntity.episodeId = this.playlistId;
                            }
                            this.database.getEpisodeDao().upsertEpisodes(parseEpisodes);
                            ArrayList progressList = this.database.getEpisodeProgressDao().getProgressList(this.userId, this.playlistId, String.valueOf(i));
                            Iterator it2 = progressList.iterator();
                            while (it2.hasNext()) {
                                EpisodeProgressEntity episodeProgressEntity = (EpisodeProgressEntity) it2.next();
                                this.episodeProgressMap.put(episodeProgressEntity.getEpisodeId(), episodeProgressEntity);
                            }
                            Log.d("SerieDetailsActivity", "loadEpisodesFromCacheOrApiSync - " + progressList.size() + " progressions chargées pour " + parseEpisodes.size() + " épisodes");
                            return hashMap;
                        }
                    }
                }
                // The API needs all three server extras from the launching intent. Without them
                // the map returned is whatever the cache parse added, which is empty at this
                // point.
                String stringExtra = getIntent().getStringExtra("serverUrl");
                String stringExtra2 = getIntent().getStringExtra("username");
                String stringExtra3 = getIntent().getStringExtra("password");
                if (stringExtra != null && stringExtra2 != null && stringExtra3 != null) {
                    try {
                        // get() waits for the fetch to finish. The response is cached in the
                        // repository before parsing, so the next open can use the cache path.
                        JSONObject jSONObject2 = (JSONObject) new IdApiClient(stringExtra, stringExtra2, stringExtra3).fetchSeriesInfo(i).get();
                        if (jSONObject2 != null) {
                            EpgRepository.getInstance(this).putSeriesInfo(i, jSONObject2);
                            JSONObject optJSONObject2 = jSONObject2.optJSONObject("episodes");
                            if (optJSONObject2 != null) {
                                ArrayList parseEpisodes2 = parseEpisodes(i, optJSONObject2, hashMap);
                                Log.d("SerieDetailsActivity", "loadEpisodesFromCacheOrApiSync - Épisodes chargés depuis l'API: " + parseEpisodes2.size());
                                if (!parseEpisodes2.isEmpty()) {
                                    Iterator it3 = parseEpisodes2.iterator();
                                    while (it3.hasNext()) {
                                        EpisodeEntity episodeEntity2 = (EpisodeEntity) it3.next();
                                        episodeEntity2.seriesId = this.userId;
                                        episodeEntity2.episodeId = this.playlistId;
                                    }
                                    // Episodes loaded from the API are stored, but progress is not
                                    // read on this path, so episodeProgressMap keeps whatever it
                                    // already held.
                                    this.database.getEpisodeDao().upsertEpisodes(parseEpisodes2);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("SerieDetailsActivity", "loadEpisodesFromCacheOrApiSync - Erreur lors du chargement depuis l'API", e);
                    }
                } else {
                    Log.e("SerieDetailsActivity", "loadEpisodesFromCacheOrApiSync - Infos serveur id manquantes, impossible de charger depuis l'API");
                }
            } catch (Exception e2) {
            }
            return hashMap;
        }
    }

    /**
     * Returns the first episode not yet seen, going through season keys in ascending order and,
     * within each season, in the order set by MultiComparator(18). Returns null when there are no
     * seasons or every episode counts as seen.
     */
    public static EpisodeEntity findNextUnwatchedEpisode(HashMap hashMap, HashMap hashMap2) {
        if (hashMap.isEmpty()) {
            return null;
        }
        ArrayList arrayList = new ArrayList(hashMap.keySet());
        Collections.sort(arrayList);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            List<EpisodeEntity> list = (List) hashMap.get((Integer) it.next());
            if (list != null && !list.isEmpty()) {
                ArrayList arrayList2 = new ArrayList(list);
                Collections.sort(arrayList2, new MultiComparator(18));
                for (EpisodeEntity episodeEntity : (ArrayList<EpisodeEntity>) arrayList2) {
                    // Progress is looked up by seriesTitle, which parseEpisodes fills from the
                    // episode JSON "id".
                    EpisodeProgressEntity episodeProgressEntity = (EpisodeProgressEntity) hashMap2.get(episodeEntity.seriesTitle);
                    boolean z = false;
                    if (episodeProgressEntity != null) {
                        if (episodeProgressEntity.isWatched()) {
                            z = true;
                        } else if (episodeProgressEntity.getDuration() > 0 && episodeProgressEntity.getProgress() >= episodeProgressEntity.getDuration()) {
                            z = true;
                        }
                    } else if (episodeEntity.isFavorite) {
                        z = true;
                    }
                    if (!z) {
                        StringBuilder sb = new StringBuilder("findNextUnwatchedEpisodeInMemory: trouvé -> S");
                        // The log prints episodeNumber after "S" and seasonNumber after "E",
                        // matching how parseEpisodes fills those fields.
                        sb.append(episodeEntity.episodeNumber);
                        sb.append("E");
                        DebugLog.appendAndLog(sb, episodeEntity.seasonNumber, "SerieDetailsActivity");
                        return episodeEntity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Turns the "episodes" JSON into EpisodeEntity objects. It returns them as a flat list and
     * also adds each one to hashMap under its season key. Every episode is tagged with the current
     * user and playlist IDs, and name holds the series id as text.
     */
    public final ArrayList parseEpisodes(int i, JSONObject jSONObject, HashMap hashMap) {
        ArrayList arrayList = new ArrayList();
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            try {
                // A key that is not an integer throws, so the whole key is logged and skipped.
                // Episodes added from that key before a failure stay in both the list and the map.
                int parseInt = Integer.parseInt(next);
                JSONArray jSONArray = jSONObject.getJSONArray(next);
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                    EpisodeEntity episodeEntity = new EpisodeEntity();
                    episodeEntity.seriesTitle = jSONObject2.getString("id");
                    episodeEntity.seriesId = this.userId;
                    episodeEntity.episodeId = this.playlistId;
                    episodeEntity.name = String.valueOf(i);
                    // episode_num goes into seasonNumber and defaults to the position plus one,
                    // while the season key goes into episodeNumber. For example the second item
                    // under key "2" with no episode_num gets seasonNumber 2 and episodeNumber 2.
                    episodeEntity.seasonNumber = jSONObject2.optInt("episode_num", i2 + 1);
                    episodeEntity.episodeNumber = parseInt;
                    // title, container_extension and added are stored through setThumbnail,
                    // setPlot and setTitle, and onEpisodeClick reads them back through the same
                    // getters. A missing title gives "Episode n" using the seasonNumber above.
                    episodeEntity.setThumbnail(jSONObject2.optString("title", "Episode " + episodeEntity.seasonNumber));
                    episodeEntity.setPlot(jSONObject2.optString("container_extension", ""));
                    episodeEntity.setTitle(jSONObject2.optString("added", ""));
                    JSONObject optJSONObject = jSONObject2.optJSONObject("info");
                    // From "info", duration_secs becomes the numeric duration and the "duration"
                    // text goes through setContainerExtension. movie_image replaces genre only
                    // when it is not empty.
                    if (optJSONObject != null) {
                        episodeEntity.duration = optJSONObject.optInt("duration_secs", 0);
                        episodeEntity.setContainerExtension(optJSONObject.optString("duration", ""));
                        String optString = optJSONObject.optString("movie_image", "");
                        if (optString != null && !optString.isEmpty()) {
                            episodeEntity.genre = optString;
                        }
                    }
                    arrayList.add(episodeEntity);
                    ((List) hashMap.computeIfAbsent(Integer.valueOf(parseInt), new MappingFunction(9))).add(episodeEntity);
                }
            } catch (Exception e) {
                Log.e("SerieDetailsActivity", "Erreur parsing saison/épisodes pour clé: " + next, e);
            }
        }
        return arrayList;
    }

    /**
     * Opens the player for the tapped episode with request code 1001, which onActivityResult uses
     * to apply the returned progress.
     */
    public final void onEpisodeClick(EpisodeEntity episodeEntity) {
        StringBuilder sb = new StringBuilder("onEpisodeClick - IDs au moment du clic: User=");
        sb.append(this.userId);
        sb.append(", Playlist=");
        androidx.recyclerview.widget.j.u(sb, this.playlistId, "SerieDetailsActivity");
        if (this.userId == -1L || this.playlistId == -1L) {
            Log.e("SerieDetailsActivity", "onEpisodeClick: User/Playlist ID invalide.");
            Toast.makeText(this, getString(R.string.toast_erreur_de_session), 0).show();
            return;
        }
        SeriesSummaryScrollView seriesSummaryScrollView = this.summaryView;
        if (seriesSummaryScrollView != null) {
            seriesSummaryScrollView.stopScrolling();
        }
        String str = episodeEntity.seriesTitle;
        // getPlot holds container_extension; an empty value falls back to "mp4".
        String plot = episodeEntity.getPlot().isEmpty() ? "mp4" : episodeEntity.getPlot();
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("episodeId", str);
        intent.putExtra("serieId", this.serieId);
        intent.putExtra("episodeTitle", episodeEntity.getThumbnail());
        intent.putExtra("container_extension", plot);
        // The title is the series name plus "S", episodeNumber, "E" and seasonNumber. For example
        // "Show - S2E5" for the fifth item of season key 2.
        intent.putExtra("filmName", this.serie.extraInfo + " - S" + episodeEntity.episodeNumber + "E" + episodeEntity.seasonNumber);
        EpisodeProgressEntity episodeProgressEntity = (EpisodeProgressEntity) this.episodeProgressMap.get(str);
        long startPosition = 0;
        boolean z = false;
        // The player resumes only when there is saved progress above zero and the episode is not
        // marked watched. Otherwise it starts at 0 with should_resume false.
        if (episodeProgressEntity != null && episodeProgressEntity.getProgress() > 0 && !episodeProgressEntity.isWatched()) {
            startPosition = episodeProgressEntity.getProgress();
            z = true;
        }
        intent.putExtra("start_position", startPosition);
        intent.putExtra("should_resume", z);
        intent.putExtra("direct_episode_click", true);
        intent.putExtra("userId", this.userId);
        intent.putExtra("playlistId", this.playlistId);
        // Server extras are forwarded only when present, so the player receives the same ones this
        // screen was started with.
        String stringExtra = getIntent().getStringExtra("serverUrl");
        String stringExtra2 = getIntent().getStringExtra("username");
        String stringExtra3 = getIntent().getStringExtra("password");
        if (stringExtra != null) {
            intent.putExtra("serverUrl", stringExtra);
        }
        if (stringExtra2 != null) {
            intent.putExtra("username", stringExtra2);
        }
        if (stringExtra3 != null) {
            intent.putExtra("password", stringExtra3);
        }
        startActivityForResult(intent, 1001);
    }

    /**
     * Builds the SeasonAdapter from episodesMap and attaches it to the episodes RecyclerView. With
     * no episodes it only makes sure both maps are non-null and leaves the list without an
     * adapter.
     */
    public final void setupSeasonAdapter() {
        Map map = this.episodesMap;
        if (map == null || map.isEmpty()) {
            Log.w("SerieDetailsActivity", "setupSeasonAdapter - episodesMap est null ou vide. Impossible de configurer l'adapter.");
            if (this.episodesMap == null) {
                this.episodesMap = new HashMap();
            }
            if (this.episodeProgressMap == null) {
                this.episodeProgressMap = new HashMap();
                return;
            }
            return;
        }
        Log.d("SerieDetailsActivity", "setupSeasonAdapter - Configuration avec " + this.episodesMap.size() + " saisons et " + this.episodeProgressMap.size() + " progressions.");
        if (this.episodeProgressMap.isEmpty()) {
            Log.w("SerieDetailsActivity", "setupSeasonAdapter - Attention: episodeProgressMap est vide lors de la configuration de l'adapter!");
        } else {
            Map.Entry entry = (Map.Entry) this.episodeProgressMap.entrySet().iterator().next();
            Log.d("SerieDetailsActivity", "setupSeasonAdapter - Exemple de progression: EpID=" + ((String) entry.getKey()) + " Prog=" + ((EpisodeProgressEntity) entry.getValue()).getProgress() + " Vu=" + ((EpisodeProgressEntity) entry.getValue()).isWatched());
        }
        Map map2 = this.episodesMap;
        HashMap hashMap = new HashMap();
        for (Map.Entry entry2 : (Set<Map.Entry>) map2.entrySet()) {
            ArrayList arrayList = new ArrayList();
            for (EpisodeEntity episodeEntity : (List<EpisodeEntity>) entry2.getValue()) {
                SerieEntity serieEntity = new SerieEntity();
                serieEntity.seriesId = Integer.parseInt(episodeEntity.seriesTitle);
                try {
                    serieEntity.season = Integer.parseInt(episodeEntity.getName());
                } catch (NumberFormatException e) {
                }
                serieEntity.title = episodeEntity.getThumbnail();
                serieEntity.watchedCount = episodeEntity.episodeNumber;
                serieEntity.totalEpisodes = episodeEntity.seasonNumber;
                serieEntity.startTime = episodeEntity.addedTime;
                serieEntity.endTime = episodeEntity.updatedTime;
                serieEntity.airDate = episodeEntity.getPlot();
                serieEntity.ratingVotes = episodeEntity.duration;
                arrayList.add(serieEntity);
            }
            hashMap.put((Integer) entry2.getKey(), arrayList);
        }
        SerieEntity serieEntity2 = this.serie;
        String str = serieEntity2 != null ? serieEntity2.groupTitle : "";
        HashMap hashMap2 = new HashMap(this.episodeProgressMap);
        Log.d("SerieDetailsActivity", "setupSeasonAdapter - Création SeasonAdapter avec une COPIE de ProgressMap (taille: " + hashMap2.size() + ")");
        // The adapter gets the poster field groupTitle and a copy of the progress map. Later
        // progress changes must be pushed to it, as onActivityResult does.
        this.seasonAdapter = new SeasonAdapter(this, this.episodesMap, str, hashMap2);
        this.seasonAdapter.setOnEpisodeClickListener(this);
        SeasonAdapter seasonAdapter = this.seasonAdapter;
        // The RecyclerView is handed to the adapter before attaching, because the expand path in
        // onActivityResult logs an error and skips its update while the adapter's recyclerView is
        // null.
        seasonAdapter.recyclerView = this.episodesRecycler;
        this.episodesRecycler.setAdapter(seasonAdapter);
    }

    /**
     * Prepares the start/resume button. The search runs on the executor over copies of the data,
     * and the result is applied to the button passed in.
     */
    public final void setupStartResumeButton() {
        Button button = (Button) findViewById(R.id.btnStartResume);
        if (button == null) {
            Log.e("SerieDetailsActivity", "setupStartResumeButton - Erreur critique: Bouton R.id.btnStartResume non trouvé!");
            return;
        }
        StringBuilder sb = new StringBuilder("setupStartResumeButton - Démarrage méthode. User=");
        sb.append(this.userId);
        sb.append(", Playlist=");
        androidx.recyclerview.widget.j.u(sb, this.playlistId, "SerieDetailsActivity");
        // Any missing series, ID or episode data leaves the button disabled with the loading label
        // and no click listener.
        if (this.serie == null || this.userId == -1L || this.playlistId == -1L || this.episodesMap == null || this.episodesMap.isEmpty()) {
            boolean z = this.serie != null;
            boolean z2 = this.userId != -1L;
            boolean z3 = this.playlistId != -1L;
            Map map = this.episodesMap;
            Log.w("SerieDetailsActivity", "setupStartResumeButton: Abandon car préconditions non remplies. SerieInfo? " + z + ", UserOK? " + z2 + ", PlaylistOK? " + z3 + ", EpisodesMap? " + (map != null && !map.isEmpty()));
            button.setText(getString(R.string.btn_chargement));
            button.setEnabled(false);
            button.setOnClickListener((View.OnClickListener) null);
            return;
        }
        // Each season list and the progress map are copied, so the background search never reads
        // collections the main thread may change afterwards.
        final HashMap hashMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.episodesMap.entrySet()) {
            List list = (List) entry.getValue();
            hashMap.put((Integer) entry.getKey(), list != null ? new ArrayList(list) : new ArrayList());
        }
        final HashMap hashMap2 = new HashMap(this.episodeProgressMap);
        Log.d("SerieDetailsActivity", "setupStartResumeButton - Lancement recherche pour SerieID=" + this.serie.seriesId);
        // Queued on the same single-thread executor as the loaders, so it runs after any loading
        // work submitted earlier.
        this.executor.execute(new FourSlotRunnable(15, this, hashMap2, hashMap, button));
    }

    /**
     * Starts the postponed enter transition once, however many image callbacks call this. It also
     * cancels the pending timeout runnable.
     */
    public final void startEnterTransitionOnce() {
        if (!this.transitionStarted) {
            this.transitionStarted = true;
            startPostponedEnterTransition();
            this.timeoutHandler.removeCallbacksAndMessages((Object) null);
        }
    }

    /**
     * Only the star icon changes with the favourite state; the label text is the same either way.
     */
    public final void setFavoriteState(boolean z) {
        if (this.favoriteButton != null) {
            this.favoriteButton.setText(getString(R.string.btn_favoris));
            this.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(z ? R.drawable.ic_star_filled : R.drawable.ic_star_empty, 0, 0, 0);
        }
    }
}
