/*
 * Waits 350 ms in the calling coroutine, then invokes the pending action.
 */
package app.epg

import app.action.PendingAction
import kotlinx.coroutines.delay

internal suspend fun delayedInvoke(callback: PendingAction) {
    delay(350)
    callback.invoke()
}
