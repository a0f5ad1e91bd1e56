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
) {
    /** The failure under the name the Java readers use (UpdateDialogClickListener): lastError. */
    @JvmField val error: UpdateError? = lastError

    companion object {
        /**
         * The copy in the form Java callers use (the compiled copy with its default mask): a set
         * bit i keeps the state's own value of field i (isUpdating is bit 0, itemsTotal bit 11),
         * a cleared bit takes the given value.
         */
        @JvmStatic
        fun copy(
            state: UpdateState,
            isUpdating: Boolean,
            progress: Int,
            statusMessage: String?,
            status: UpdateStatus?,
            lastError: UpdateError?,
            lastCheckedTimestamp: Long,
            categoryProgress: Map<ContentType, Int>?,
            categoryCompleted: Map<ContentType, Boolean>?,
            categoryMessages: Map<ContentType, String?>?,
            categoryActive: Map<ContentType, Boolean>?,
            itemsCurrent: Map<ContentType, Int>?,
            itemsTotal: Map<ContentType, Int>?,
            mask: Int,
        ): UpdateState {
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            return UpdateState(
                if (keep(0)) state.isUpdating else isUpdating,
                if (keep(1)) state.progress else progress,
                if (keep(2)) state.statusMessage else statusMessage,
                if (keep(3)) state.status else status ?: UpdateStatus.IDLE,
                if (keep(4)) state.lastError else lastError,
                if (keep(5)) state.lastCheckedTimestamp else lastCheckedTimestamp,
                if (keep(6)) state.categoryProgress else categoryProgress ?: emptyMap(),
                if (keep(7)) state.categoryCompleted else categoryCompleted ?: emptyMap(),
                if (keep(8)) state.categoryMessages else categoryMessages ?: emptyMap(),
                if (keep(9)) state.categoryActive else categoryActive ?: emptyMap(),
                if (keep(10)) state.itemsCurrent else itemsCurrent ?: emptyMap(),
                if (keep(11)) state.itemsTotal else itemsTotal ?: emptyMap(),
            )
        }
    }
}
