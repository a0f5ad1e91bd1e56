/*
 * Runnable whose id selects one of four jobs. Kind 0 writes a film's playback progress to the
 * database with retries and, when the film is marked watched, sends a local broadcast. Kind 1, the
 * default branch, loads the film, builds its stream URL, starts playback on the activity's handler
 * and, for sources with credentials, fetches extra details and related films. Kind 5 restarts M3U
 * loading from saved parameters, and kind 8 shows a playlist's last update text.
 */
package app.epg;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

public final class FilmPlaybackTask implements java.lang.Runnable
{
    /**
     * Values 0 and 1 come from the two VideoPlayerActivity constructors. Any value other than 0, 5
     * or 8 reaches the default branch, which reads the activity and film fields.
     */
    public final int id;
    public final com.albevo.wave_iptv.VideoPlayerActivity activity;
    public final int filmId;
    public final long progress;
    public final long duree;
    public final boolean vu;
    /** Kinds 5 and 8 (the other screens' steps of this merged runnable): their screen and value. */
    public Object target;
    public Object extra;

    /**
     * Kind 5: M3ULoadingActivity reloads the active playlist from its M3uLoadParams (PlaylistConsumer).
     * Kind 8: PlaylistGeneralFragment shows the playlist's last update date text (ExpiryDisplayTask).
     */
    public FilmPlaybackTask(Object target, Object extra, int kind) {
        // The film fields are final, so this constructor must still assign them. It gives them
        // zero, false or null because kinds 5 and 8 never read them.
        id = kind;
        this.activity = null;
        this.filmId = 0;
        this.progress = 0L;
        this.duree = 0L;
        this.vu = false;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Kind 0, the progress save. It differs from the next constructor only in where the boolean
     * sits among the parameters, which is how a caller picks the kind.
     */
    public FilmPlaybackTask(com.albevo.wave_iptv.VideoPlayerActivity activity, int filmId, long progress, long duree, boolean vu) {
        id = 0;
        this.activity = activity;
        this.filmId = filmId;
        this.progress = progress;
        this.duree = duree;
        this.vu = vu;
    }

    /**
     * Kind 1, the film load; target and extra stay null here.
     */
    public FilmPlaybackTask(com.albevo.wave_iptv.VideoPlayerActivity activity, int filmId, boolean vu, long progress, long duree) {
        id = 1;
        this.activity = activity;
        this.filmId = filmId;
        this.vu = vu;
        this.progress = progress;
        this.duree = duree;
    }

    @Override
    public void run() {
        switch (id) {
            case 0:
            {
                VideoPlayerActivity activity = this.activity;
                int filmId = this.filmId;
                Log.d("VideoPlayerActivity",
                        "savePlaybackProgressWithBroadcast (Executor Film) - Début sauvegarde pour FilmID: " + filmId
                                + " User: " + activity.userId + " Playlist: " + activity.playlistId);
                try {
                    // Everything from getting the database onward sits inside this try, so any
                    // failure is logged and the method still reaches the closing log line.
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    FilmProgressEntity entity = new FilmProgressEntity(activity.userId, activity.playlistId, filmId, progress, duree, vu);
                    Log.d("VideoPlayerActivity",
                            "savePlaybackProgressWithBroadcast (Executor Film) - Préparation upsert FilmProgress: FilmID="
                                    + entity.getFilmId() + " Prog=" + entity.getProgress() + " Dur="
                                    + entity.getDuration() + " Vu=" + entity.isWatched());

                    // Up to 3 attempts, doubling the wait each time the database is locked
                    long retryDelay = 200L;
                    boolean saved = false;
                    // If the database is locked each time, attempt 1 fails and sleeps 200 ms, and
                    // attempt 2 fails and sleeps 400 ms. Attempt 3 fails and logs the final error
                    // without sleeping, so at most 600 ms is spent waiting.
                    for (int attempt = 1; attempt <= 3; attempt++) {
                        try {
                            database.getFilmProgressDao().saveProgress(entity);
                            saved = true;
                            break;
                        } catch (SQLiteDatabaseLockedException e) {
                            Log.w("VideoPlayerActivity",
                                    "savePlaybackProgressWithBroadcast (Executor Film) - Tentative "
                                            + attempt + "/3 - BDD verrouillée, retry dans " + retryDelay + "ms");
                            if (attempt < 3) {
                                try {
                                    Thread.sleep(retryDelay);
                                    retryDelay *= 2L;
                                } catch (InterruptedException interrupted) {
                                    // Restores the interrupt flag for the executor thread and
                                    // stops retrying; saved stays false.
                                    Thread.currentThread().interrupt();
                                    break;
                                }
                            } else {
                                Log.e("VideoPlayerActivity",
                                        "savePlaybackProgressWithBroadcast (Executor Film) - Échec final après 3 tentatives", e);
                            }
                        } catch (Exception e) {
                            Log.e("VideoPlayerActivity",
                                    "savePlaybackProgressWithBroadcast (Executor Film) - Erreur non-SQLite", e);
                            break;
                        }
                    }
                    if (saved) {
                        Log.d("VideoPlayerActivity",
                                "savePlaybackProgressWithBroadcast (Executor Film) - Upsert FilmProgress réussi pour FilmID: " + filmId);
                    } else {
                        Log.e("VideoPlayerActivity",
                                "savePlaybackProgressWithBroadcast (Executor Film) - Impossible de sauvegarder après 3 tentatives");
                    }
                    // The broadcast depends on vu alone, not on saved. It is posted to the
                    // activity's handler and carries contentType film, the film id and isWatched
                    // true.
                    if (vu) {
                        activity.handler.post(() -> androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new android.content.Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED").putExtra("contentType", "film").putExtra("filmId", filmId).putExtra("isWatched", true)));
                    }
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity",
                            "savePlaybackProgressWithBroadcast (Executor Film) - Erreur sauvegarde BDD", e);
                }
                Log.d("VideoPlayerActivity",
                        "savePlaybackProgressWithBroadcast (Executor Film) - Fin sauvegarde pour FilmID: " + filmId);
                return;
            }
            case 5:
            {
                // startLoading builds its M3uLoadParams as (url, tokenUser, name, ...), so the
                // arguments are passed so that the new params equal these ones.
                com.albevo.wave_iptv.M3ULoadingActivity loadingActivity = (com.albevo.wave_iptv.M3ULoadingActivity) this.target;
                M3uLoadParams params = (M3uLoadParams) this.extra;
                loadingActivity.startLoading(params.url, params.name, params.type, params.serverUrl, params.username,
                        params.password, loadingActivity.sessionStore.getActiveUserId());
                return;
            }
            case 8:
            {
                com.albevo.wave_iptv.PlaylistGeneralFragment fragment = (com.albevo.wave_iptv.PlaylistGeneralFragment) this.target;
                // By the time this runs, the fragment may be detached or its view gone. Nothing is
                // touched unless the fragment is added and the view exists.
                if (fragment.isAdded() && fragment.lastUpdateView != null) {
                    fragment.lastUpdateView.setText((String) this.extra);
                    fragment.lastUpdateView.setVisibility(android.view.View.VISIBLE);
                }
                return;
            }
            default:
        {
            final com.albevo.wave_iptv.VideoPlayerActivity activity = this.activity;
            int filmId = this.filmId;
            boolean vu = this.vu;
            long progress = this.progress;
            long duree = this.duree;

            String TAG = "VideoPlayerActivity";
            try {
                com.albevo.wave_iptv.AppDatabase db = com.albevo.wave_iptv.AppDatabase.getInstance(activity.getApplicationContext());
                // If no film row matches the id, VideoPlayerTask2 kind 7 is posted instead. An
                // exception anywhere below posts kind 8 through runOnUiThread.
                com.albevo.wave_iptv.FilmEntity film = db.getFilmDao().findFilmById(filmId);
                if (film != null) {
                    activity.film = film;
                    android.util.Log.d(TAG,
                            "FilmEntity chargé pour panneau latéral : ID=" + film.streamId +
                                    ", Nom=" + film.name + ", Catégorie ID=" + film.categoryId +
                                    ", Genres=" + film.genre + ", Date Sortie=" + film.releaseDate
                    );

                    String serverUrl = activity.getIntent().getStringExtra("serverUrl");
                    String username  = activity.getIntent().getStringExtra("username");
                    String password  = activity.getIntent().getStringExtra("password");
                    String streamUrl;

                    // When server, username and password are all present, the URL is built from
                    // them. film.duration, when non-empty, supplies the file extension, else mp4.
                    // For example, server S, user u, password p, stream id 42 and duration mkv
                    // give S/movie/u/p/42.mkv.
                    if (serverUrl != null && username != null && password != null) {
                        String extension = film.duration != null && !film.duration.isEmpty() ? film.duration : "mp4";
                        streamUrl = String.format("%s/movie/%s/%s/%d.%s",
                                serverUrl, username, password, film.streamId, extension);
                    } else {
                        // Without all three credentials, the intent's videoUrl is used as is. A
                        // null or blank one posts VideoPlayerTask2 kind 6 and stops before
                        // playback.
                        streamUrl = activity.getIntent().getStringExtra("videoUrl");
                        if (streamUrl == null || streamUrl.trim().isEmpty()) {
                            android.util.Log.e(TAG, "Aucune URL de stream disponible");
                            activity.handler.post(new VideoPlayerTask2(activity, 6));
                            return;
                        }
                    }
                    android.content.SharedPreferences prefs = activity.getSharedPreferences("PlayerPreferences", android.content.Context.MODE_PRIVATE);
                    long savedPosition = prefs.getLong("position_" + filmId, 0);
                    // Playback starts on the handler's thread. The lambda can capture streamUrl
                    // because it is assigned exactly once above.
                    activity.handler.post(() -> activity.startPlayback(streamUrl));

                    String finalServerUrl = activity.getIntent().getStringExtra("serverUrl");
                    String finalUsername = activity.getIntent().getStringExtra("username");
                    String finalPassword = activity.getIntent().getStringExtra("password");
                    // A missing or blank username or password ends the task here, so neither the
                    // API call nor loadRelatedFilms runs.
                    if (finalUsername == null || finalUsername.trim().isEmpty() || finalPassword == null || finalPassword.trim().isEmpty()) {
                        android.util.Log.d(TAG, "Film M3U - utilisation des métadonnées existantes sans appel API");
                        return;
                    }
                    api.IdApiClient apiClient = new api.IdApiClient(finalServerUrl, finalUsername, finalPassword);
                    // fetchVodInfo gives a future. A ResultConsumer built with kind 1 receives the
                    // details, and FilmDetailsErrorHandler handles a failure. loadRelatedFilms
                    // below is called right away without waiting for either.
                    apiClient.fetchVodInfo(film.streamId)
                            .thenAccept(new ResultConsumer(activity, film, filmId, 1))
                            .exceptionally(new FilmDetailsErrorHandler(filmId));

                    activity.loadRelatedFilms(film.language);
                } else {
                    activity.handler.post(new VideoPlayerTask2(activity, 7));
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "Erreur lors du chargement du film", e);
                activity.runOnUiThread(new VideoPlayerTask2(activity, 8));
            }
            return;
        }
    }
    }
}
