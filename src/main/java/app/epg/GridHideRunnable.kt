/*
 * Hides the guide grid at once (invisible, fully transparent, shifted by offsetY), marks a
 * transition pending and asks the fragment for deferred content display, showing content
 * immediately if a loading overlay is pending.
 */
package app.epg

import android.view.View
import android.widget.ViewSwitcher
import com.albevo.wave_iptv.ProgramGuideFragment

class GridHideRunnable(
    private val grid: ViewSwitcher,
    private val offsetY: Float,
    private val fragment: ProgramGuideFragment<*>,
    private val animate: Boolean
) : Runnable {
    override fun run() {
        grid.visibility = View.INVISIBLE
        grid.translationY = offsetY
        grid.alpha = 0.0f
        fragment.transitionPending = true
        fragment.showContentDeferred(animate)
        if (fragment.loadingOverlayPending) {
            fragment.showContent()
        }
    }
}
