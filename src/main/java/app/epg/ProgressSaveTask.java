/*
 * Runnable that writes one episode's playback progress to AppDatabase and, when the episode is
 * marked watched, records it as the series' last watched season and episode. The constructor
 * captures all values, while the activity's userId and playlistId are read only when run executes.
 * Mode 0 ends by sending a local "episode_progress_updated" broadcast itself and drops every
 * exception silently. Any other mode logs each step, checks more before touching the series row,
 * and hands the result to a PlaybackProgressTask posted on activity.handler.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

// Sauvegarde la progression d'un épisode (mode 0 : playNewEpisode, sinon savePlaybackProgressWithBroadcast)
public final class  ProgressSaveTask implements Runnable {
    public final int mode;
    public final String episodeId;
    public final long progress;
    public final long duration;
    public final boolean watched;
    /**
     * serieId is parsed to an int in run; only a positive value updates the series row.
     */
    public final String serieId;
    /**
     * season and episode are written to the series row; -1 marks them unknown, and only the
     * non-zero mode checks for it.
     */
    public final int season;
    public final int episode;
    public final VideoPlayerActivity activity;

    public ProgressSaveTask(VideoPlayerActivity activity, String episodeId, long progress, long duration, boolean watched, String serieId, int season, int episode, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.episodeId = episodeId;
        this.progress = progress;
        this.duration = duration;
        this.watched = watched;
        this.serieId = serieId;
        this.season = season;
        this.episode = episode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                String episodeId = this.episodeId;
                long progress = this.progress;
                long duration = this.duration;
                boolean watched = this.watched;

                try {
                    AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                    // userId and playlistId are taken from the activity at run time, so the row is
                    // keyed to whatever user and playlist are active when the task executes.
                    EpisodeProgressEntity progressEntity = new EpisodeProgressEntity(activity.userId, activity.playlistId, episodeId, progress, duration, watched);
                    db.getEpisodeProgressDao().saveProgress(progressEntity);
                    if (watched) {
                        try {
                            // Integer.parseInt throws NumberFormatException for null or
                            // non-numeric text. It is caught here, so the episode row stays saved
                            // and the broadcast is still sent. Example: "42" updates series 42,
                            // "0" is skipped, "abc" is only logged.
                            int serieIdInt = Integer.parseInt(serieId);
                            if (serieIdInt > 0) {
                                SerieProgressEntity serieProgress = db.getSerieProgressDao().getSerieProgress(serieIdInt, activity.userId, activity.playlistId);
                                // With no row yet for this series, user and playlist, one is
                                // created. Otherwise the existing row's season, episode, watched
                                // flag and date are overwritten, even if the new episode is
                                // earlier than the stored one.
                                if (serieProgress == null) {
                                    serieProgress = new SerieProgressEntity(activity.userId, activity.playlistId, serieIdInt, season, episode, watched);
                                } else {
                                    serieProgress.setLastSeasonWatched(season);
                                    serieProgress.setLastEpisodeWatched(episode);
                                    serieProgress.setWatched(watched);
                                    serieProgress.setLastWatchedDate(new java.util.Date());
                                }
                                db.getSerieProgressDao().saveProgress(serieProgress);
                                Log.d("VideoPlayerActivity", "(playNewEpisode) SerieProgress mis à jour pour " + serieIdInt);
                            }
                        } catch (NumberFormatException e) {
                            Log.e("VideoPlayerActivity", "(playNewEpisode) Err parse SerieID pour SerieProgress: " + serieId);
                        }
                    }
                    // Listeners receive the same four values that were saved. The broadcast is
                    // sent only when the saves above did not throw.
                    Intent intent = new Intent("episode_progress_updated");
                    intent.putExtra("episodeId", episodeId);
                    intent.putExtra("progress", progress);
                    intent.putExtra("duration", duration);
                    intent.putExtra("isWatched", watched);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } catch (Exception e) {
                    // erreurs ignorées
                }
                break;
            }

            default: {
                String logPrefix = " (Executor Ep.) - ";
                androidx.recyclerview.widget.j.u(new StringBuilder("savePlaybackProgressWithBroadcast" + logPrefix + "Début sauvegarde pour EpID: ").append(episodeId).append(" User: ").append(activity.userId).append(" Playlist: "), activity.playlistId, "VideoPlayerActivity");
                try {
                    AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                    EpisodeProgressEntity progressEntity = new EpisodeProgressEntity(activity.userId, activity.playlistId, episodeId, progress, duration, watched);
                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Préparation upsert EpisodeProgress: EpID=" + progressEntity.getEpisodeId() + " Prog=" + progressEntity.getProgress() + " Dur=" + progressEntity.getDuration() + " Vu=" + progressEntity.isWatched());
                    db.getEpisodeProgressDao().saveProgress(progressEntity);
                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Upsert EpisodeProgress réussi pour EpID: " + episodeId);
                    // Stricter than mode 0: the series row is touched only with a non-null serieId
                    // and both season and episode set. Example: watched with season -1 saves the
                    // episode row alone.
                    if (watched && serieId != null && season != -1 && episode != -1) {
                        Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Épisode marqué comme vu, mise à jour SerieProgress pour SerieID: " + serieId);
                        try {
                            int serieIdInt = Integer.parseInt(serieId);
                            if (serieIdInt > 0) {
                                SerieProgressEntity serieProgress = db.getSerieProgressDao().getSerieProgress(serieIdInt, activity.userId, activity.playlistId);
                                if (serieProgress == null) {
                                    // This branch is reached only when watched is true, so passing
                                    // true here matches passing watched.
                                    serieProgress = new SerieProgressEntity(activity.userId, activity.playlistId, serieIdInt, season, episode, true);
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Création nouvelle SerieProgress.");
                                } else {
                                    // Old and new values are logged around the update so the
                                    // change can be compared in the log.
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Mise à jour SerieProgress existante. Ancien: S" + serieProgress.getLastSeasonWatched() + "E" + serieProgress.getLastEpisodeWatched() + " Vu:" + serieProgress.isWatched());
                                    serieProgress.setLastSeasonWatched(season);
                                    serieProgress.setLastEpisodeWatched(episode);
                                    serieProgress.setWatched(true);
                                    serieProgress.setLastWatchedDate(new Date());
                                    Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Nouveau: S" + serieProgress.getLastSeasonWatched() + "E" + serieProgress.getLastEpisodeWatched() + " Vu:" + serieProgress.isWatched());
                                }
                                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Préparation upsert SerieProgress pour SerieID: " + serieIdInt);
                                db.getSerieProgressDao().saveProgress(serieProgress);
                                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Upsert SerieProgress réussi pour SerieID: " + serieIdInt);
                            }
                        } catch (NumberFormatException e) {
                            Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Impossible de parser serieId pour mettre à jour SerieProgress: " + serieId);
                        }
                    }
                    // The follow-up is posted to activity.handler instead of broadcasting here. It
                    // is skipped when any database step throws, because the catch below jumps past
                    // it.
                    activity.handler.post(new PlaybackProgressTask(activity, episodeId, progress, duration, watched));
                } catch (Exception e) {
                    // Database errors are logged with their stack trace rather than dropped as in
                    // mode 0. The closing log line runs either way.
                    Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Erreur sauvegarde BDD", e);
                }
                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast" + logPrefix + "Fin sauvegarde pour EpID: " + episodeId);
                break;
            }
        }
    }
}
