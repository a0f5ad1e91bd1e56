package com.albevo.wave_iptv.update.viewmodel

/**
 * A step of an update run, as the screens collect it from UpdateViewModel.statusCollector.
 */
sealed class UpdateProgress {
    object Idle : UpdateProgress()

    object Started : UpdateProgress()

    /** totalCount is the number of items the run brought in. */
    data class Success(val totalCount: Int) : UpdateProgress()

    data class Error(val message: String?) : UpdateProgress()
}
