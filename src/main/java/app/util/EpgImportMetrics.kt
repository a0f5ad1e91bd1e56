package app.util

import java.util.concurrent.atomic.AtomicLong

/**
 * Time spent in the EPG import steps, in milliseconds, for the import running on this thread.
 */
class EpgImportMetrics {
    val insertMillis = AtomicLong()
    val swapMillis = AtomicLong()

    companion object {
        /** The metrics of the import running on the current thread, if one records them. */
        @JvmField
        val current = ThreadLocal<EpgImportMetrics?>()
    }
}
