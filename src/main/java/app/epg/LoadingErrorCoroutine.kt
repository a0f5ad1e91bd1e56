package app.epg

import com.albevo.wave_iptv.EpgFragment

/** Acteur de l'échec du chargement : passe en ERROR si le fragment est attaché et encore en LOADING. */
class LoadingErrorCoroutine(
    val fragment: EpgFragment
) {
    fun run() {
        // A detached fragment, or one no longer in LOADING, keeps its current state.
        if (fragment.isAdded && fragment.loadState == LoadState.LOADING) {
            EpgFragment.setLoadState(fragment, LoadState.ERROR)
        }
    }
}
