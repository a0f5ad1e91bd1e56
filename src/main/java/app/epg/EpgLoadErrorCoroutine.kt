/*
 * Sets the load state to ERROR; a failure that was not cancelled first shows an ErrorResult with
 * the exception message or, when that is null, a resource string.
 */
package app.epg

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal suspend fun EpgFragment.handleLoadError(
    cancelled: Boolean,
    error: Exception
) {
    if (cancelled) {
        setLoadState(LoadState.ERROR)
        return
    }

    showResult(
        ErrorResult(
            error.message ?: getString(R.string.error_erreur_chargement_chaines_db)
        )
    )
    setLoadState(LoadState.ERROR)
}
