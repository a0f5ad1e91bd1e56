/*
 * Switches the EPG screen to one channel group. select() marks the group on the fragment, starts
 * loading its channels and records its name. It then highlights the group in the group list and
 * scrolls to it before reapplying the fragment's current state.
 */
package app.epg

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager

class ChannelGroupSelector(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val groupName: String
) {

    fun select() {
        fragment.selectGroup(groupId)
        fragment.loadChannelsForGroup(groupId, null)
        fragment.currentGroupName = groupName
        fragment.channelGroupAdapter?.let { adapter ->
            val position = adapter.indexOfId(groupId)
            // indexOfId returns -1 when the group is absent. In that case nothing is highlighted
            // or scrolled and only a warning is logged.
            if (position != -1) {
                adapter.selectGroupById(groupId)
                val recyclerView = fragment.recyclerViewChannelGroups
                // The StickyFocusLinearLayoutManager branch is tested first, so it takes
                // precedence over the LinearLayoutManager branch. Offset 0 puts the group at the
                // list's top edge.
                when (val layoutManager = recyclerView.layoutManager) {
                    is StickyFocusLinearLayoutManager -> {
                        layoutManager.scrollToPositionCentered(
                            fragment.recyclerViewChannelGroups,
                            position
                        )
                    }
                    is LinearLayoutManager -> {
                        layoutManager.scrollToPositionWithOffset(position, 0)
                    }
                    else -> {
                        fragment.recyclerViewChannelGroups.scrollToPosition(position)
                    }
                }
            } else {
                Log.w(
                    "com.albevo.wave_iptv.EpgFragment",
                    "onResume: Groupe ID $groupId non trouvé dans channelGroupAdapter"
                )
            }
        }
        // Runs whether or not the group was found, and also when the adapter is null.
        fragment.applyState(fragment.currentState)
    }
}
