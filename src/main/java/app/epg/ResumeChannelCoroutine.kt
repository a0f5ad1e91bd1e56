package app.epg

import com.albevo.wave_iptv.EpgFragment

/** Acteur qui lance le chargement du programme [channel] dans le fragment. */
class ResumeChannelCoroutine(
    val fragment: EpgFragment,
    val channel: ProgramGuideSchedule
) {
    /**
     * Declared suspend, so it must be called from a coroutine or another suspend function.
     */
    suspend fun run() {
        EpgFragment.loadProgram(fragment, channel)
    }
}
