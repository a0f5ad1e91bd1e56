/*
 * Tries to focus a view, posting itself on that view again after a failure until the shared
 * counter reaches 2, then logs which view holds focus instead.
 */
package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

// Retries requestFocus on the view, at most twice, 60 ms apart.
internal class FocusRetryRunnable(
    private val view: View,
    private val tag: String,
    private val retryCount: Ref.IntRef,
    private val fragment: EpgFragment,
) : Runnable {

    override fun run() {
        val requested = view.requestFocus()
        if (requested) {
            Log.d(
                "EpgFocus",
                "$tag: requestFocus OK (retry ${retryCount.element + 1}) -> ${EpgFragment.describeView(view)}",
            )
            return
        }
        // The counter is shared through the IntRef and starts at the caller's value. From 0, a
        // failure makes it 1 and reposts, and a second failure makes it 2 and gives up.
        retryCount.element++
        if (retryCount.element < 2) {
            view.postDelayed(this, 60)
        } else {
            // The activity is null once the fragment is detached, and describeView then receives
            // null.
            val act = fragment.activity
            Log.w(
                "EpgFocus",
                "$tag: requestFocus FAILED after 2 attempts; currentFocus=${EpgFragment.describeView(act?.currentFocus)}",
            )
        }
    }
}
