/*
 * Completes the deferred with the collected values when invoked as a no-argument callback. Mode 0
 * checks isCompleted first.
 */
package app.epg

import kotlinx.coroutines.CompletableDeferred
import java.util.LinkedHashMap

/** Callback qui complète un Deferred avec une map de valeurs. */
internal class ChannelDataCallback(
    private val settings: CompletableDeferred<Map<Any?, Any?>>,
    private val values: LinkedHashMap<Any?, Any?>,
    private val actionType: Int
) : () -> Unit {
    override fun invoke() {
        when (actionType) {
            0 -> {
                val job = settings
                if (!job.isCompleted) {
                    // toMap copies, so later writes to values don't reach the waiting side.
                    job.complete(values.toMap())
                }
            }
            else -> settings.complete(values)
        }
    }
}
