package app.epg

import com.albevo.wave_iptv.EpgFragment

/** Déclenche le rechargement du guide télé. */
internal class EpgRefreshAction(private val epgFragment: EpgFragment) {
    /**
     * Suspends until reloadEpg finishes and returns its result unchanged.
     */
    suspend operator fun invoke() = epgFragment.reloadEpg()
}
