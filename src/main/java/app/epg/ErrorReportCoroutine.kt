/*
 * Marks EPG loading as failed for a group; when showError is false it also shows the error
 * message, or a fallback string, and it always logs a debug event.
 */
package app.epg

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class ErrorReportCoroutine(private val showError: Boolean, private val fragment: EpgFragment, private val error: Exception, private val groupId: Long) {
    fun run() { if (showError) fragment.setLoadState(LoadState.ERROR) else { fragment.showResult(ErrorResult(error.message ?: fragment.getString(R.string.error_erreur_chargement_epg))); fragment.setLoadState(LoadState.ERROR) }; fragment.logDebugEvent("requestingProgramGuideFor:dbError", "group=$groupId message=${error.message}") }
}
