/*
 * Runnable performing one of four updates on a VideoPlayerActivity, chosen by mode: showing the
 * episode label with the current date, refreshing episode navigation and starting the autoplay
 * monitor, refreshing navigation alone, or marking the episode watched.
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.Locale;

public final class VideoPlayerTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;

    public VideoPlayerTask(VideoPlayerActivity videoPlayerActivity, int i) {
        this.mode = i;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void run() {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.mode) {
            case 0:
                videoPlayerActivity.episode.getTitle();
                // Each %02d pads a number to at least two digits, so 7 prints as 07 and 12 as 12;
                // the episode title follows the colon.
                videoPlayerActivity.filmNameView.setText(String.format(Locale.getDefault(), "S%02dE%02d: %s",
                        videoPlayerActivity.episode.episodeNumber, videoPlayerActivity.episode.seasonNumber,
                        videoPlayerActivity.episode.getTitle()));
                videoPlayerActivity.filmNameView.setVisibility(0);
                videoPlayerActivity.dateTimeView.setText(videoPlayerActivity.currentDateString());
                videoPlayerActivity.dateTimeView.setVisibility(0);
                return;
            case 1:
                videoPlayerActivity.updateEpisodeNavigation();
                videoPlayerActivity.startAutoplayMonitor();
                // The autoplay flag and start time are cleared only after navigation is refreshed
                // and the monitor started.
                videoPlayerActivity.autoplayInProgress = false;
                videoPlayerActivity.autoplayStartTime = 0L;
                return;
            case 2:
                videoPlayerActivity.updateEpisodeNavigation();
                return;
            default:
                // Any mode above 2 lands here.
                videoPlayerActivity.markEpisodeWatched();
                return;
        }
    }
}
