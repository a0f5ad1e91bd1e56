/*
 * Animator listener that puts the content column and the fragment's content layer on hardware
 * layers while a transition runs and sets them back to no layer afterwards. The flag decides which
 * phase an instance handles. Flags 1 and 4 and any value outside 0 to 4 act only on start. Flags
 * 0, 2 and 3 act only on end: 0 marks the transition complete, and 2 and 3 call clearLayers.
 */
package app.epg

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import com.albevo.wave_iptv.EpgFragment

class LayerTypeAnimatorListener(
    private val flag: Int,
    private val contentColumnView: View,
    private val fragment: EpgFragment
) : Animator.AnimatorListener {
    /**
     * End never undoes a hardware layer that this same instance set on start, because the flags
     * that set layers do nothing here.
     */
    override fun onAnimationEnd(animation: Animator) {
        when (flag) {
            0 -> {
                contentColumnView.setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.contentLayer().setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.transitionComplete = true
            }
            1 -> {}
            2 -> {
                val columnView = contentColumnView
                columnView.setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.contentLayer().setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.clearLayers()
            }
            3 -> {
                contentColumnView.setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.contentLayer().setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.clearLayers()
            }
            else -> {}
        }
    }

    /**
     * Cancel is empty, but Animator.cancel also calls onAnimationEnd, so the end-phase reset still
     * runs after a cancel.
     */
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        when (flag) {
            0 -> {}
            1 -> {
                val columnView = contentColumnView
                // A hardware layer lets the view be redrawn from a cached texture while it
                // animates; it must be set back to NONE later to release that texture.
                columnView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                fragment.contentLayer().setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
            2, 3 -> {}
            4 -> {
                val columnView = contentColumnView
                columnView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                fragment.contentLayer().setLayerType(View.LAYER_TYPE_HARDWARE, null)

                val parent = columnView.parent
                if (parent is ViewGroup) {
                    // With the parent's LayoutTransition removed, later child changes in that
                    // parent are not animated by it; nothing here restores it.
                    parent.layoutTransition = null
                }
            }
            else -> {
                contentColumnView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                fragment.contentLayer().setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        }
    }
}
