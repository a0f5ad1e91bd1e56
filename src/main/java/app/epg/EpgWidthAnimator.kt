/*
 * Copies each animated width from a ValueAnimator onto the fragment's EPG list view and records it
 * in epgListWidth. The shared IntRef holds the last width applied, so code outside the listener
 * can read where the animation stopped. A value within 3 pixels of that width is skipped, so
 * layout is requested only for larger changes.
 */
package app.epg

import android.animation.ValueAnimator
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class EpgWidthAnimator(
    private val fragment: EpgFragment,
    private val lastWidth: Ref.IntRef,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(va: ValueAnimator) {
        // Both modes apply the same update; small steps (3px or less) are skipped
        if (mode != 0) {
            // Frames that arrive after the fragment is removed or detached are ignored.
            if (!fragment.isAdded || fragment.isDetached) return
            // The animator must produce Int values; this cast is outside the try, so a wrong type
            // throws.
            val v = va.animatedValue as Int
            // With lastWidth 400, a value of 403 is skipped and 404 is applied, which makes 404
            // the new lastWidth.
            if (kotlin.math.abs(v - lastWidth.element) > 3) {
                try {
                    fragment.epgListView?.layoutParams?.width = v
                    fragment.epgListView?.requestLayout()
                    fragment.epgListWidth = v
                    lastWidth.element = v
                } catch (e: Exception) {
                    android.util.Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'update de largeur", e)
                }
            }
        } else {
            if (!fragment.isAdded || fragment.isDetached) return
            val v = va.animatedValue as Int
            if (kotlin.math.abs(v - lastWidth.element) > 3) {
                try {
                    fragment.epgListView?.layoutParams?.width = v
                    fragment.epgListView?.requestLayout()
                    fragment.epgListWidth = v
                    lastWidth.element = v
                } catch (e: Exception) {
                    android.util.Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'update de largeur", e)
                }
            }
        }
    }
}
