/*
 * Continuation for the suspending loadEpgPrograms call on the fragment. invokeSuspend stores the
 * resumed result, sets a flag bit and calls loadEpgPrograms again, passing itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.CompletableDeferred

class EpgFragmentContinuation(
    val fragment: EpgFragment,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    var latch: CompletableDeferred<*>? = null
    var result: Result<Any?>? = null
    var stateFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Int.MIN_VALUE sets only the sign bit, so the other flag bits are kept.
        stateFlags = stateFlags or Int.MIN_VALUE
        return fragment.loadEpgPrograms(0L, null, null, 0L, 0, this)
    }
}
