/*
 * Shows one film's detail screen: onCreate reads the film entity, stream id, user id, playlist id
 * and image URLs from the launching Intent, and closes the screen if any of them is missing.
 * bindFilmEntity copies the entity into string fields and works out the poster and backdrop URLs,
 * then displayFilmDetails shows or hides each section and loadPoster and loadBackdrop load the
 * images through Glide. When some metadata is blank, details are requested through an IdApiClient,
 * or read from the database if no client can be built. Watch progress and favourite state load in
 * the background and are applied on the main thread. The shared executor and the main-thread
 * handler must exist before any of these run, and onDestroy releases them.
 */
package com.albevo.wave_iptv;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import api.IdApiClient;

import app.epg.ActivityCompletionConsumer;
import app.epg.BooleanPair;
import app.epg.CallbackFunction;
import app.epg.DialogDismissListener;
import app.epg.FilmDetailsCallback;
import app.epg.FilmDetailsClickListener;
import app.epg.FilmDetailsRunnable;
import app.epg.FilmDetailsRunnable2;
import app.epg.FilmDetailsTask;
import app.epg.FilmProgressSupplier;
import app.epg.GlideImageListener;
import app.epg.TaskRunnable;

import app.util.ClickHandler2;
import app.util.IptvUtils;
import app.util.MappingFunction;
import app.util.SharedCacheHolder;
import app.util.VignetteTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the film's state in public fields so that the indexed helper objects created below can
 * read and update it.
 */
public class FilmDetailsActivity extends BaseActivity {
    private static final String TAG = "FilmDetailsActivity";
    public static final int DEFAULT_INDEX = 0;
    /**
     * Only this request code makes onActivityResult reload the film's state.
     */
    public static final int REQUEST_CODE_YOUTUBE = 1001;

    public ImageView posterView, backdropView;
    public TextView titleView, releaseDateView, directorView, castView, genresView;
    public AutoScrollTextView summaryView;
    public Button favoriteButton, trailerButton, watchButton;
    public RatingBar ratingBar;
    public TextView durationView;

    /**
     * Filled by bindFilmEntity from the entity and read by displayFilmDetails to decide which
     * sections stay visible.
     */
    public String title, originalTitle, synopsis, ratingText, genres, releaseDate, director, cast, duration, extraInfo;
    /**
     * posterUrl and imageUrl are computed in bindFilmEntity; backdropUrl and logoUrl come straight
     * from the Intent and serve as fallbacks there.
     */
    public String posterUrl, imageUrl, backdropUrl, logoUrl;

    /**
     * Decides the favourite button's label and icon in updateFavoriteButton and is sent back to
     * the caller by returnResult.
     */
    public boolean isFavorite = false;
    public FilmEntity film;
    public AppDatabase database;

    public ExecutorService executor;
    public Handler handler;

    /**
     * Volatile because it is read and written from more than one thread; fetchDetails sets it
     * before the request starts, so a second call is ignored while one is running.
     */
    public volatile boolean isFetching = false;

    // Instance de l'API mise en cache pour la réutiliser
    public IdApiClient idApi;

    /**
     * Delegates to createIdApi, so it returns null in the same cases.
     */
    public static IdApiClient createApiClient(String server, String username, String password) {
        return createIdApi(server, username, password);
    }

    // === Factory helper ===
    public static IdApiClient createIdApi(String server, String username, String password) {
        // Any null or empty credential gives null, for example a missing "password" extra, so the
        // caller can take the database path instead.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) return null;
        // A constructor failure is logged and turned into null rather than thrown, so onCreate
        // never fails because of a bad server value.
        try {
            return new IdApiClient(server, username, password);
        } catch (Exception e) {
            Log.w("FilmDetailsActivity", "createIdApi: impossible d'instancier IdAPI", e);
            return null;
        }
    }

    /**
     * Both stay -1 until onCreate reads them from the Intent; onCreate closes the screen if either
     * is still -1, and onResume and onActivityResult skip their reload in that case.
     */
    public long userId = -1;
    public long playlistId = -1;

    public View loadingView; // Vue de chargement principale
    /**
     * Bound to the main looper; finishPostponedTransition and onDestroy clear every callback and
     * message queued on it, not only the fallback.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Makes startPostponedEnterTransition run at most once, whichever image path finishes first.
     */
    public boolean transitionStarted = false;

    /**
     * Unlike TextUtils.isEmpty, a string of spaces such as "  " counts as blank here.
     */
    public static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

    /**
     * The poster drawable currently shown; loadPoster uses it as the placeholder when it is given
     * none.
     */
    public Drawable currentDrawable;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // diffère la transition d'entrée avant super.onCreate
        postponeEnterTransition();
        // démarre le handler fallback dès la création
        uiHandler.postDelayed(new FilmDetailsRunnable(this, 2), 0L);
        // Window features have to be requested before content is added, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(new Fade().setDuration(300));
        getWindow().setExitTransition(new Fade().setDuration(300));
        // Called after the transitions are set on the window, so they are in place when the
        // content appears.
        super.onCreate(savedInstanceState);
        long overallStart = System.currentTimeMillis(); // 1. Début global
        Log.d(TAG, "[PERF] onCreate START");
        setContentView(R.layout.film_details_screen);

        // 1. Trouver le conteneur racine et ajouter le loader
        ViewGroup rootContainer = findViewById(android.R.id.content);

        // Inflated without attaching and then added to android.R.id.content, so it sits on top of
        // the screen layout until it is removed further down.
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_screen, rootContainer, false);
        rootContainer.addView(loadingView);

        // The empty three-slot array goes to TaskRunnable; because this is posted on the main
        // thread, it runs only after onCreate returns.
        View[] views = new View[3];
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, views, 14));

        // Initialisations standards (Executor, DB, etc.)
        executor = Executors.newFixedThreadPool(4);
        // Four worker threads are shared by every background task in this screen, and onDestroy
        // shuts them down.
        handler = new Handler(Looper.getMainLooper());
        database = AppDatabase.getInstance(this);

        // Récupération des vues
        posterView = findViewById(R.id.ivFilmPoster);
        backdropView = findViewById(R.id.ivBackgroundPoster);
        titleView = findViewById(R.id.tvFilmTitle);
        releaseDateView = findViewById(R.id.tvReleaseDate);
        ratingBar = findViewById(R.id.tvFilmNote);
        genresView = findViewById(R.id.tvGenres);
        directorView = findViewById(R.id.tvDirector);
        castView = findViewById(R.id.tvCast);
        summaryView = findViewById(R.id.tvSummary);
        durationView = findViewById(R.id.tvFilmDuration);

        // Initialisation boutons
        favoriteButton = findViewById(R.id.btnFavorite);
        trailerButton = findViewById(R.id.btnWatchTrailer);
        watchButton = findViewById(R.id.btnWatchMovie);

        // Listeners clics
        watchButton.setOnClickListener(new FilmDetailsClickListener(this, 0));
        trailerButton.setOnClickListener(new FilmDetailsClickListener(this, 1));
        favoriteButton.setOnClickListener(new FilmDetailsClickListener(this, 2));

        // --- DEBUG Intent Reçu ---
        Intent intent = getIntent();
        if (intent != null) {
            Log.d(TAG, "[DEBUG Intent Reçu] Action: " + intent.getAction());
            Log.d(TAG, "[DEBUG Intent Reçu] filmId: " + intent.getIntExtra("filmId", -999));
            Log.d(TAG, "[DEBUG Intent Reçu] userId: " + intent.getLongExtra("userId", -999));
            Log.d(TAG, "[DEBUG Intent Reçu] playlistId: " + intent.getLongExtra("playlistId", -999));
            Log.d(TAG, "[DEBUG Intent Reçu] has selected_film? " + intent.hasExtra("selected_film"));
        } else {
            Log.e(TAG, "[DEBUG Intent Reçu] INTENT EST NULL!");
        }

        // -1 marks a missing extra; for example, an Intent with no "userId" leaves userId at -1
        // and the check below closes the screen.
        int filmId = -1;
        if (intent != null) {
            filmId = intent.getIntExtra("filmId", -1);
            userId = intent.getLongExtra("userId", -1);
            playlistId = intent.getLongExtra("playlistId", -1);

            Log.d(TAG, "[DEBUG Post-Récup] filmId: " + filmId + ", activeUserId: " + userId + ", activePlaylistId: " + playlistId);

            // Returning right after finish stops the rest of onCreate from running with invalid
            // ids.
            if (filmId == -1 || userId == -1 || playlistId == -1) {
                Log.e(TAG, "Données invalides reçues via Intent (filmId, userId ou playlistId manquant)");
                Toast.makeText(this, getString(R.string.toast_error_loading_details_invalid_data), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {
            // Gestion erreur critique
            Toast.makeText(this, getString(R.string.toast_error_loading_details_null_intent), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Récupération Entité & Cache Image
        film = (FilmEntity) getIntent().getParcelableExtra("selected_film");
        this.backdropUrl = intent.getStringExtra("backdropUrl");
        this.logoUrl = intent.getStringExtra("logoUrl");

        if (film == null) {
            Toast.makeText(this, getString(R.string.toast_error_loading_movie_details), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // --- GESTION IMAGE CACHE ---
        SharedCacheHolder cacheHolder = SharedCacheHolder.instance;
        Bitmap cachedBitmap;
        // remove, not get, so the cached bitmap is taken out once per stream id; the lock guards
        // the shared map against other threads.
        synchronized (cacheHolder.cache) {
            cachedBitmap = (Bitmap) cacheHolder.cache.remove(String.valueOf(film.streamId));
        }
        Drawable cachedDrawable = null;

        // A recycled bitmap cannot be drawn, so in that case the poster view keeps whatever
        // drawable it already holds.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedDrawable = new BitmapDrawable(getResources(), cachedBitmap);
            currentDrawable = cachedDrawable;
            posterView.setImageDrawable(cachedDrawable);
            if (backdropView != null && backdropView.getDrawable() == null) {
                backdropView.setImageDrawable(cachedDrawable);
            }
            // The poster is already on screen, so the enter transition can start without waiting
            // for Glide.
            finishPostponedTransition();
        } else {
            currentDrawable = posterView.getDrawable();
        }

        // Logs de debug métadonnées
        Log.d(TAG, "onCreate - Données FilmEntity reçues: "
                + "Genres=" + (film.backdropUrl != null ? "'" + film.backdropUrl + "'" : "null") + ", "
                + "Date=" + (film.subtitle != null ? "'" + film.subtitle + "'" : "null") + ", "
                + "Réal=" + (film.cast != null ? "'" + film.cast + "'" : "null") + ", "
                + "Durée=" + (film.country2 != null ? "'" + film.country2 + "'" : "null") + ", "
                + "Acteurs=" + (film.trailerUrl != null ? "'" + film.trailerUrl + "'" : "null"));

        // Copied into a local so the background progress supplier gets a fixed id.
        final int filmIdFinal = film.streamId;

        Log.d(TAG, "[PERF] Affichage initial UI START (avec données Intent)");
        // Must run before displayFilmDetails and loadBackdrop, because it fills the text fields
        // and computes imageUrl and posterUrl.
        bindFilmEntity(film);
        displayFilmDetails();
        // With no backdrop URL nothing will end the postponed transition later, so it is released
        // here.
        if(!TextUtils.isEmpty(imageUrl)) {
            loadBackdrop(imageUrl);
        } else {
            finishPostponedTransition();
        }
        if (cachedDrawable == null) cachedDrawable = posterView.getDrawable();
        // animate is true, so loadPoster always starts a request here unless posterUrl is empty.
        loadPoster(cachedDrawable, true);

        // The loader is taken off as soon as the first data is on screen; setting it to null makes
        // this removal happen only once.
        if (loadingView != null) {
            ViewGroup parentContainer = (ViewGroup) loadingView.getParent();
            if (parentContainer != null) {
                parentContainer.removeView(loadingView);
            }
            loadingView = null;
        }
        Log.d(TAG, "[PERF] Affichage initial UI terminé.");

        // je relance l'API uniquement s'il manque certaines données importantes
        if (film != null) {
            // Any single blank field, or a year of zero or less, is enough to trigger a refresh; a
            // film with every field filled makes no network or database call.
            boolean missingImportantData =
                    isBlank(film.description) ||
                            isBlank(film.cast) ||
                            isBlank(film.trailerUrl) ||
                            isBlank(film.backdropUrl) ||
                            isBlank(film.country2) ||
                            isBlank(film.subtitle) ||
                            film.year <= 0 ||
                            isBlank(film.duration) ||
                            isBlank(film.coverUrl);

            // isFetching stops a second request if one is already running.
            if (missingImportantData && !isFetching) {
                IdApiClient client = idApi;
                // si idApi n'est pas prêt, essaye de l'instancier depuis l'intent (fallback)
                if (client == null) {
                    Intent i = getIntent();
                    if (i != null) {
                        client = createIdApi(
                                i.getStringExtra("serverUrl"),
                                i.getStringExtra("username"),
                                i.getStringExtra("password")
                        );
                        if (client != null) idApi = client; // mémorise si créé
                    }
                }
                // fetchDetails reads this.film, which is already set at this point.
                if (client != null) {
                    fetchDetails(client); // fetchDetails lit "this.film"
                } else {
                    // sans IdAPI, repli sur la DB
                    if (database != null && playlistId != -1) {
                        // The database read runs on the executor so the main thread is not
                        // blocked.
                        executor.execute(new FilmDetailsRunnable(this, 7));
                    }
                }
            }
        }

            Log.d(TAG, "[PERF] Lancement tâche background (Progression/Favoris) START");
            // Progress is read on the executor, the result is applied on the main thread through
            // the main executor, and a failure at any step goes to the exceptionally handler.
            CompletableFuture.supplyAsync(
                            new FilmProgressSupplier(this, filmIdFinal, 0),
                            executor)
                    .thenAcceptAsync(
                            new FilmDetailsCallback(this, 2),
                            ContextCompat.getMainExecutor(this))
                    .exceptionally(
                            new CallbackFunction(this, 2));

            // Measures only the synchronous part; the async work started above may still be
            // running.
            long onCreateEnd = System.currentTimeMillis(); // 8. Fin onCreate (avant attente async)
            Log.d(TAG, "[PERF] onCreate END: " + (onCreateEnd - overallStart) + " ms");

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears every pending post on uiHandler; executor.shutdown lets tasks already queued
        // finish but accepts no new ones.
        uiHandler.removeCallbacksAndMessages(null);
        if (executor != null) executor.shutdown();
    }

    /**
     * Safe to call from several paths (cached poster, missing backdrop, empty poster URL); only
     * the first call has any effect.
     */
    public final void finishPostponedTransition() {
        if (transitionStarted) return;
        transitionStarted = true;
        startPostponedEnterTransition();

        // supprime le fallback programmé
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing for a null or empty URL; otherwise the image is blurred and cross-faded into
     * the backdrop over 300 ms.
     */
    public final void loadBackdrop(String url) {
        if (url == null || url.isEmpty()){ return; }

        Glide.with(this)
                .load(url)
                .transform(new BlurTransformation())
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(backdropView);
    }

    public final void loadPoster(Drawable placeholderDrawable, boolean animate) {
        // With animate false no request starts, and the poster and transition stay as they are.
        if(!animate)return;

        // An empty poster URL clears the image and currentDrawable and releases the transition,
        // because no Glide callback will come.
        if (TextUtils.isEmpty(posterUrl)) {
            posterView.setImageResource(android.R.color.transparent);
            currentDrawable = null;
            finishPostponedTransition();
            return;
        }
        // Falls back to the last shown drawable so the placeholder does not flash empty while
        // Glide loads.
        if (placeholderDrawable == null) placeholderDrawable = currentDrawable;

        final String finalPoster = posterUrl;

        // DiskCacheStrategy.ALL keeps both the source and the centre-cropped, vignetted result, so
        // a later load of the same URL can reuse either.
        RequestOptions baseOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new VignetteTransformation()
                ))
                .placeholder(android.R.color.transparent)
                .placeholder((placeholderDrawable != null) ? placeholderDrawable : new ColorDrawable(Color.TRANSPARENT))
                .priority(Priority.HIGH);

        // A second request for the same URL, untransformed and at IMMEDIATE priority, which Glide
        // shows first if it completes before the main request.
        RequestBuilder<Drawable> thumbnail = Glide.with(this).load(finalPoster)
                .apply(new RequestOptions()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .priority(Priority.IMMEDIATE));

        // The main request cross-fades over 150 ms and reports to GlideImageListener, which
        // receives the load result.
        Glide.with(this)
                .load(finalPoster)
                .apply(baseOptions)
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .thumbnail(thumbnail)
                .listener(new GlideImageListener(this, 0))
                .into(posterView);
    }

    /**
     * Returns early with no film or while a fetch is running; isFetching is set before the async
     * call so that overlapping calls are rejected.
     */
    public final void fetchDetails(IdApiClient idApi) {
        if (film == null) return;
        if (isFetching) return;
        isFetching = true;
        // mémorise l'ApiClient pour d'autres appels
        this.idApi = idApi;

        // The VOD info request is chained: success goes to FilmDetailsCallback, a failure is
        // mapped by MappingFunction, and the whenComplete consumer runs after both outcomes.
        idApi.fetchVodInfo(film.streamId)
                .thenAccept(new FilmDetailsCallback(this, 0))
                .exceptionally(new MappingFunction(4))
                .whenComplete(new ActivityCompletionConsumer(this, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The reload runs only when the film and both ids are valid, and off the main thread on
        // the executor.
        if (film != null && userId != -1 && playlistId != -1) {
            final int streamId = film.streamId;

            CompletableFuture.runAsync(
                    new FilmDetailsRunnable2(this, streamId, 0), // 0 = onResume
                    executor
            );
        }

        // remet le défilement du résumé à zéro
        if (summaryView != null) {
            // Scrolled to the top at once, then the posted runnable runs after the view's next
            // layout pass.
            summaryView.scrollTo(0, 0);
            summaryView.post(new FilmDetailsRunnable(this, 6));
        }
    }

    public final void updateFavoriteButton() {
        // Label and star icon both come from isFavorite, so update that flag before calling this.
        favoriteButton.setText(isFavorite ? getString(R.string.btn_retirer_des_favoris) : getString(R.string.btn_ajouter_aux_favoris));
        favoriteButton.setCompoundDrawablesWithIntrinsicBounds(isFavorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty, 0, 0, 0);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 1 or more means the back key is held down; a single press falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() >= 1) { // appui long
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null root because the dialog supplies the parent when it is
                // shown.
                View dialogView = inflater.inflate(R.layout.dialog_exit_app, null);

                TextView tvExitTitle = dialogView.findViewById(R.id.tvExitTitle);
                TextView tvExitMessage = dialogView.findViewById(R.id.tvExitMessage);

                Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setView(dialogView);

                builder.setCancelable(true);

                AlertDialog dialog = builder.create();

                // The buttons are null-checked in case the layout lacks them; the dialog still
                // shows and can be cancelled.
                if (btnCancel != null) btnCancel.setOnClickListener(new DialogDismissListener(dialog, 1));

                if (btnConfirm != null) btnConfirm.setOnClickListener(new ClickHandler2(this, dialog, 13));

                dialog.show();

                if (btnConfirm != null) {
                    // Focus starts on confirm once the dialog is showing.
                    btnConfirm.requestFocus();
                }

                // Returning true consumes the event, so the activity does not close behind the
                // dialog.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only sets the result for the caller and does not finish; isWatched is taken from the
     * entity's favorite field, which updateWatchProgress keeps in sync.
     */
    public final void returnResult() {
        if (film == null) return;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("filmId", film.streamId);
        resultIntent.putExtra("isFavorite", FilmDetailsActivity.this.isFavorite);
        resultIntent.putExtra("isWatched", film.favorite);
        setResult(RESULT_OK, resultIntent);
    }

    /**
     * Each section is hidden when its field is null or empty; the release date, rating and
     * synopsis are handed to background tasks instead of being set here.
     */
    public final void displayFilmDetails() {
        long displayStart = System.currentTimeMillis();

        // Section Dur\u00e9e et Date de Sortie
        View releaseDateContainer = findViewById(R.id.releaseDateContainer);
        // The container is hidden only when both the duration and the date are empty; if one is
        // present, the other's view is hidden alone.
        if ((duration == null || duration.isEmpty()) && (releaseDate == null || releaseDate.isEmpty())) {
            releaseDateContainer.setVisibility(View.GONE);
        } else {
            releaseDateContainer.setVisibility(View.VISIBLE);

            if (duration != null && !duration.isEmpty()) {
                Log.d(TAG, "displayFilmDetails - Affichage Dur\u00e9e: '" + duration + "' -> Visibilit\u00e9: VISIBLE");
                durationView.setText(duration);
                durationView.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "displayFilmDetails - Affichage Dur\u00e9e: Donn\u00e9es manquantes -> Visibilit\u00e9: GONE");
                durationView.setVisibility(View.GONE);
            }

            if (releaseDate != null && !releaseDate.isEmpty()) {
                // The date is handled by FilmDetailsRunnable(1) on the executor, not set directly
                // as the duration is.
                CompletableFuture.runAsync(
                        new FilmDetailsRunnable(this, 1),
                        executor
                );
            } else {
                releaseDateView.setVisibility(View.GONE);
            }
        }

        // Section Genres
        View genresContainer = findViewById(R.id.genresContainer);
        if (genres != null && !genres.isEmpty()) {
            Log.d(TAG, "displayFilmDetails - Affichage Genres: '" + genres + "' -> Visibilit\u00e9: VISIBLE");
            genresView.setText(genres);
            genresContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "displayFilmDetails - Affichage Genres: Donn\u00e9es manquantes -> Visibilit\u00e9: GONE");
            genresContainer.setVisibility(View.GONE);
        }

        // Section Note / Rating
        View ratingContainer = findViewById(R.id.ratingContainer);
        // Rating and synopsis use the same pattern, each task receiving the container it controls.
        if (ratingText != null && !ratingText.isEmpty()) {
            CompletableFuture.runAsync(
                    new FilmDetailsTask(this, ratingContainer, 0),
                    executor
            );
        } else {
            ratingContainer.setVisibility(View.GONE);
        }

        // Section Directeur / R\u00e9alisateur
        View directorContainer = findViewById(R.id.directorContainer);
        if (director != null && !director.isEmpty()) {
            Log.d(TAG, "displayFilmDetails - Affichage R\u00e9alisateur: '" + director + "' -> Visibilit\u00e9: VISIBLE");
            directorView.setText(director); // Utilise director (Realisateur)
            directorContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "displayFilmDetails - Affichage R\u00e9alisateur: Donn\u00e9es manquantes -> Visibilit\u00e9: GONE");
            directorContainer.setVisibility(View.GONE);
        }

        // Section Casting
        View castContainer = findViewById(R.id.castContainer);
        if (cast != null && !cast.isEmpty()) {
            // D\u00e9coupe le champ 'cast' (casting) par les virgules et limite \u00e0 3 noms.
            String[] actorsArray = cast.split(",");
            StringBuilder displayCast = new StringBuilder();
            for (int i = 0; i < Math.min(3, actorsArray.length); i++) {
                if (i > 0) displayCast.append(", ");
                displayCast.append(actorsArray[i].trim());
            }

            Log.d(TAG, "displayFilmDetails - Affichage Casting: '" + displayCast.toString() + "' -> Visibilit\u00e9: VISIBLE");
            castView.setText(displayCast.toString()); // Utilise 'cast'
            castContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "displayFilmDetails - Affichage Casting: Donn\u00e9es manquantes -> Visibilit\u00e9: GONE");
            castContainer.setVisibility(View.GONE);
        }

        // Section Synopsis
        View synopsisCard = findViewById(R.id.synopsisCard);
        if (synopsis != null && !synopsis.isEmpty()) {
            CompletableFuture.runAsync(
                    new FilmDetailsTask(this, synopsisCard, 1),
                    executor
            );
        } else {
            synopsisCard.setVisibility(View.GONE);
        }

        long displayEnd = System.currentTimeMillis();
        Log.d(TAG, "[PERF] displayFilmDetails (partie textuelle): " + (displayEnd - displayStart) + " ms");
    }

    /**
     * Returns two flags: whether posterUrl changed and whether imageUrl changed compared with
     * before this call.
     */
    public final BooleanPair bindFilmEntity(FilmEntity fe) {
        // Mémorisez anciens champs
        String oldPoster = posterUrl, oldBackdrop = imageUrl;
        // Each display field is copied from the entity field named on its right, for example
        // genres from backdropUrl and cast from trailerUrl.
        this.title         = fe.name;
        this.originalTitle = fe.posterUrl;
        this.synopsis      = fe.description;
        this.ratingText    = fe.director;
        this.genres        = fe.backdropUrl;
        this.releaseDate   = fe.subtitle;
        this.director      = fe.cast;
        this.cast          = fe.trailerUrl;
        this.duration      = fe.country2;
        this.extraInfo     = fe.epgChannelId;
        if (this.titleView != null) {
            this.titleView.setText(title);
            this.titleView.setSelected(true);
        }

        // Recalcul des URLs
        this.posterUrl = !isBlank(fe.coverUrl)
                ? fe.coverUrl
                : (!isBlank(this.logoUrl) ? this.logoUrl : null);
        // The backdrop tries imdbId, then the Intent backdropUrl, then coverUrl, then logoUrl,
        // taking the first that is not blank.
        this.imageUrl  = !isBlank(fe.imdbId)
                ? fe.imdbId
                : (!isBlank(this.backdropUrl) ? this.backdropUrl
                : (!isBlank(fe.coverUrl) ? fe.coverUrl
                : (!isBlank(this.logoUrl) ? this.logoUrl : this.logoUrl)));

        // Retourne quels URLs ont changé
        return new BooleanPair(
                !TextUtils.equals(oldPoster,  this.posterUrl),
                !TextUtils.equals(oldBackdrop, this.imageUrl)
        );
    }

    /**
     * Sets the watch button label and syncs the film's watched flag; any exception puts back the
     * plain "watch" label.
     */
    public final void updateWatchProgress(FilmProgressEntity prog) {
        try {
            if (watchButton != null) {
                int percent = 0;
                // With no progress record or a progress of zero the percent stays 0; for example,
                // a resume point of 1,800,000 ms out of 7,200,000 ms gives 25.
                if (prog != null && prog.getProgress() > 0) {
                    long resumeMs = prog.getProgress();
                    long totalMs = prog.getDuration();
                    if (totalMs > 0) percent = (int)((resumeMs * 100) / totalMs);
                    else if(film != null && film.country2 != null && !film.country2.isEmpty()){
                        try {
                            String[] parts = film.country2.split(":");
                            long durationMs = Long.parseLong(parts[0]) * 3600000L +
                                    Long.parseLong(parts[1]) * 60000L +
                                    (parts.length > 2 ? Long.parseLong(parts[2]) * 1000L : 0);
                            if (durationMs>0) percent = (int)((resumeMs * 100) / durationMs);
                            else percent = 10;
                        } catch (Exception e) {
                            percent = 10;
                        }
                    } else {
                        percent = 10;
                    }
                }
                int threshold = IptvUtils.getWatchedThreshold(this);
                // "Resume (N%)" only when 0 < percent < threshold; both 0 and values at or above
                // the threshold show the plain watch label.
                String watchText = (percent > 0 && percent < threshold)
                        ? getString(R.string.resume) + " (" + percent + "%)"
                        : getString(R.string.watch);
                watchButton.setText(watchText);

                // Sync isWatched flag dans l'entité
                boolean watchedPercent = prog != null ? prog.isWatched() : (film != null && film.favorite);

                // Mettez à jour l'entité et déclenchez returnResult si changé
                if (film != null) {
                    boolean oldValue = film.favorite;
                    film.favorite = watchedPercent;
                    // The result intent is rebuilt only when the flag actually changes.
                    if (oldValue != watchedPercent) {
                        returnResult();
                    }
                }
            }
        } catch (Exception e) {
            if (watchButton != null) watchButton.setText(R.string.watch);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are passed to super and otherwise ignored.
        if (requestCode == REQUEST_CODE_YOUTUBE) {

            // The same id checks as onResume, with index 2 telling the runnable which caller this
            // is.
            if (film != null && userId != -1 && playlistId != -1) {
                int streamId = film.streamId;
                CompletableFuture.runAsync(
                        new FilmDetailsRunnable2(this, streamId, 2), // 2 = onActivityResult
                        executor
                );
            }
        }
    }

}
