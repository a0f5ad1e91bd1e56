package app.epg

import org.threeten.bp.LocalDate

import com.albevo.wave_iptv.EpgFragment

/**
 * Acteur du succès du chargement : si [seek], prépare le fragment et sélectionne
 * [seekPosition] (à défaut [fallbackPosition]) dans l'adaptateur des groupes, puis applique [result].
 */
class TimeshiftSeekCoroutine(
    val seek: Boolean,
    val fragment: EpgFragment,
    val seekPosition: Long?,
    val fallbackPosition: Long,
    val result: LocalDate
) {
    fun run() {
        if (seek) {
            // Failures in prepareSeek or group selection are swallowed so applyResult always runs.
            try {
                fragment.prepareSeek()
                // A null seekPosition falls back to fallbackPosition; a value of -1 selects
                // nothing.
                val groupId = seekPosition ?: fallbackPosition
                // -1 : aucune position à sélectionner
                if (groupId != -1L) {
                    fragment.channelGroupAdapter?.selectGroupById(groupId)
                }
            } catch (e: Exception) {}
        }
        fragment.applyResult(result)
    }
}
