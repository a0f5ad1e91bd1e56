/*
 * Prepares VideoPlayerActivity for a new episode and starts it. It updates the clock and title
 * overlays and the episode navigation, resets the per-episode flags, and starts playback of url.
 * It then either seeks to a saved position or runs the from-the-start follow-up, and finishes with
 * bindFilmDetails.
 */
package app.epg;

import android.os.Handler;
import android.util.Log;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.Locale;

public final class VideoStartRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final EpisodeEntity episode;
    public final long startPosition;
    public final String url;
    public final boolean resume;

    public VideoStartRunnable(com.albevo.wave_iptv.VideoPlayerActivity videoPlayerActivity, EpisodeEntity episodeEntity, long j, boolean z, String str) {
        this.activity = videoPlayerActivity;
        this.episode = episodeEntity;
        this.startPosition = j;
        this.resume = z;
        this.url = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        videoPlayerActivity.dateTimeView.setText(videoPlayerActivity.currentDateString());
        videoPlayerActivity.dateTimeView.setVisibility(0);
        EpisodeEntity episodeEntity = this.episode;
        // Each number is zero-padded to two digits, so 3 is shown as 03, followed by the text from
        // getThumbnail.
        String string = String.format(Locale.getDefault(), "S%02dE%02d: %s", episodeEntity.episodeNumber, episodeEntity.seasonNumber, episodeEntity.getThumbnail());
        videoPlayerActivity.filmNameView.setText(string);
        videoPlayerActivity.filmNameView.setVisibility(0);
        videoPlayerActivity.updateEpisodeNavigation();
        StringBuilder sb = new StringBuilder("loadEpisodeAndPlay - StartPos Intent: ");
        sb.append(this.startPosition);
        sb.append(", Resume Intent: ");
        androidx.recyclerview.widget.j.v(sb, this.resume, "VideoPlayerActivity");
        // The five flags are cleared so that handling guarded by them can run again for this
        // episode.
        videoPlayerActivity.completionHandled = false;
        videoPlayerActivity.nextEpisodePrompted = false;
        videoPlayerActivity.progressSaved = false;
        videoPlayerActivity.errorReported = false;
        videoPlayerActivity.autoplayTriggered = false;
        Handler handler = videoPlayerActivity.handler;
        // Resuming needs both the flag and a positive position; resume true with position 0 starts
        // from the beginning.
        if (this.resume && this.startPosition > 0) {
            videoPlayerActivity.startPlayback(this.url);
            // The seek is posted to run 500 ms after playback is started, rather than at once.
            handler.postDelayed(new SeekTask(videoPlayerActivity, this.startPosition, 0), 500L);
        } else {
            Log.d("VideoPlayerActivity", "D\u00e9marrage de la lecture depuis le d\u00e9but (ou pas de reprise demand\u00e9e via Intent)");
            videoPlayerActivity.startPlayback(this.url);
            handler.post(new VideoPlayerTask2(videoPlayerActivity, 9));
        }
        videoPlayerActivity.bindFilmDetails();
    }
}
