/*
 * Runs one of three background jobs for FilmsActivity, chosen by which constructor built it:
 * playing or resuming an episode of a series, clearing the saved progress and watch history of a
 * film or series, or deciding which group to open first for a content type. Each job queries the
 * app database through its DAOs and hands the outcome back to the activity with runOnUiThread. The
 * first two jobs shut down the ExecutorService given to them once they finish. Shutdown stops an
 * executor taking new tasks, so that executor should not be shared with later work.
 */
package app.epg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.util.PrefsProvider;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class ContentTask implements Runnable {
    /**
     * Selects the job run() performs: 0 plays a series, 1 clears progress and history, 2 resolves
     * the initial group. It is fixed by the constructor used and never passed in directly.
     */
    public final int mode;


    /**
     * Supplies the database, group DAOs and launching Intent read by run(), and is the activity
     * that every result is posted to.
     */
    public final FilmsActivity activity;

    // SerieEntity (mode 0), FilmEntity or SerieEntity (mode 1), type filter (mode 2)
    public final Object payload;
    /**
     * In modes 0 and 1 these two ids scope every progress, episode and history query to one user
     * and one playlist.
     */
    public final long userId;
    public final long playlistId;
    // ExecutorService (modes 0 and 1), group name (mode 2)
    public final Object executor;

    /**
     * Builds a mode 1 task that clears progress and history for payload. run() acts only when
     * payload is a FilmEntity or SerieEntity; any other object gives a false result. Java tells
     * this overload from the next one by argument order: the Object comes first, then the two ids.
     */
    public ContentTask(FilmsActivity activity,
                       Object payload,
                       long userId,
                       long playlistId,
                       ExecutorService executor) {
        this.mode = 1;
        this.activity = activity;
        this.payload = payload;
        this.userId = userId;
        this.playlistId = playlistId;
        this.executor = executor;
    }

    /**
     * Builds a mode 0 task that plays an episode of serie. The ids come before the SerieEntity,
     * and that order keeps this signature apart from the mode 1 constructor.
     */
    public ContentTask(FilmsActivity activity,
                       long userId,
                       long playlistId,
                       SerieEntity serie,
                       ExecutorService executor) {
        this.mode = 0;
        this.activity = activity;
        this.userId = userId;
        this.playlistId = playlistId;
        this.payload = serie;
        this.executor = executor;
    }


    /**
     * Builds a mode 2 task. The group name is stored in the executor field because this mode has
     * no executor to shut down.
     */
    public ContentTask(FilmsActivity activity,
                       String typeFilter,
                       long userId,
                       String groupName,
                       long playlistId) {
        this.mode = 2;
        this.activity = activity;
        this.payload = typeFilter;
        this.userId = userId;
        this.executor = groupName;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                SerieEntity serie = (SerieEntity) this.payload;
                // Any exception from the lookups or from building the intent opens the series
                // details with flag 1 instead of playback. The executor is shut down after both
                // the success path and the error path.
                try {
                    // The saved position for this series is used as a hint only when both its
                    // season number and its episode number are above zero.
                    SerieProgressEntity serieProgress = this.activity.database.getSerieProgressDao()
                            .getSerieProgress(serie.seriesId, this.userId, this.playlistId);
                    EpisodeEntity episode = null;
                    long progress = 0L;
                    if (serieProgress != null && serieProgress.getLastSeasonWatched() > 0
                            && serieProgress.getLastEpisodeWatched() > 0) {
                        EpisodeDao episodeDao = this.activity.database.getEpisodeDao();
                        episode = episodeDao.getEpisode(this.userId, this.playlistId, String.valueOf(serie.seriesId),
                                serieProgress.getLastSeasonWatched(), serieProgress.getLastEpisodeWatched());
                        if (episode != null) {
                            EpisodeProgressEntity episodeProgress = this.activity.database.getEpisodeProgressDao()
                                    .getProgress(this.userId, this.playlistId, episode.getId());
                            // Resumes only an episode that is part-way through: its stored
                            // position is above zero and it is not marked watched. Example: a hint
                            // of season 2, episode 5 with position 90000 and watched false plays
                            // S2E5 from 90000. If that episode is watched, resolveEpisode is asked
                            // with the hint 2, 5 instead.
                            if (episodeProgress != null && episodeProgress.getProgress() > 0L
                                    && !episodeProgress.isWatched()) {
                                progress = episodeProgress.getProgress();
                            } else {
                                // A finished or unstarted episode is replaced by whatever
                                // resolveEpisode returns for the saved season and episode, and
                                // progress stays 0, so playback starts with no resume position.
                                episode = FilmsActivity.resolveEpisode(this.activity.database, this.userId,
                                        this.playlistId, serie.seriesId, serieProgress.getLastSeasonWatched(),
                                        serieProgress.getLastEpisodeWatched());
                            }
                        }
                    }
                    // Reached when there is no usable progress, when the saved episode is missing,
                    // or when resolveEpisode found nothing with the hint.
                    if (episode == null) {
                        // Fall back without a season/episode hint
                        episode = FilmsActivity.resolveEpisode(this.activity.database, this.userId,
                                this.playlistId, serie.seriesId, 0, 0);
                        progress = 0L;
                    }
                    // When no episode can be found at all, the series details screen opens on the
                    // UI thread with flag 0 instead of the player.
                    if (episode == null) {
                        this.activity.runOnUiThread(
                                new SerieDetailsLauncher(this.activity, serie, this.userId, this.playlistId, 0));
                    } else {
                        Intent intent = new Intent(this.activity, VideoPlayerActivity.class);
                        intent.putExtra("episodeId", episode.getId());
                        intent.putExtra("serieId", serie.seriesId);
                        intent.putExtra("episodeTitle", episode.getTitle());
                        intent.putExtra("container_extension", episode.containerExtension);
                        // Player title built from the series title and numbers, for example "Title
                        // - S2E5" for season 2, episode 5.
                        intent.putExtra("filmName",
                                serie.title + " - S" + episode.seasonNumber + "E" + episode.episodeNumber);
                        intent.putExtra("direct_episode_click", true);
                        intent.putExtra("userId", this.userId);
                        intent.putExtra("playlistId", this.playlistId);
                        // Credentials from the launching intent first
                        Intent sourceIntent = this.activity.getIntent();
                        if (sourceIntent != null) {
                            String serverUrl = sourceIntent.getStringExtra("serverUrl");
                            String username = sourceIntent.getStringExtra("username");
                            String password = sourceIntent.getStringExtra("password");
                            if (serverUrl != null) {
                                intent.putExtra("serverUrl", serverUrl);
                            }
                            if (username != null) {
                                intent.putExtra("username", username);
                            }
                            if (password != null) {
                                intent.putExtra("password", password);
                            }
                        }
                        // Then the saved preferences when something is still missing
                        if (intent.getStringExtra("serverUrl") == null
                                || intent.getStringExtra("username") == null
                                || intent.getStringExtra("password") == null) {
                            PrefsProvider prefsProvider = PrefsProvider.getInstance(this.activity);
                            SharedPreferences prefs = (SharedPreferences) prefsProvider.prefs;
                            String savedUrl = prefs.getString("serverUrl", "");
                            String savedUsername = prefs.getString("username", "");
                            String savedPassword = prefs.getString("password", "");
                            // Each non-empty saved value is put even when the launching intent
                            // already supplied that key. Example: the intent has the URL and
                            // username but no password, so all three saved values, where
                            // non-empty, replace what is in the extras.
                            if (savedUrl != null && !savedUrl.isEmpty()) {
                                intent.putExtra("serverUrl", savedUrl);
                            }
                            if (savedUsername != null && !savedUsername.isEmpty()) {
                                intent.putExtra("username", savedUsername);
                            }
                            if (savedPassword != null && !savedPassword.isEmpty()) {
                                intent.putExtra("password", savedPassword);
                            }
                        }
                        // The start position and the resume flag are set only for a part-watched
                        // episode; otherwise the player gets no start_position extra.
                        if (progress > 0L) {
                            intent.putExtra("start_position", progress);
                            intent.putExtra("should_resume", true);
                        }
                        // The player launch is handed to ActivityIntentTask with flag 2 on the UI
                        // thread.
                        this.activity.runOnUiThread(new ActivityIntentTask(this.activity, intent, 2));
                    }
                } catch (Exception e) {
                    this.activity.runOnUiThread(
                            new SerieDetailsLauncher(this.activity, serie, this.userId, this.playlistId, 1));
                }
                ((ExecutorService) this.executor).shutdown();
                return;
            }
            case 1: {
                // Gets AppDatabase through the application context rather than using the
                // activity's database field.
                AppDatabase database = AppDatabase.getInstance(this.activity.getApplicationContext());
                boolean removed;
                // For a film, its progress row and its MOVIE history entry are removed, both keyed
                // by the stream id.
                if (this.payload instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) this.payload;
                    String.valueOf(film.streamId);
                    database.getFilmProgressDao().deleteFilmProgress(film.streamId, this.userId, this.playlistId);
                    database.getWatchHistoryDao().removeFromHistory("MOVIE", String.valueOf(film.streamId), this.userId, this.playlistId);
                    removed = true;
                } else if (!(this.payload instanceof SerieEntity)) {
                    // A payload that is neither a film nor a series changes nothing and reports
                    // false.
                    removed = false;
                } else {
                    // For a series, each episode's progress and its EPISODE history entry are
                    // removed first, keyed by episode id. Then the series progress and its SERIE
                    // history entry go, keyed by the series id as a string.
                    SerieEntity serie = (SerieEntity) this.payload;
                    String.valueOf(serie.seriesId);
                    for (EpisodeEntity episode : (ArrayList<EpisodeEntity>) database.getEpisodeDao()
                            .getEpisodesForSerie(this.userId, this.playlistId, String.valueOf(serie.seriesId))) {
                        database.getEpisodeProgressDao().deleteProgress(this.userId, this.playlistId, episode.getId());
                        database.getWatchHistoryDao().removeFromHistory("EPISODE", episode.getId(), this.userId, this.playlistId);
                    }
                    database.getSerieProgressDao().deleteSerieProgress(serie.seriesId, this.userId, this.playlistId);
                    database.getWatchHistoryDao().removeFromHistory("SERIE", String.valueOf(serie.seriesId), this.userId, this.playlistId);
                    removed = true;
                }
                // The removed flag and the payload go to UiStepRunnable on the UI thread before
                // the executor is shut down.
                this.activity.runOnUiThread(
                        new androidx.fragment.app.UiStepRunnable(this.activity, removed, this.payload, this.payload));
                ((ExecutorService) this.executor).shutdown();
                return;
            }
            default: {
                String typeFilter = (String) this.payload;
                // Maps the filter to a stored group type, ignoring case: series gives SERIE, live
                // gives LIVE, and anything else, such as films, gives VOD.
                String groupType = "series".equalsIgnoreCase(typeFilter) ? "SERIE"
                        : "live".equalsIgnoreCase(typeFilter) ? "LIVE" : "VOD";
                GroupDao groupDao = this.activity.groupDao;
                String groupName = (String) this.executor;
                // The lookups run from most specific to least: name with type, then custom name,
                // then plain name. The last two ignore type, so the type is checked again below.
                // FilmsActivity.loadInitialContent hands the playlist id in userId and the user id in playlistId.
                GroupEntity group = groupDao.findByCategoryTitle(this.userId, groupName, groupType);
                if (group == null) {
                    group = this.activity.groupDao.findByName(this.userId, groupName);
                }
                if (group == null) {
                    group = this.activity.groupDao.findByOriginalName(this.userId, groupName);
                }
                boolean usable;
                if (group != null) {
                    String type = group.getType();
                    // A found group counts only if its type fits the filter: films with VOD,
                    // series with SERIE, or a direct case-insensitive match such as live with
                    // LIVE.
                    if ("films".equalsIgnoreCase(typeFilter) && "VOD".equalsIgnoreCase(type)
                            || "series".equalsIgnoreCase(typeFilter) && "SERIE".equalsIgnoreCase(type)
                            || typeFilter.equalsIgnoreCase(type)) {
                        // An entry in the visibility map for this group id decides visibility;
                        // with no entry, the group's own visible flag decides.
                        Boolean visible = (Boolean) this.activity.groupVisibilityDao.getVisibilityMap(this.playlistId)
                                .get(group.getId());
                        usable = visible != null ? visible.booleanValue() : group.isVisible();
                    } else {
                        usable = false;
                    }
                } else {
                    usable = false;
                }
                // A usable group is opened on the UI thread by GroupSelectionTask with flag 1.
                // Otherwise the type filter goes to StringUpdateTask with flag 3.
                if (usable) {
                    // The log shows the custom name when one is set, else the original name.
                    Log.d("FilmsActivity",
                            "loadInitialContent: chargement groupe explicite '"
                                    + (group.getCustomName() != null ? group.getCustomName() : group.getOriginalName())
                                    + "' type=" + group.getType());
                    String groupTypeFilter = FilmsActivity.typeFilterForGroupType(group.getType());
                    this.activity.runOnUiThread(new GroupSelectionTask(this.activity, group, 1));
                } else {
                    Log.d("FilmsActivity",
                            "loadInitialContent: groupe invalide/invisible ou type non concordant, recherche premier groupe visible pour type="
                                    .concat(typeFilter));
                    this.activity.runOnUiThread(new StringUpdateTask(this.activity, typeFilter, 3));
                }
                return;
            }
        }
    }
}
