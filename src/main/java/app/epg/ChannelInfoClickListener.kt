/*
 * Routes an item action in the guide to the fragment's channel options menu, passing the tapped
 * view, the channel's id and the program, which may be null.
 */
package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment

internal class ChannelInfoClickListener(
    private val actionType: Int,
    private val fragment: EpgFragment,
) : ItemActionListener {
    override fun onItemAction(view: View, channel: MarkerInterface2, program: ProgramGuideSchedule?) {
        val f = fragment
        when (actionType) {
            // Every actionType value takes the same call, and the channel must be a SimpleChannel
            // or the cast throws.
            0 -> f.showChannelOptions(view, (channel as SimpleChannel).id, program)
            1 -> f.showChannelOptions(view, (channel as SimpleChannel).id, program)
            2 -> f.showChannelOptions(view, (channel as SimpleChannel).id, program)
            else -> f.showChannelOptions(view, (channel as SimpleChannel).id, program)
        }
    }
}
