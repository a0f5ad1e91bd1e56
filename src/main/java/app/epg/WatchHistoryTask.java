/*
 * Runnable whose modes share one VideoPlayerActivity and, in mode 0, its hasPassedOneMinuteMark
 * flag. That flag is both the stop condition of a self-rescheduling poll and the guard against
 * saving twice: it is set before a WatchHistoryEntity is built and handed to the activity's
 * executor, and put back to false when content details are missing or preparation throws, so a
 * later poll retries. The clock mode reposts itself on the activity handler after each update.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.Date;

/**
 * Runnable for VideoPlayerActivity. Mode 0 polls until watch history can be saved once playback
 * passes one minute, mode 1 hides the controls, and other modes refresh the clock every minute.
 */
public final class WatchHistoryTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;

    public WatchHistoryTask(VideoPlayerActivity videoPlayerActivity, int i) {
        this.mode = i;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void run() {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.mode) {
            case 0:
                VideoPlayerActivity videoPlayerActivity2 = videoPlayerActivity;
                // Nothing is attempted while the player is missing, paused or the mark already
                // passed; the poll below still reschedules while the flag is false.
                if (videoPlayerActivity2.player != null && videoPlayerActivity2.player.isPlaying() && !videoPlayerActivity2.hasPassedOneMinuteMark) {
                    long currentPosition = videoPlayerActivity2.player.getCurrentPosition();
                    // 60000 ms is one minute of playback position, not of wall time, so seeking
                    // past it also triggers the save.
                    if (currentPosition >= 60000) {
                        Log.d("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Seuil de 1 minute atteint (pos=" + currentPosition + "). Tentative de sauvegarde.");
                        // The re-check adds a database requirement; with no database the flag
                        // stays false and the next poll tries again.
                        if (!videoPlayerActivity2.hasPassedOneMinuteMark && videoPlayerActivity2.player != null && videoPlayerActivity2.database != null) {
                            // Set before saving so this run ends the loop even though the write
                            // happens later on the executor.
                            videoPlayerActivity2.hasPassedOneMinuteMark = true;
                            Log.d("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Flag hasPassedOneMinuteMark mis à true.");
                            try {
                                long currentPosition2 = videoPlayerActivity2.player.getCurrentPosition();
                                long duration = videoPlayerActivity2.player.getDuration();
                                // Series count as finished at 95% of a known duration, e.g.
                                // 2,280,000 ms of 2,400,000 ms is exactly 0.95 and counts; a
                                // duration of 0 or less never counts. Films use isWatchedEnough
                                // instead.
                                boolean isWatchedEnough = videoPlayerActivity2.isSeries ? duration > 0 && ((float) currentPosition2) / ((float) duration) >= 0.95f : videoPlayerActivity2.isWatchedEnough(currentPosition2, duration);
                                long j = videoPlayerActivity2.userId;
                                long j2 = videoPlayerActivity2.playlistId;
                                // -1 marks an unset user or playlist; the save is dropped but the
                                // flag stays true, so this content gets no retry.
                                if (j == -1 || j2 == -1) {
                                    Log.e("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] UserID ou PlaylistID invalide! Abandon sauvegarde.");
                                } else {
                                    String str3 = null;
                                    String str4 = null;
                                    // Series entries use the episode name as content id and films
                                    // the stream id as a string; if the matching object is null,
                                    // nothing is stored.
                                    if (videoPlayerActivity2.isSeries && videoPlayerActivity2.episode != null) {
                                        str3 = "SERIE";
                                        str4 = videoPlayerActivity2.episode.getName();
                                    } else if (!videoPlayerActivity2.isSeries && videoPlayerActivity2.film != null) {
                                        str3 = "MOVIE";
                                        str4 = String.valueOf(videoPlayerActivity2.film.streamId);
                                    }
                                    if (str3 == null || str4 == null) {
                                        Log.w("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Informations manquantes (contentType/contentId), sauvegarde annulée.");
                                        // Reset so the next poll, five seconds later, tries again.
                                        videoPlayerActivity2.hasPassedOneMinuteMark = false;
                                    } else {
                                        WatchHistoryEntity watchHistoryEntity2 = new WatchHistoryEntity();
                                        watchHistoryEntity2.setUserId(j);
                                        watchHistoryEntity2.setPlaylistId(j2);
                                        watchHistoryEntity2.setContentType(str3);
                                        watchHistoryEntity2.setContentId(str4);
                                        watchHistoryEntity2.setWatchedAt(new Date());
                                        // The stored position is the one read inside the try,
                                        // which can be slightly later than the one that passed the
                                        // threshold.
                                        watchHistoryEntity2.setDurationWatched(currentPosition2);
                                        watchHistoryEntity2.setTotalDuration(duration);
                                        watchHistoryEntity2.setFinished(isWatchedEnough);
                                        // The write itself is left to WatchHistorySaveTask on the
                                        // executor rather than done in this handler callback.
                                        videoPlayerActivity2.executor.execute(new WatchHistorySaveTask(videoPlayerActivity2, watchHistoryEntity2, str3, str4, 0));
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Erreur générale lors de la préparation de la sauvegarde", e);
                                // An exception during preparation also re-enables the retry.
                                videoPlayerActivity2.hasPassedOneMinuteMark = false;
                            }
                        }
                    }
                }
                if (!videoPlayerActivity2.hasPassedOneMinuteMark) {
                    // Reposts this same Runnable every 5000 ms until the flag becomes true.
                    videoPlayerActivity2.handler.postDelayed(this, 5000);
                    return;
                } else {
                    Log.d("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Flag true, arrêt de la boucle pour ce contenu.");
                    return;
                }
            case 1:
                videoPlayerActivity.hideControls();
                return;
            default:
                videoPlayerActivity.dateTimeView.setText(videoPlayerActivity.currentDateString());
                // The text is refreshed at once when run; each run then queues the next one on the
                // same handler.
                videoPlayerActivity.handler.postDelayed(this, 60000);
                return;
        }
    }
}
