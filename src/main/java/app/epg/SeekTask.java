/*
 * Seeks VideoPlayerActivity's player to a stored position, with mode deciding the guard and what
 * follows the seek.
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SeekTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;
    public final long position;

    @Override
    public final void run() {
        int mode = this.mode;
        long position = this.position;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (mode) {
            default: {
                // Modes other than 0 seek only while the player exists and is playing; otherwise
                // the request is dropped.
                if (videoPlayerActivity.player == null || !videoPlayerActivity.player.isPlaying()) return;
                videoPlayerActivity.player.seekTo(position);
                return;
            }
            case 0: {
                // Mode 0 acts only when the player is in STATE_READY (3): it seeks, sets
                // play-when-ready and starts the autoplay monitor; in any other state it does
                // nothing.
                if (videoPlayerActivity.player == null || videoPlayerActivity.player.getPlaybackState() != 3) return;
                videoPlayerActivity.player.seekTo(position);
                videoPlayerActivity.player.setPlayWhenReady(true);
                videoPlayerActivity.startAutoplayMonitor();
            }
        }
    }

    public SeekTask(VideoPlayerActivity videoPlayerActivity, long position, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity;
        this.position = position;
    }
}
