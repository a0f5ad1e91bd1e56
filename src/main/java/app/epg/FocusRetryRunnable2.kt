/*
 * Gives focus to a container view, but only while the fragment's pendingFocusRequestId still
 * equals this request, so a newer request silently cancels older attempts. Flag 0 is the first try
 * and, on failure, posts one retry with flag 1 after 140 ms; the retry never reschedules.
 */
package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment

class FocusRetryRunnable2(
    private val fragment: EpgFragment,
    private val requestId: Int,
    private val focusContainer: View,
    private val flag: Int
) : Runnable {
    override fun run() {
        when (flag) {
            0 -> if (fragment.pendingFocusRequestId == requestId) {
                if (focusContainer.requestFocus()) {
                    // Clearing the id marks the request done, so a retry still queued for it does
                    // nothing.
                    fragment.pendingFocusRequestId = null
                } else {
                    // One more attempt after a short delay
                    focusContainer.postDelayed(FocusRetryRunnable2(fragment, requestId, focusContainer, 1), 140)
                }
            }
            else -> {
                if (fragment.pendingFocusRequestId == requestId) {
                    if (focusContainer.requestFocus()) {
                        fragment.pendingFocusRequestId = null
                    }
                }
            }
        }
    }
}
