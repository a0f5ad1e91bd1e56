/*
 * Shows a loading animation while credentials, film or series details and artwork are prepared on
 * a four-thread pool, then forwards to a prepared Intent. onCreate starts the animation, schedules
 * a step on the main Handler two seconds later and runs a first step on the pool. loadMovie copies
 * the incoming extras into a "data" bundle, preloads the logo and backdrop through Glide with a
 * bounded wait, and then posts a step back to the Handler. startIfReady launches only when
 * dataReady, animationDone and a non-null intent all hold. Errors reach the Handler's thread
 * through showError.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.media3.exoplayer.audio.ViewActionRunnable;

import app.util.LruSizeCache;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.haxapps.waveiptv.R;

import api.IdApiClient;

import app.epg.CallbackFunction;
import app.epg.EpgRepository;
import app.epg.LoadingResultConsumer;
import app.epg.LoadingStepTask;
import app.epg.LoadingSupplier;
import app.epg.TaskRunnable2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;


import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.FutureTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

    // Configuration des options Glide pour le préchargement
    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions()
            .priority(Priority.IMMEDIATE)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
            .autoClone();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread here, so everything posted to it runs there; onDestroy drops whatever is still
     * queued.
     */
    public final Handler handler = new Handler();
    public ExecutorService executor;

    // Données prêtes
    public boolean dataReady = false;
    /**
     * Checked together with dataReady in startIfReady, so the two can become true in either order.
     */
    public boolean animationDone = false;

    // Intent à lancer une fois tout prêt
    public Intent intent;

    // Données chargées localement
    public Bundle extras;
    /**
     * Set by loadCredentials only when all three stored values are non-empty; loadSeries calls
     * fetchSeriesInfo on it when the series is not in the cache.
     */
    public IdApiClient client;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);

        // Initialiser l'executor une seule fois
        executor = Executors.newFixedThreadPool(4);

        // Configurer l'animation
        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.loadingAnimation);
        if (animationView != null) {
            animationView.setAnimation(R.raw.movie_loading_animation);
            animationView.setRepeatCount(0);
            animationView.setSpeed(1.2f);
            animationView.playAnimation();

            // Runs on the main thread two seconds after start, and is only scheduled when the
            // animation view exists.
            handler.postDelayed(new LoadingStepTask(this, 3), 2000);
        }

        // The first step runs on the pool, so blocking network or Glide waits inside it do not
        // stall the UI.
        CompletableFuture.runAsync(new LoadingStepTask(this, 0), executor);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the delayed
        // two-second step, so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            // shutdown lets tasks already submitted finish but accepts no new ones.
            executor.shutdown();
        }
    }

    public final void loadCredentials() {
        SharedPreferences prefs = getSharedPreferences("IdPrefs", MODE_PRIVATE);
        String serverUrl = prefs.getString("serverUrl", "");
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");

        // The empty-string defaults make a missing key count the same as a blank value; if any of
        // the three is empty an error is shown and client is left unchanged.
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.error_identifiants_manquants));
            return;
        }

        client = new IdApiClient(serverUrl, username, password);
    }

    public final void loadMovie() {
        try {
            // -1 marks a missing id, since getInt returns the default when the key is absent.
            int filmId = extras.getInt("filmId", -1);

            if (filmId == -1) {
                showError(getString(R.string.error_id_film_invalide));
                return;
            }

            // 1. Préparer les données
            Bundle data = new Bundle();
            data.putInt("filmId", filmId);
            data.putString("filmName", extras.getString("filmName", ""));
            data.putString("videoUrl", extras.getString("videoUrl", ""));

            // 2. Images URLs
            String logoUrl = extras.getString("logoUrl", "");
            String backdropUrl = extras.getString("backdropUrl", "");

            data.putString("logoUrl", logoUrl);
            data.putString("backdropUrl", backdropUrl);
            data.putString("overview", extras.getString("overview", ""));
            data.putString("rating", extras.getString("rating", ""));
            data.putString("genres", extras.getString("genres", ""));
            data.putString("releaseDate", extras.getString("releaseDate", ""));
            data.putString("director", extras.getString("director", ""));
            data.putString("cast", extras.getString("cast", ""));
            data.putString("duration", extras.getString("duration", ""));
            data.putString("trailerUrl", extras.getString("trailerUrl", ""));

            // The bundle is attached before the preload, so the text fields travel even if the
            // images time out; if intent is null the exception is caught below and an error is
            // shown instead.
            intent.putExtra("data", data);

            // 3. PRÉCHARGEMENT PARALLÈLE ET BLOQUANT (avec timeout total court)
            List<CompletableFuture<?>> futures = new ArrayList<>();

            // Only non-empty URLs get a preload task; with neither URL, allOf over an empty array
            // completes at once.
            if (logoUrl != null && !logoUrl.isEmpty()) {
                futures.add(CompletableFuture.supplyAsync(new LoadingSupplier(this, logoUrl, 1), executor));
            }

            if (backdropUrl != null && !backdropUrl.isEmpty()) {
                futures.add(CompletableFuture.supplyAsync(new LoadingSupplier(this, backdropUrl, 2), executor));
            }

            // Attendre que les images soient prêtes (max 2 secondes total)
            try {
                // The whole set gets two seconds in total; a timeout or failure is ignored so
                // loading goes on, and the futures are not cancelled.
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                        .get(2, TimeUnit.SECONDS);
            } catch (Exception e) {
                // Si timeout ou erreur, on continue quand même
            }

            // Notifier que le chargement des données est fini
            handler.post(new LoadingStepTask(this, 2));

        } catch (Exception e) {
            showError(getString(R.string.error_chargement));
        }
    }

    public final void loadSeries() {
        try {
            int seriesId = extras.getInt("serieId", -1);

            if (seriesId == -1) {
                showError(getString(R.string.error_id_serie_invalide));
                return;
            }

            // Vérifier d'abord le cache en mémoire
            EpgRepository epgRepository = EpgRepository.getInstance(this);
            JSONObject cachedSeries = (JSONObject) ((LruSizeCache) epgRepository.first).get(seriesId);

            // A cache hit hands the series id to a pool task and returns without a request;
            // otherwise success and failure of the API call go to separate callbacks.
            if (cachedSeries != null) {
                // Données trouvées en cache : traitement en arrière-plan
                CompletableFuture.runAsync(new ViewActionRunnable(this, seriesId, 7), executor);
                return;
            }

            // Sinon, demander la série au client API
            client.fetchSeriesInfo(seriesId)
                    .thenAccept(new LoadingResultConsumer(this, seriesId))
                    .exceptionally(new CallbackFunction(this, 5));

        } catch (Exception e) {
            showError(getString(R.string.error_chargement));
        }
    }

    /** The image at a URL (loadImage). */
    public final Drawable resolveKey(String imageUrl) {
        return loadImage(imageUrl);
    }

    public final Drawable loadImage(String imageUrl) {
        // Declared outside the try so finally can release it.
        FutureTarget target = null;
        try {
            // Charge l'image de façon synchrone (attente max 2 secondes)
            RequestBuilder builder = Glide.with(getApplicationContext())
                    .load(imageUrl)
                    .apply(DEFAULT_OPTIONS);
            // submit starts the load with no target view; Glide's blocking get must be called off
            // the main thread and here waits up to two seconds.
            target = builder.submit();
            return (Drawable) target.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Timeouts, interruptions and load failures all yield null, so callers must cope with
            // a missing image.
            return null;
        } finally {
            if (target != null) {
                // Runs on every path, whether the load succeeded, failed or timed out.
                Glide.with(getApplicationContext()).clear(target);
            }
        }
    }

    public final void startIfReady() {
        // isFinishing prevents a launch from a closing activity; clearing intent afterwards turns
        // any later call into a no-op.
        if (dataReady && animationDone && !isFinishing() && intent != null) {
            startActivity(intent);
            finish();
            intent = null;
        }
    }

    public final void showError(String message) {
        // Posting keeps error display on the Handler's thread even when this is called from a pool
        // task.
        handler.post(new TaskRunnable2(this, message, 4));
    }
}
