/*
 * Wires the channel-groups drawer to focus and to the EPG fragment. On open, every view in
 * drawerViews sends right-arrow focus to the groups list. On close, the fragment is told. Sliding
 * and state changes do nothing.
 */
package app.epg

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.albevo.wave_iptv.EpgFragment

class ChannelGroupsDrawerListener(
    val fragment: EpgFragment,
    val drawerViews: List<View>
) : DrawerLayout.DrawerListener {
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // no-op
    }

    override fun onDrawerOpened(drawerView: View) {
        val recyclerViewId = com.haxapps.waveiptv.R.id.recyclerViewChannelGroups
        for (view in drawerViews) {
            view.nextFocusRightId = recyclerViewId
        }
    }

    override fun onDrawerClosed(drawerView: View) {
        fragment.onChannelGroupsClosed()
    }

    override fun onDrawerStateChanged(newState: Int) {
        // no-op
    }
}
