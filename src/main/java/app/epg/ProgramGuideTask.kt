/*
 * A Runnable whose integer mode picks one action on a program guide fragment. Mode 0 starts a
 * pulsing alpha animation on the loading overlay, mode 1 calls loadData, and any other value
 * selects today's date.
 */
package app.epg

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.util.ThreeTenZoneGuard
import com.albevo.wave_iptv.ProgramGuideFragment

class ProgramGuideTask(
    private val fragment: ProgramGuideFragment<*>,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> startHighlightPulse()
            1 -> fragment.loadData()
            else -> selectToday()
        }
    }

    private fun startHighlightPulse() {
        val view = fragment.getLoadingOverlay()
        // Without an overlay nothing is animated, and any earlier animator is left running.
        if (view != null) {
            // The previous pulse is cancelled so only one animator drives the overlay.
            fragment.loadingAnimator?.cancel()
            val animator = ValueAnimator.ofFloat(0.75f, 0.85f)
            animator.duration = 1200L
            animator.repeatCount = ValueAnimator.INFINITE
            // Alpha goes from 0.75 to 0.85 over 1.2 s and back, repeating until cancelled through
            // the stored loadingAnimator.
            animator.repeatMode = ValueAnimator.REVERSE
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener { view.alpha = it.animatedValue as Float }
            animator.start()
            fragment.loadingAnimator = animator
        }
    }

    private fun selectToday() {
        val today = ThreeTenZoneGuard.today(fragment.context)
        // today is worked out from the fragment's context, then passed to selectDate with true.
        fragment.selectDate(today, true)
    }
}
