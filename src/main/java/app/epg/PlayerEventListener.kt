/*
 * Reacts to ExoPlayer state and error callbacks for an EpgFragment, whose shared fields
 * (retryCount, isRetrying, isFallbackTried, currentUrl, player, pendingRetry) carry the retry
 * state between callbacks. Errors on timeshift URLs are first matched by HTTP status, which
 * httpStatusOf digs out of the cause chain; a 404 may switch to a path-style URL built by
 * buildTimeshiftPathFallback. Unhandled errors fall through to a generic retry that posts a
 * delayed re-prepare through the fragment's handler, up to the count limit. Reaching STATE_READY
 * clears the counters, so each new failure series starts from zero.
 */
package app.epg

import android.net.Uri
import android.util.Log
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import java.net.SocketException

/**
 * [Player.Listener] du fragment EPG : met à jour l'interface selon l'état de lecture,
 * tente un repli pour les URL timeshift en erreur et relance la lecture (5 tentatives au plus).
 *
 * @param fragment fragment propriétaire.
 * @param focusView vue qui reprend le focus dès qu'une erreur de lecture survient.
 */
class PlayerEventListener(
    val fragment: EpgFragment,
    val focusView: View?
) : Player.Listener {

    /**
     * Other states, such as STATE_ENDED, are ignored here.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> fragment.onBuffering()
            Player.STATE_READY -> {
                // Nettoyer l'état de retry : le prochain onPlayerError sera traité comme nouveau.
                fragment.isRetrying  = false
                fragment.retryCount  = 0
                fragment.resetPlaybackState()
                fragment.updatePlaybackUi()
                // Hides the buffering view straight away and cancels any fade in progress,
                // restoring full alpha and clearing its text so the next buffering phase starts
                // from a clean view.
                val tv = fragment.bufferingView
                if (tv != null) {
                    tv.animate().cancel()
                    tv.visibility = View.GONE
                    tv.alpha = 1f
                    (tv as? android.widget.TextView)?.text = ""
                }
            }
            Player.STATE_IDLE -> {
                // While a retry is in progress, the idle state between attempts leaves the
                // playback UI unchanged.
                if (!fragment.isRetrying) {
                    fragment.updatePlaybackUi()
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        focusView?.requestFocus()
        // Interception spécifique au timeshift : repli sur l'URL chemin, ou message dédié selon le code HTTP.
        var handled = false
        val url0 = fragment.currentUrl
        val extractor = fragment.player
        if (!fragment.isFallbackTried && url0 != null &&
            EpgFragment.isTimeshiftUrl(url0) && extractor != null) {
            // A null status, meaning no network failure or no response code, goes to the else
            // branch like any other code.
            when (httpStatusOf(error)) {
                404 -> {
                    var fallback: String? = null
                    if (!url0.contains("/timeshift/") || url0.contains("timeshift.php")) {
                        // URL directe en query → essayer le format chemin
                        fallback = buildTimeshiftPathFallback(url0)
                    }
                    if (fallback != null && fallback != url0) {
                        // handled takes the result of retryPlayback, so a false return falls
                        // through to the generic retry below.
                        handled = fragment.retryPlayback(extractor, fallback, forceHls = false)
                    } else {
                        // With no usable alternative URL, the fallback is marked as spent so later
                        // errors skip the timeshift handling, and the user is told timeshift is
                        // unavailable.
                        fragment.isFallbackTried = true
                        fragment.showToast(fragment.getString(R.string.dialog_timeshift_non_disponible), null)
                        handled = true
                    }
                }
                403 -> {
                    fragment.isFallbackTried = true
                    fragment.showToast(fragment.getString(R.string.toast_timeshift_forbidden), null)
                    handled = true
                }
                429 -> {
                    fragment.isFallbackTried = true
                    // 20 is passed as the format argument of the rate-limit message.
                    fragment.showToast(fragment.getString(R.string.toast_timeshift_rate_limited, 20), null)
                    handled = true
                }
                else -> {
                    // If any cause in the chain reports an unrecognised container format, the same
                    // URL is replayed once with HLS forced; isFallbackTried is set first so this
                    // can happen only once.
                    var c: Throwable? = error.cause ?: error
                    while (c != null) {
                        if (c is UnrecognizedInputFormatException) {
                            fragment.isFallbackTried = true
                            handled = fragment.retryPlayback(extractor, url0, forceHls = true)
                            break
                        }
                        c = c.cause
                    }
                }
            }
        }
        if (handled) return

        // Captured before the state reset so focus can be returned to this view after the retry UI
        // appears.
        val previousFocus: View? = fragment.activity?.currentFocus
        fragment.resetPlaybackState()
        // The counter goes 1, 2, 3, 4 on successive errors and each of these schedules a retry;
        // the error that brings it to 5 shows the final message. With the first play, that makes
        // at most five attempts.
        fragment.retryCount++
        if (fragment.retryCount < 5) {
            fragment.onBuffering()
            fragment.showStatusMessage(
                fragment.getString(R.string.toast_tentative_de_connexion_format, fragment.retryCount),
                autoHide = false
            )
            // La relance est différée via le Handler du fragment plutôt que préparée ici.
            var dispatched = false
            val ex = fragment.player
            if (ex != null && fragment.shouldRetry) {
                val mediaItem = ex.currentMediaItem
                val urlToRetry = fragment.currentUrl
                // A retry needs either the player's current media item or the fragment's URL; the
                // media item is preferred when both exist.
                if (mediaItem != null || !urlToRetry.isNullOrEmpty()) {
                    // The media item and URL are captured now, so the retry replays what was
                    // playing when the error occurred.
                    val retry = Runnable {
                        // Re-vérifier les préconditions au moment de l'exécution (l'état a pu changer).
                        if (fragment.shouldRetry && fragment.player === ex) {
                            if (mediaItem != null) {
                                ex.setMediaItem(mediaItem)
                            } else {
                                val url = urlToRetry ?: return@Runnable
                                ex.setMediaItem(MediaItem.fromUri(url))
                            }
                            ex.playWhenReady = true
                            ex.prepare()
                        }
                    }
                    // Kept on the fragment together with the handler post, so the pending retry
                    // can be reached outside this listener.
                    fragment.pendingRetry = retry
                    // The retry runs 1.5 seconds after the error.
                    fragment.handler.postDelayed(retry, 1_500L)
                    dispatched = true
                }
            }
            if (!dispatched) {
                // Rien à relancer → fin immédiate au lieu d'épuiser les 5 essais.
                fragment.retryCount = 5
                fragment.showError(
                    fragment.getString(R.string.toast_échec_de_la_connexion_après_5_tentatives) + "\n" +
                    EpgFragment.errorDetail(error)
                )
            }
        } else {
            // The counter has reached 5, so the final message is shown together with the error
            // detail.
            fragment.showError(
                fragment.getString(R.string.toast_échec_de_la_connexion_après_5_tentatives) + "\n" +
                EpgFragment.errorDetail(error)
            )
        }
        // Rendre le focus à la vue qui l'avait, si elle est encore utilisable ; sinon au lecteur.
        val target = if (previousFocus != null && previousFocus !== fragment.playerView &&
            previousFocus.isFocusable && previousFocus.isShown && previousFocus.isAttachedToWindow
        ) previousFocus else null
        // Posting defers the request until after the current layout and focus pass, so the view
        // regains focus after the error UI has changed.
        if (target != null) {
            target.post { target.requestFocus() }
        } else {
            fragment.requestPlayerFocus()
        }
    }

    /**
     * Code HTTP de l'erreur, cherché seulement si la chaîne de causes contient une erreur
     * réseau (HttpDataSourceException sans cause ou sur socket, ou SocketException).
     */
    private fun httpStatusOf(error: PlaybackException): Int? {
        // Two passes: the first checks that some cause is a network failure, and only then the
        // second walks the chain from the start for a response code. For a chain with
        // InvalidResponseCodeException(404) and no deeper cause, the first pass matches it as an
        // HttpDataSourceException without cause and the second returns 404.
        var cause: Throwable? = error.cause ?: error
        while (cause != null) {
            val isNetworkFailure =
                (cause is HttpDataSource.HttpDataSourceException &&
                    cause.cause.let { it == null || it is SocketException }) ||
                    cause is SocketException
            if (isNetworkFailure) {
                var current: Throwable? = error.cause ?: error
                while (current != null) {
                    if (current is HttpDataSource.InvalidResponseCodeException) {
                        return current.responseCode
                    }
                    // Steps into a nested cause whenever one exists, skipping self-references.
                    if (current is HttpDataSource.HttpDataSourceException) {
                        val inner = current.cause
                        if (inner != null && inner !== current) {
                            current = inner
                            continue
                        }
                    }
                    current = current.cause
                }
                // A network failure without a response code, such as a bare SocketException,
                // yields null.
                return null
            }
            cause = cause.cause
        }
        return null
    }

    /** Convertit une URL timeshift en query vers le format chemin `/timeshift/…` en HLS. */
    private fun buildTimeshiftPathFallback(url: String): String? {
        return try {
            val uri = Uri.parse(url)
            // If the scheme, the authority or any of the five query parameters is missing, no
            // fallback is built.
            val scheme = uri.scheme ?: return null
            val authority = uri.authority ?: return null
            val username = uri.getQueryParameter("username") ?: return null
            val password = uri.getQueryParameter("password") ?: return null
            val stream = uri.getQueryParameter("stream") ?: return null
            val start = uri.getQueryParameter("start") ?: return null
            val duration = uri.getQueryParameter("duration") ?: return null
            // appendPath encodes each segment, so reserved characters in the user name or password
            // cannot add extra path levels.
            val path = Uri.Builder().scheme(scheme).encodedAuthority(authority)
                .appendPath("timeshift").appendPath(username).appendPath(password)
                .appendPath(stream).appendPath(start)
                .appendPath(duration).appendQueryParameter("output", "m3u8").build()
                .toString()
            path
        } catch (e: Throwable) {
            Log.w("com.albevo.wave_iptv.EpgFragment",
                "buildTimeshiftPathFallback: unable to build fallback", e)
            null
        }
    }
}
