package com.albevo.wave_iptv.ui.activities

import android.view.View

/**
 * Layout listener of the content grid: each time the grid's bounds change, the column count and
 * width are worked out again (updateGridColumns returns early until widths are measured). The
 * activity builds it with kind 1, the grid's listener.
 */
class GridLayoutChangeListener(
    private val activity: CustomGroupManagementActivity,
    private val kind: Int
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Only a change of bounds re-runs it; updateGridColumns itself asks for a new layout.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            activity.updateGridColumns()
        }
    }
}
