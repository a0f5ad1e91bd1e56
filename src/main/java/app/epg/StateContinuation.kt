/*
 * Resumes a suspended EpgPreloader.preload call: invokeSuspend stores the result, sets the label's
 * sign bit and calls preload again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.epg

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex as Lockable

// Suspension state of EpgPreloader.preload
class StateContinuation(val host: EpgPreloader, cont: ContinuationImpl) : ContinuationImpl(cont) {

    var tag: String? = null
    var collector: Lockable? = null
    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR-ing in the sign bit leaves the lower label bits unchanged.
        this.label = this.label or Integer.MIN_VALUE
        return host.preload(0L, 0L, null, 0, this)
    }

}
