/*
 * Resets the layer type to none on the fragment's animated view and content container when an
 * animation is cancelled, logging any failure. Mode 0 also clears the fragment's animating flag.
 */
package app.epg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment

class AnimationCancelListener(
    private val mode: Int,
    private val fragment: EpgFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        when (mode) {
            // The flag is cleared in both the success and catch paths, so it ends false even when
            // a layer reset throws.
            0 -> {
                try {
                    fragment.animatedView?.setLayerType(View.LAYER_TYPE_NONE, null)
                    fragment.contentContainer().setLayerType(View.LAYER_TYPE_NONE, null)
                    fragment.animating = false
                } catch (e: Exception) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'annulation de l'animation coordonnée", e)
                    fragment.animating = false
                }
            }
            else -> {
                try {
                    fragment.animatedView?.setLayerType(View.LAYER_TYPE_NONE, null)
                    fragment.contentContainer().setLayerType(View.LAYER_TYPE_NONE, null)
                }
                catch (e: Exception) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'annulation de l'animation", e)
                }
            }
        }
    }
}
