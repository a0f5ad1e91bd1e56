package app.epg

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * Every mode takes the same path: the animated width is applied only when it differs from the last
 * applied width by more than 2 px.
 */
class WidthAnimatorListener(
    private val lastWidth: Ref.IntRef,
    private val view: View,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val width = animation.animatedValue as Int
                // Skipping changes of 2 px or less avoids a relayout on every frame; lastWidth is
                // shared through Ref.IntRef with the caller.
                if (abs(width - lastWidth.element) > 2) {
                    val lp = view.layoutParams
                    lp.width = width
                    // Reassigning layoutParams makes the view request layout; changing lp alone
                    // would not.
                    view.layoutParams = lp
                    lastWidth.element = width
                }
            }
            1 -> {
                val width = animation.animatedValue as Int
                if (abs(width - lastWidth.element) > 2) {
                    val lp = view.layoutParams
                    lp.width = width
                    view.layoutParams = lp
                    lastWidth.element = width
                }
            }
            2 -> {
                val width = animation.animatedValue as Int
                if (abs(width - lastWidth.element) > 2) {
                    val lp = view.layoutParams
                    lp.width = width
                    view.layoutParams = lp
                    lastWidth.element = width
                }
            }
            else -> {
                val width = animation.animatedValue as Int
                if (abs(width - lastWidth.element) > 2) {
                    val lp = view.layoutParams
                    lp.width = width
                    view.layoutParams = lp
                    lastWidth.element = width
                }
            }
        }
    }
}
