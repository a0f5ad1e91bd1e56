/*
 * Sets the fragment to the ERROR load state; for non-network errors it first shows an ErrorResult
 * with the exception message, or a fallback string when the message is null.
 */
package app.epg

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal suspend fun updateErrorState(
    isNetworkError: Boolean,
    fragment: EpgFragment,
    e: Exception
) {
    if (isNetworkError) {
        fragment.updateLoadState(LoadState.ERROR)
    } else {
        val message = e.message ?: fragment.getString(R.string.error_erreur_chargement_chaines)
        fragment.showState(ErrorResult(message))
        fragment.updateLoadState(LoadState.ERROR)
    }
}
