/*
 * A Runnable for VideoPlayerActivity whose mode chooses one job, using the string passed in. It
 * can mark an episode as watched, restart a player still idle, load related films, switch to a
 * fallback player or codec, or reset an episode's saved progress. Database jobs catch their own
 * exceptions, so a failure never escapes run(). Results that touch the UI go back through
 * runOnUiThread or the activity's handler.
 */
package app.epg;

import android.util.Log;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Tâches de VideoPlayerActivity, choisies par mode.
 */
public final class VideoPlayerTask3 implements Runnable {
    public VideoPlayerTask3(VideoPlayerActivity activity, String category, int mode) {
        this.mode = mode;
        this.activity = activity;
        // The string serves as an episode key, a stream URL or a film category, depending on the
        // mode.
        this.url = category;
    }

    @Override
    public final void run() {
        String category = url;
        VideoPlayerActivity playerActivity = activity;
        switch (mode) {
            case 0 -> {
                try {
                    // Any exception from the database is swallowed, so marking fails silently.
                    AppDatabase.getInstance(playerActivity.getApplicationContext()).getEpisodeDao().markAsWatched(category);
                } catch (Exception e) {
                }
            }
            case 1 -> {
                Player current = playerActivity.player;
                // This acts only if the player is still idle when the task runs. A player that is
                // already buffering or playing is left alone.
                if (current != null && current.getPlaybackState() == Player.STATE_IDLE) {
                    Log.d("VideoPlayerActivity", "Player toujours en état IDLE après délai - tentative de relance");
                    ExoPlayer stalled = playerActivity.player;
                    if (stalled != null) {
                        stalled.release();
                    }
                    // The rebuilt track parameters let tracks exceed renderer capabilities, turn
                    // tunnelling off, stop forcing the top bitrate and limit audio channels to the
                    // device.
                    DefaultTrackSelector.Parameters.Builder b = playerActivity.trackSelector.buildUponParameters()
                            .setExceedRendererCapabilitiesIfNecessary(true)
                            .setTunnelingEnabled(false)
                            .setForceHighestSupportedBitrate(false)
                            .setConstrainAudioChannelCountToDeviceCapabilities(true);

                    // Subtitle preferences are added to the same builder before build(), so
                    // setParameters keeps them.
                    playerActivity.applySubtitlePreferences(b);

                    playerActivity.trackSelector.setParameters(b.build());

                    playerActivity.startPlayback(category);
                }
            }
            case 2 -> {
                try {
                    AppDatabase db = AppDatabase.getInstance(playerActivity.getApplicationContext());
                    ArrayList list = db.getFilmDao().getFilmsBySource(category);
                    Log.d("VideoPlayerActivity", "[RelatedContent] " + list.size() + " films trouvés pour la catégorie " + category + " avant tri.");
                    // Films of the category are sorted with MultiComparator kind 20, then handed
                    // to the UI thread as TaskRunnable2 kind 25. Any failure posts
                    // VideoPlayerTask2 kind 16 instead.
                    Collections.sort(list, new androidx.media3.datasource.cache.MultiComparator(20));
                    Log.d("VideoPlayerActivity", "[RelatedContent] Films triés par nom.");
                    playerActivity.runOnUiThread(new TaskRunnable2(playerActivity, list, 25));
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "[RelatedContent] Erreur lors du chargement des films connexes", e);
                    playerActivity.runOnUiThread(new VideoPlayerTask2(playerActivity, 16));
                }
            }
            case 3 -> {
                Toast.makeText(playerActivity, playerActivity.getString(R.string.toast_video_codec_fallback), Toast.LENGTH_LONG).show();
                // A long toast is shown before the fallback player is started with the URL.
                playerActivity.initFallbackPlayer(category);
            }
            case 4 -> {
                androidx.recyclerview.widget.j.s(playerActivity, R.string.toast_video_codec_fallback, playerActivity, 1);
                try {
                    ExoPlayer current = playerActivity.player;
                    if (current != null) {
                        // The old player is released and the field cleared before startPlayback.
                        // Errors from release are ignored so that the fallback still starts.
                        current.release();
                        playerActivity.player = null;
                    }
                } catch (Exception ignore) {
                }
                // The intent's "videoUrl" extra is overwritten, so later reads of the intent get
                // this URL.
                playerActivity.getIntent().putExtra("videoUrl", category);
                playerActivity.startPlayback(category);
                // Both flags are set only after startPlayback has been called.
                playerActivity.exiting = true;
                playerActivity.fallbackInProgress = true;
            }
            default -> {
                category = this.url;
                try {
                    AppDatabase db = AppDatabase.getInstance(playerActivity.getApplicationContext());
                    EpisodeProgressEntity progress = db.getEpisodeProgressDao().getProgress(playerActivity.userId, playerActivity.playlistId, category);
                    // Only progress that was started or marked watched is reset. A row with
                    // progress 0 that is not watched is left untouched and nothing is posted.
                    if (progress != null && (progress.getProgress() > 0L || progress.isWatched())) {
                        progress.setProgress(0L);
                        progress.setWatched(false);
                        progress.setLastWatchedDate(new Date());
                        db.getEpisodeProgressDao().saveProgress(progress);
                        // The reset row and the key are posted to the activity's handler as
                        // ActivityLaunchTask kind 14.
                        playerActivity.handler.post(new ActivityLaunchTask(14, playerActivity, progress, category));
                    }
                } catch (Exception e) {
                    // Errors are only logged, and the saved progress is left as it was.
                    Log.e("VideoPlayerActivity", "Erreur lors de la remise à zéro de la progression", e);
                }
            }
        }
    }
    public final VideoPlayerActivity activity;
    public final int mode; // 0=suppression en base, 1=relance si IDLE, 2=contenu connexe, 3=lecteur de repli, 4=repli codec, autre=remise à zéro de la progression
    public final String url;
}
