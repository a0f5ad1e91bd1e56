/*
 * Adapts several unrelated callbacks to a single java.util.function.Function, choosing the
 * behaviour by caseId and casting target to the type that case expects. Cases 7 and else run a
 * channel count query for a Long input. Cases 0 and 1 forward to a FactoryLambda. The remaining
 * cases treat the input as a Throwable, react to the error and return null.
 */
package app.epg

import android.util.Log
import app.playlist.update.UpdateServiceLogic
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity

/**
 * Shared [java.util.function.Function] whose behaviour is selected by [caseId].
 */
class CallbackFunction<T, R>(val target: Any, val caseId: Int) :
    java.util.function.Function<T, R> {

    // Typed for each caller: exceptionally(...) takes a Function<Throwable, Void>,
    // computeIfAbsent(...) a Function<Long, Integer>.
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: T): R = applyCase(value) as R

    fun applyCase(value: Any?): Any? {
        // Any caseId without its own branch falls to else, so target must then be an
        // UpdateServiceLogic or the cast throws ClassCastException.
        when (caseId) {
            0 -> {
                // Cases 0 and 1 behave identically and return the lambda's result unchanged.
                return (target as FactoryLambda).invoke(value)
            }

            1 -> {
                return (target as FactoryLambda).invoke(value)
            }

            2 ->
                with(target as FilmDetailsActivity) {
                    val fallbackError = value as Throwable
                    Log.e("FilmDetailsActivity", "Erreur finale lors du chargement Progression/Favoris film", fallbackError)
                    handler.post(ErrorTask(this, fallbackError, 15))
                }

            3 ->
                with(target as GlobalSearchActivity) {
                    val throwable = value as Throwable
                    // Unlike the other error cases, this one logs nothing and only runs the
                    // search-result action on the UI thread.
                    runOnUiThread(SearchResultAction(this, 3))
                }

            4 ->
                with(target as EpgLoader) {
                    val e = value as Throwable
                    // Frees the failed request's slot and clears processing before reposting
                    // processQueue, so queued work can proceed after an error.
                    activeRequests--
                    processing = false
                    mainHandler.post {
                        processQueue()
                    }
                }

            5 -> {
                val throwable = value as Throwable
                with(target as LoadingActivity) {
                    showError(getString(R.string.error_chargement))
                }
            }

            6 ->
                with(target as SerieDetailsActivity) {
                    val e = value as Throwable
                    Log.e("SerieDetailsActivity", "loadEpisodesAndProgressAsync (UI) - Erreur exécution combinée", e)
                    runOnUiThread(SerieDetailsErrorRunnable(this, 1))
                }

            7 ->
                with(target as UpdateService) {
                    // The database is force-unwrapped, so a null database throws
                    // NullPointerException here; the Long input becomes the first countInGroup
                    // argument.
                    return database!!.getChaineTvDao()
                        .countInGroup(value as Long, userId, playlistId)
                }

            8 ->
                with(target as VideoPlayerActivity) {
                    val e = value as Throwable
                    Log.e(
                        "VideoPlayerActivity",
                        "Erreur lors de la réauthentification",
                        e
                    )
                    runOnUiThread(VideoPlayerTask2(this, 25))
                }

            else ->
                with(target as UpdateServiceLogic) {
                    return database.getChaineTvDao()
                        .countInGroup(value as Long, userId, playlistId)
                }
        }
        // Error cases end here, so their callers get null, which matches the Void result that
        // exceptionally expects.
        return null
    }
}
