/*
 * Reinitialises the video player activity with a new URL; mode 0 is the SSL fallback path. Both
 * modes release the current player, store the URL in the activity's intent under videoUrl and call
 * initializePlayer with it.
 */
package app.epg;

import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SslFallbackTask implements Runnable {
    public final int mode;
    public final PlayerEventListener4 host;
    public final String url;

    public SslFallbackTask(PlayerEventListener4 playerEventListener4, String str, int i) {
        this.mode = i;
        this.host = playerEventListener4;
        this.url = str;
    }

    @Override
    public final void run() {
        String url = this.url;
        VideoPlayerActivity activity = this.host.activity;
        switch (this.mode) {
            case 0:
                // The field is cleared after release, so the activity holds no released player
                // when initializePlayer starts.
                if (activity.player != null) {
                    Log.d("VideoPlayerActivity", "[SSL-FALLBACK] Lib\u00e9ration du player actuel");
                    activity.player.release();
                    activity.player = null;
                }
                // Storing the URL in the intent makes later reads of the videoUrl extra return the
                // new address.
                activity.getIntent().putExtra("videoUrl", url);
                Log.i("VideoPlayerActivity", "[SSL-FALLBACK] R\u00e9initialisation avec URL HTTP");
                activity.initializePlayer(url);
                return;
            default:
                // Errors from release() are swallowed here, and the player field is left as it is
                // before initializePlayer runs.
                try {
                    ExoPlayer player = activity.player;
                    if (player != null) {
                        player.release();
                    }
                } catch (Exception e) {
                    // Release failures do not prevent reinitialisation.
                }
                activity.getIntent().putExtra("videoUrl", url);
                activity.initializePlayer(url);
                return;
        }
    }
}
