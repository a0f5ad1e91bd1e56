/*
 * Collects update statuses and reloads groups only after a successful update whose totalCount is
 * positive. Idle, Started, Error and zero-count successes leave the screen unchanged.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.update.viewmodel.UpdateProgress

suspend fun EpgFragment.observeUpdatesJob() {
    updateViewModel.statusCollector.collect { status ->
        when (status) {
            is UpdateProgress.Idle,
            is UpdateProgress.Started -> {
                // Ignore
            }
            is UpdateProgress.Success -> {
                if (status.totalCount > 0) {
                    reloadGroups()
                }
            }
            is UpdateProgress.Error -> {
            }
        }
    }
}
