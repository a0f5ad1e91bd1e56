package app.update

import app.media.ContentType
import app.update2.model.UpdateError

/**
 * Snapshot of the playlist update held by UpdateRepository. The maps are keyed by content type:
 * the progress, completion and message of each section, whether the section takes part in the
 * current run, and its item counters.
 */
data class UpdateState(
    @JvmField val isUpdating: Boolean = false,
    @JvmField val progress: Int = 0,
    @JvmField val statusMessage: String? = null,
    @JvmField val status: UpdateStatus = UpdateStatus.IDLE,
    @JvmField val lastError: UpdateError? = null,
    @JvmField val lastCheckedTimestamp: Long = 0L,
    @JvmField val categoryProgress: Map<ContentType, Int> = emptyMap(),
    @JvmField val categoryCompleted: Map<ContentType, Boolean> = emptyMap(),
    @JvmField val categoryMessages: Map<ContentType, String?> = emptyMap(),
    @JvmField val categoryActive: Map<ContentType, Boolean> = emptyMap(),
    @JvmField val itemsCurrent: Map<ContentType, Int> = emptyMap(),
    @JvmField val itemsTotal: Map<ContentType, Int> = emptyMap()
)
