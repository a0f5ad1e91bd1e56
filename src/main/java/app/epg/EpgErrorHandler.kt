package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Marks the load as failed; a fragment that is no longer added is left untouched.
 */
suspend fun EpgErrorHandler(fragment: EpgFragment) {
    // On s'assure que le fragment est toujours actif avant de mettre à jour son état
    if (fragment.isAdded) {
        fragment.updateLoadState(LoadState.ERROR)
    }
}
