package app.epg

import org.threeten.bp.LocalDate

import com.albevo.wave_iptv.EpgFragment

/**
 * Applique les données du guide des programmes une fois chargées depuis la base
 */
class ProgramGuideLoaded(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val channels: ArrayList<SimpleChannel>,
    private val programs: Map<Long?, List<ProgramItem>>,
    private val loadMode: LocalDate,
    private val showProgress: Boolean,
    private val focusChannelId: Long
) {
    /**
     * The steps below run in this order: the guide is applied before the group is reported loaded,
     * and READY is set only after the progress and focus steps.
     */
    fun load() {
        fragment.logTrace(
            "requestingProgramGuideFor:dbLoadComplete",
            "group=$groupId channels=${channels.size} programs=${programs.size}"
        )

        // 1. Traitement des données
        EpgFragment.applyProgramGuide(fragment, channels, programs, loadMode)

        // 2. Signaler le groupe chargé
        EpgFragment.onGroupLoaded(fragment, groupId)

        // 3. Masquer l'indicateur de chargement
        if (!showProgress) {
            // The DB-load progress tag is hidden only when showProgress is false; with true it
            // stays shown.
            fragment.hideLoadProgress(LoadProgressTag.PROGRAM_DB_LOAD)
        }

        // 4. Donner le focus à la chaîne demandée pour la valeur par défaut
        if (loadMode == LocalDate.now()) {
            // Focus moves only for the default date value, so loading any other date leaves the
            // current focus alone.
            fragment.focusManager.requestChannelFocus(focusChannelId)
        }

        // 5. État final
        EpgFragment.updateLoadState(fragment, LoadState.READY)
    }
}
