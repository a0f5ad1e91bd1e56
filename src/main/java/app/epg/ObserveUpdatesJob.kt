package app.epg

import com.albevo.wave_iptv.EpgFragment

private suspend fun EpgFragment.observeUpdatesJob() {
    // Suspends for as long as the status flow keeps emitting.
    updateViewModel.statusCollector.collect { status ->
        when (status) {
            is UpdateStatus.Idle,
            is UpdateStatus.Started -> {
                // Ignore
            }
            is UpdateStatus.Success -> {
                // A success that reports zero items leaves the groups as they are.
                if (status.totalCount > 0) {
                    reloadGroups()
                }
            }
            is UpdateStatus.Error -> {
            }
        }
    }
}
