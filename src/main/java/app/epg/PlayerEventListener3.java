/*
 * Reacts to ExoPlayer events for VideoPlayerActivity. Size changes update a resolution badge, or
 * retry after 2 seconds when a dimension is zero. Reaching READY hides the loading view, loads
 * film info when a filmId extra is present, may start the series autoplay monitor and restarts the
 * watch-history check loop; buffering shows loading, and the end of a film finishes the activity.
 * Errors are dropped while exiting, sent to reauthentication on HTTP 458, to a PCM fallback after
 * a passthrough-type audio failure, and otherwise to a UI-thread task.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerEventListener3 implements Player.Listener {
    public final VideoPlayerActivity activity;

    @Override
    public final void onVideoSizeChanged(VideoSize size) {
        Log.d("VideoPlayerActivity", String.format("Taille vidéo : %dx%d", size.width, size.height));
        int nWidth = size.width;
        int nHeight = size.height;
        // A zero width or height skips the badge update; the retry task is posted on the
        // activity's handler as VideoPlayerTask4 mode 2.
        if ((nWidth == 0) || (nHeight == 0)) {
            this.activity.handler.postDelayed(new VideoPlayerTask4(this, 2), 2000); // Réessaie après 2 secondes
            return;
        }
        VideoPlayerActivity.updateResolutionBadge(activity, size);
    }

    public PlayerEventListener3(VideoPlayerActivity fromActivity, String s) {
        this.activity = fromActivity;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY) { // STATE_READY = 3
            if (activity.loadingView != null) {
                activity.loadingView.setVisibility(View.GONE);
            }

            int filmId = activity.getIntent().getIntExtra("filmId", -1);
            // Si on a un ID de film, on charge les infos
            if (filmId != -1) {
                activity.loadMediaInfo(filmId);
            }

            activity.handler.postDelayed(new VideoPlayerTask4(this, 1), 300);
            // The monitor is not started again while an autoplay switch is already in progress.
            if (activity.isSeries && !activity.autoplayInProgress) {
                activity.startAutoplayMonitor();
            }
            // Any earlier check loop is removed from the handler before a new one is posted, so
            // repeated READY states leave a single WatchHistoryTask pending instead of stacking
            // them.
            if (activity.periodicCheckRunnable != null) {
                Log.d("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Arrêt boucle de vérification.");
                activity.handler.removeCallbacks(activity.periodicCheckRunnable);
                activity.periodicCheckRunnable = null;
            }
            Log.d("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Démarrage boucle de vérification.");
            VideoPlayerActivity videoPlayerActivity = activity;
            videoPlayerActivity.periodicCheckRunnable = new WatchHistoryTask(videoPlayerActivity, 0);
            activity.handler.postDelayed(activity.periodicCheckRunnable, 5000);
        } else if (playbackState == Player.STATE_BUFFERING) { // STATE_BUFFERING = 2
            activity.showLoading();
        } else if (playbackState == Player.STATE_ENDED) { // STATE_ENDED = 4
            // Pour une série, la fin est déléguée à autoplayListener
            // Sinon, pour les films, on sauvegarde et on retourne à l'activité précédente
            if (activity.isSeries) {
                Log.d("VideoPlayerActivity", "STATE_ENDED détecté pour un épisode - délégation à autoplayListener");
            } else {
                Log.d("VideoPlayerActivity", "STATE_ENDED détecté pour un film - sauvegarde et retour à l'activité précédente");
                activity.finishWithResult();
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        // Errors during a deliberate exit or while finishing are dropped, so no error UI or
        // recovery starts for a closing screen.
        if (activity.exiting || activity.isFinishing()) {
            Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Ignoré (arrêt volontaire ou activité en fermeture)");
            return;
        }

        // Gestion de l'expiration de session (code 458)
        if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
            Throwable cause = error.getCause();
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                HttpDataSource.InvalidResponseCodeException responseException = (HttpDataSource.InvalidResponseCodeException) cause;
                if (responseException.responseCode == 458) {
                    Log.d("VideoPlayerActivity", "Session expirée (code 458), tentative de réauthentification...");
                    // Reauthentication runs on a new thread rather than inside the player
                    // callback.
                    new Thread(new VideoPlayerTask2(activity, 13)).start();
                    return; // On ne montre pas encore l'erreur à l'utilisateur
                }
            }
        }

        // The passthrough check looks at the innermost cause from rootCause, while the 458 check
        // above looks only at the direct cause.
        Throwable cause = VideoPlayerActivity.rootCause(error);
        boolean passthroughCause = false;
        int errorCode = error.errorCode;
        // Audio or decoder initialisation failures, or one of the three listed error codes, mark
        // the error as a passthrough-type failure.
        if (errorCode == 5002
                || errorCode == 4001
                || errorCode == 4003
                || cause instanceof AudioSink.InitializationException
                || cause instanceof MediaCodecRenderer.DecoderInitializationException
                || cause instanceof MediaCodecUtil.DecoderQueryException) {
            passthroughCause = true;
        }
        // Setting passthroughBlocked before posting VideoPlayerTask2 mode 20 means a further error
        // of this kind, while the flag stays set, falls through to the generic handler below.
        if (!activity.passthroughBlocked && activity.passthroughActive && passthroughCause) {
            Log.w("VideoPlayerActivity", "[AUDIO] Passthrough failure detected, falling back to PCM pipeline");
            activity.passthroughBlocked = true;
            activity.passthroughActive = false;
            activity.runOnUiThread(new VideoPlayerTask2(activity, 20));
            return;
        }

        // Errors not handled above go to VideoPlayerTask4 mode 0 on the UI thread.
        activity.runOnUiThread((Runnable) new VideoPlayerTask4(this, 0));
    }
}
