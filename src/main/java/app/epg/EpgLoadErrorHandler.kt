package app.epg

import com.albevo.wave_iptv.EpgFragment

/** Journalise une erreur de chargement silencieux de groupe et relâche le verrou de chargement. */
internal class EpgLoadErrorHandler(
    private val epgFragment: EpgFragment,
    private val groupId: Long,
    private val error: Exception
) {
    suspend fun run() {
        // The loading flag is cleared before logging, so a failure in logEvent cannot leave it
        // set.
        epgFragment.dataLoading = false
        epgFragment.logEvent("loadEpgDataSilently:error", "group=$groupId message=${error.message}")
    }
}
