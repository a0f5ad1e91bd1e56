/*
 * Drawer listener that uses a hardware layer (type 2) on the drawer layout and on its second child
 * while the drawer is dragged or settling, and no layer (type 0) once it is idle, opened or
 * closed. When the drawer opens, focus goes to the channel group list. When it closes, focus
 * returns to the third view in the given list.
 */
package app.epg

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.albevo.wave_iptv.EpgFragment

class EpgDrawerListener(
    val fragment: EpgFragment,
    val views: List<View>,
) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerOpened(drawerView: View) {
        val fragment = fragment
        fragment.requireDrawerLayout().setLayerType(0, null)
        drawerView.setLayerType(0, null)
        // Focus is requested only if the group list exists.
        fragment.recyclerViewChannelGroups?.requestFocus()
    }

    override fun onDrawerClosed(drawerView: View) {
        val fragment = fragment
        fragment.requireDrawerLayout().setLayerType(0, null)
        drawerView.setLayerType(0, null)
        // The views list must hold at least three entries, otherwise this call throws.
        views.get(2).requestFocus()
    }

    // Drawer states: 0 idle, 1 dragging, 2 settling; hardware layers are used while the drawer moves.
    override fun onDrawerStateChanged(newState: Int) {
        val fragment = fragment
        if (newState == 1) {
            // Any running drawer animator is cancelled before the drag takes over.
            var animator = fragment.drawerAnimator
            if (animator != null) {
                animator.cancel()
            }
            var view = fragment.requireDrawerLayout()
            view.setLayerType(2, null)
            // getChildAt returns null when the layout has fewer than two children, which is why
            // this is checked.
            var view2 = fragment.requireDrawerLayout().getChildAt(1)
            if (view2 != null) {
                var view4 = view2
                var layerType = 2
                view4.setLayerType(layerType, null)
            }
        } else if (newState == 0) {
            var view3 = fragment.requireDrawerLayout()
            view3.setLayerType(0, null)
            var childAt = fragment.requireDrawerLayout().getChildAt(1)
            if (childAt != null) {
                var view5 = childAt
                var layerType2 = 0
                view5.setLayerType(layerType2, null)
            }
        } else if (newState == 2) {
            // Settling uses the same hardware layers as dragging but does not cancel the animator.
            var view6 = fragment.requireDrawerLayout()
            view6.setLayerType(2, null)
            var childAt2 = fragment.requireDrawerLayout().getChildAt(1)
            if (childAt2 != null) {
                var view7 = childAt2
                var layerType3 = 2
                view7.setLayerType(layerType3, null)
            }
        }
    }

    /**
     * Slide offsets are ignored, and layers change only on state transitions.
     */
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }
}
