/*
 * Makes one focus attempt per call on the item at the referenced position. When that view exists,
 * the grid is focused first and then the item; once the pending request is older than the
 * fragment's timeout, fallbackFocusView takes focus; otherwise the fragment is asked to retry.
 */
package app.epg

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import kotlin.jvm.internal.Ref

class FocusRetryAction(
    val layoutManager: LinearLayoutManager,
    val targetIndexRef: Ref.IntRef,
    val gridView: ProgramGuideGridView,
    val fragment: EpgFragment,
    val pendingTouchRequest: PendingFocusRequest,
    val fallbackFocusView: View,
) : () -> Unit {
    override fun invoke() {
        // targetIndexRef is read on every call, so a position changed by the caller after
        // construction is the one used.
        val targetView = layoutManager.findViewByPosition(targetIndexRef.element)
        if (targetView != null) {
            if (!gridView.hasFocus()) gridView.requestFocus()
            targetView.requestFocus()
            fragment.logFocusEvent("program-focus", true)
        } else if (SystemClock.uptimeMillis() - pendingTouchRequest.startedAt > fragment.focusTimeoutMs) {
            fallbackFocusView.requestFocus()
            fragment.logFocusEvent("program-fallback", true)
        } else {
            fragment.retryFocus()
        }
    }
}
