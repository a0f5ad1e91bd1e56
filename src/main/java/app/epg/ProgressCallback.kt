package app.epg

import android.view.ViewTreeObserver
import com.albevo.wave_iptv.SynopsisAutoScrollView

/**
 * Layout listener of the player's synopsis, chosen by [kind]. Kind 3 (registered by SwitchRunnable
 * 16 once the synopsis was reset to the top) starts the auto-scroll after the first layout, when
 * the text is taller than the view; the scroll begins after the view's start delay.
 */
class ProgressCallback(
    val target: Any,

    val kind: Int,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val view = target as SynopsisAutoScrollView
        // One layout is enough: the listener removes itself before deciding.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (SynopsisAutoScrollView.needsScroll(view)) {
            view.running = true
            view.handler.postDelayed(view.scrollRunnable, view.startDelayMs.toLong())
        }
    }
}
