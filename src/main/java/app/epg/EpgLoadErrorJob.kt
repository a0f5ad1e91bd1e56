/*
 * Shows the EPG loading error, clears isLoading, and logs the failing group id with the exception
 * message.
 */
package app.epg

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

private fun EpgFragment.epgLoadErrorJob(
    groupId: Long,
    throwable: Exception
) {
    showResult(ErrorResult(getString(R.string.error_erreur_chargement_epg)))
    isLoading = false
    logDebug(
        "loadEpgDataSilently:dbError",
        "group=$groupId message=${throwable.message}"
    )
}
