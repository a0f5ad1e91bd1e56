package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Loading and idle are set through different calls.
 */
fun EpgFragment.updateLoadingState(isLoading: Boolean) {
    if (isLoading) {
        EpgFragment.applyLoadState(this, LoadState.LOADING)
    } else {
        setLoadState(LoadState.READY)
    }
}
