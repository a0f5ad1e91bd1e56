/*
 * Reacts to Media3 player events for the phone/tablet VideoPlayerActivity. State changes hide or
 * show loading UI, report when content is ready, and, when a film ends, store its progress and may
 * mark it watched through the database and a local broadcast. Errors pass through an ordered
 * chain: ignore them if the activity is closing, re-authenticate on HTTP 458, retry once without
 * subtitle tracks on a parse failure, downgrade HTTPS to HTTP on certificate failures, try an HLS
 * fallback URL once, and otherwise log a health snapshot and hand off to a recovery task. The
 * activity flags textRetryDone and hlsFallbackTried are set here and never cleared in this file,
 * and they limit those two retries.
 */
package app.epg;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.HttpDataSource;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ListIterator;

import javax.net.ssl.SSLHandshakeException;

public final class PlayerEventListener4 implements Player.Listener {

    public final VideoPlayerActivity activity;

    public PlayerEventListener4(VideoPlayerActivity activity, String str) {
        this.activity = activity;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int i) {
        VideoPlayerActivity activity = this.activity;
        // Media3 STATE_READY.
        if (i == 3) {
            View view = activity.loadingView;
            if (view != null) view.setVisibility(8);
            // -1 is the default returned when the intent carries no filmId extra, so a film is
            // loaded only if the extra is present.
            int filmId = activity.getIntent().getIntExtra("filmId", -1);
            if (filmId != -1) activity.loadFilm(filmId);
            // A positive film id takes priority over the episode id. For example, filmId 42 gives
            // the key "42", filmId 0 falls back to currentEpisodeId, and if that is also null no
            // ready notification is sent.
            String contentKey = activity.filmId > 0 ? String.valueOf(activity.filmId) : activity.currentEpisodeId;
            if (contentKey != null) {
                activity.onContentReady(contentKey);
                VideoPlayerActivity.notifyContentReady(activity, contentKey);
            }
        } else if (i == 2) {
            String[] strings = VideoPlayerActivity.FORCED_KEYWORDS;
            activity.showBufferingIndicator();
        } else if (i == 4) {
            if (!activity.isSeries) {
                if (activity.player != null && !activity.exiting) {
                    long currentPosition = activity.player.getCurrentPosition();
                    long duration = activity.player.getDuration();
                    // Progress is saved only when the duration is unknown (zero or negative, such
                    // as an unset time) or more than 5 s remain. For example, duration 600000 and
                    // position 500000 leave 100000 and the progress is saved; position 597000
                    // leaves 3000 and the whole save is skipped.
                    if (duration <= 0 || duration - currentPosition > 5000) {
                        boolean watched = activity.shouldMarkWatched(currentPosition, duration);
                        if (activity.film != null) {
                            AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                            database.getFilmDao().updateProgress(activity.film.streamId, currentPosition);
                            database.getFilmDao().updateDuration(activity.film.streamId, duration);
                            // A film flagged as favorite is never marked watched here, even when
                            // shouldMarkWatched returns true.
                            if (watched && !activity.film.favorite) {
                                database.getFilmDao().markWatched(activity.film.streamId);
                                // LocalBroadcastManager delivers this only inside the app's own
                                // process.
                                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
                                intent.putExtra("contentType", "film");
                                intent.putExtra("filmId", activity.film.streamId);
                                intent.putExtra("isWatched", true);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                Log.d("VideoPlayerActivity", "Film " + activity.film.streamId + " marqué comme vu");
                            }
                        }
                    }
                }
            } else {
                activity.onPlaybackEnded();
            }
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackException) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Guard: ignorer erreurs si l'activité est terminée ou si arrêt volontaire
        if (videoPlayerActivity.exiting || videoPlayerActivity.isFinishing()) {
            Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Ignoré (arrêt volontaire ou activité en fermeture)");
            return;
        }

        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] ===== ERREUR PLAYER DÉTECTÉE =====");
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Type d'erreur: " + playbackException.getClass().getSimpleName());
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Code d'erreur: " + playbackException.errorCode);
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Message: " + playbackException.getMessage());
        // Only the first 50 characters of the URL are logged, and "..." is appended even when the
        // URL is shorter.
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] URL actuelle: " + (videoPlayerActivity.currentVideoUrl != null ? videoPlayerActivity.currentVideoUrl.substring(0, Math.min(50, videoPlayerActivity.currentVideoUrl.length())) + "..." : "UNKNOWN"));

        // Si le status HTTP sous-jacent est 458, c'est une session IPTV expirée => ré-authentifier
        if (playbackException.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
            Log.w("VideoPlayerActivity", "[PLAYER-ERROR] Erreur de statut HTTP détectée");
            Throwable cause = playbackException.getCause();
            // The HTTP status can be read only when the cause is this exception type; any other
            // bad status, or any status other than 458, falls through to the later handlers.
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                HttpDataSource.InvalidResponseCodeException http = (HttpDataSource.InvalidResponseCodeException) cause;
                Log.w("VideoPlayerActivity", "[PLAYER-ERROR] Code de réponse HTTP: " + http.responseCode);
                if (http.responseCode == 458) {
                    Log.w("VideoPlayerActivity", "[PLAYER-ERROR] Session expirée (code 458), tentative de réauthentification...");

                    // Re-authentication runs on a new background thread, and the return skips
                    // every other fallback for this error.
                    new Thread(new VideoPlayerTask2(videoPlayerActivity, 13)).start();
                    return;
                }
            }
        }

        String message = playbackException.getMessage();
        // The type checks for SSL and parser failures below use this cause, together with the
        // top-level message text.
        Throwable derniereCause = VideoPlayerActivity.rootCause(playbackException);
        Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Analyse SSL - Error message: " + message);
        Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Analyse SSL - Root cause type: " + derniereCause.getClass().getSimpleName());

        // On tente une seule fois de relancer avec la sélection TEXT désactivée.
        if (!videoPlayerActivity.textRetryDone
                && message != null
                && message.contains("ParserException")) {
            videoPlayerActivity.textRetryDone = true;
            Log.w("VideoPlayerActivity", "[PLAYER-ERROR] ParserException détectée - Retry sans sous-titres");
            try {
                // Both steps are needed: clearing the overrides removes any forced subtitle
                // choice, and disabling the type keeps text from being selected at all. prepare()
                // then reloads the current media with those parameters.
                videoPlayerActivity.player.setTrackSelectionParameters(
                        videoPlayerActivity.player.getTrackSelectionParameters()
                                .buildUpon()
                                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                .build());
                videoPlayerActivity.player.prepare();
                return;
            } catch (Exception ex) {
                Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Échec retry sans TEXT: " + ex.getMessage());
            }
        }

        // A certificate failure is recognised either by the root cause's type or by either of two
        // phrases in the message, since the handshake error may arrive wrapped.
        boolean isSSLError = (derniereCause instanceof SSLHandshakeException ||
                (message != null && message.contains("SSLHandshakeException")) ||
                (message != null && message.contains("Trust anchor for certification path not found")));
        Log.d("VideoPlayerActivity", "[PLAYER-ERROR] isSSLError: " + isSSLError);

        if (isSSLError) {
            // The fallback starts from the URL the activity was launched with (its intent extra),
            // not from currentVideoUrl.
            String videoUrl = videoPlayerActivity.getIntent().getStringExtra("videoUrl");
            Log.i("VideoPlayerActivity", "[SSL-FALLBACK] Erreur SSL détectée, préparation fallback HTTP");
            Log.i("VideoPlayerActivity", "[SSL-FALLBACK] URL HTTPS courante: " + (videoUrl != null ? videoUrl.substring(0, Math.min(50, videoUrl.length())) + "..." : "NULL"));

            if (videoUrl != null && videoUrl.startsWith("https://")) {
                String finalVideoUrl = videoUrl.replace("https://", "http://");
                Log.w("VideoPlayerActivity", "[SSL-FALLBACK] Tentative fallback HTTP: " + finalVideoUrl.substring(0, Math.min(50, finalVideoUrl.length())) + "...");
                videoPlayerActivity.runOnUiThread(new SslFallbackTask(this, finalVideoUrl, 0));
                return;
            }
            Log.e("VideoPlayerActivity", "[SSL-FALLBACK] Impossible: URL n'est pas HTTPS ou est null");
        }

        // Pour ParserException, journaliser l'état des pistes actuelles pour diagnostiquer
        if (derniereCause instanceof ParserException || (message != null && message.contains("ParserException"))) {
            try {
                Log.e("VideoPlayerActivity", "[MKV-DIAG] ParserException rencontrée. Pistes actuelles:");
                for (ListIterator<Tracks.Group> groupIt = videoPlayerActivity.player.getCurrentTracks().getGroups().listIterator(0); groupIt.hasNext();) {
                    Tracks.Group group = groupIt.next();
                    Log.e("VideoPlayerActivity", "[MKV-DIAG] group type=" + group.getType() + ", length=" + group.length);
                    for (int i = 0; i < group.length; i++) {
                        Format format = group.getTrackFormat(i);
                        Log.e("VideoPlayerActivity", "[MKV-DIAG]  - i=" + i + ", lang=" + format.language + ", mime=" + format.sampleMimeType + ", label=" + format.label + ", sel=" + group.isTrackSelected(i) + ", sup=" + group.isTrackSupported(i));
                    }
                }
            } catch (Exception ignore) {
            }
        }

        // Tentatives de fallback HLS avec variantes AVC
        if (!videoPlayerActivity.hlsFallbackTried) {
            // The flag is set before the URL checks, so a missing videoUrl or a null result from
            // buildHlsFallbackUrl still uses up the single HLS attempt.
            videoPlayerActivity.hlsFallbackTried = true;
            String videoUrl = videoPlayerActivity.getIntent().getStringExtra("videoUrl");
            if (videoUrl != null) {
                String hlsUrl = VideoPlayerActivity.buildHlsFallbackUrl(videoUrl);
                if (hlsUrl != null) {
                    Log.w("VideoPlayerActivity", "[FALLBACK] Tentative HLS/AVC: " + hlsUrl);
                    videoPlayerActivity.runOnUiThread(new SslFallbackTask(this, hlsUrl, 1));
                    return;
                }
            }
        }

        // Reached only when no earlier handler returned.
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Erreur non gérée - fermeture de l'activité");
        Log.i("VideoPlayerActivity", "[HEALTH-CHECK] ===== DIAGNOSTIC LECTEUR =====");

        // With no player, the closing diagnostic line is not logged, but the recovery task below
        // is still posted.
        if (videoPlayerActivity.player == null) {
            Log.w("VideoPlayerActivity", "[HEALTH-CHECK] Player: NULL");
        } else {
            try {
                int playbackState = videoPlayerActivity.player.getPlaybackState();
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] État de lecture: " + switch (playbackState) {
                    case Player.STATE_IDLE -> "IDLE";
                    case Player.STATE_BUFFERING -> "BUFFERING";
                    case Player.STATE_READY -> "READY";
                    case Player.STATE_ENDED -> "ENDED";
                    default -> "UNKNOWN(" + playbackState + ")";
                });
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Play when ready: " + videoPlayerActivity.player.getPlayWhenReady());
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] En lecture: " + videoPlayerActivity.player.isPlaying());
                long pos = videoPlayerActivity.player.getCurrentPosition();
                long dur = videoPlayerActivity.player.getDuration();
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Position: " + pos + "ms");
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Durée: " + dur + "ms");
                // Progress uses float division. For example, pos 30000 and dur 120000 give 25.0%;
                // an unknown or zero duration skips the line.
                if (dur > 0) {
                    Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Progression: " + String.format("%.1f%%", (float) pos / dur * 100));
                }
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] URL stream: " + (videoPlayerActivity.currentVideoUrl != null ? videoPlayerActivity.currentVideoUrl.substring(0, Math.min(90, videoPlayerActivity.currentVideoUrl.length())) + "..." : "UNKNOWN"));
                ConnectivityManager cm = (ConnectivityManager) videoPlayerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, which is logged as
                // not connected.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Réseau connecté: " + (networkInfo != null && networkInfo.isConnectedOrConnecting()));
                if (networkInfo != null) {
                    Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Type réseau: " + networkInfo.getTypeName());
                }
            } catch (Exception e) {
                Log.e("VideoPlayerActivity", "[HEALTH-CHECK] Erreur lors du diagnostic: " + e.getMessage());
            }
            Log.i("VideoPlayerActivity", "[HEALTH-CHECK] ===== FIN DIAGNOSTIC =====");
        }

        videoPlayerActivity.runOnUiThread(new PlaybackRecoveryTask(this, 1));
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Log.d("VideoPlayerActivity", String.format("Taille vidéo : %dx%d", videoSize.width, videoSize.height));
        // A zero width or height is not applied as a size; instead a recovery task is posted on
        // the activity's handler to run 2 s later.
        if (videoSize.width != 0 && videoSize.height != 0) {
            VideoPlayerActivity.applyVideoSize(this.activity, videoSize);
        } else {
            this.activity.handler.postDelayed(new PlaybackRecoveryTask(this, 0), 2000L);
        }
    }
}
