/*
 * Applies a group chosen through a navigation target to the EPG fragment. It stores the target's
 * group id, takes the group name from the given string, applies the selection, records the id in
 * ChannelCache and finally reloads the program guide for the selected date. When the group list
 * adapter exists, its selection is moved to the group. If auto-scroll is enabled in the settings,
 * the list is also scrolled to that group.
 */
package app.epg

import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import app.background.EpgNavigationTarget
import kotlinx.coroutines.CoroutineScope

class GroupSelectCoroutine(
    val adapter: EpgFragment,
    val coreDataProgram: EpgNavigationTarget,
    val adapter_programme_channel: String,
    val group: GroupEntity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val b1 = coreDataProgram.targetGroupId
        adapter.saveSelectedGroupId(b1)
        adapter.currentGroupName = adapter_programme_channel
        adapter.applyGroupSelection(b1, group)
        ChannelCache.setLastSelectedGroupId(b1)
        val groupAdapter = adapter.channelGroupAdapter
        if (groupAdapter != null) {
            groupAdapter.selectGroupById(b1)
            if (adapter.getEpgSettings().isGroupAutoScrollEnabled()) {
                val index = groupAdapter.indexOfId(b1)
                // indexOfId gives -1 when the group is not in the adapter, and in that case no
                // scroll is attempted.
                if (index != -1) {
                    when (val layoutManager = adapter.recyclerViewChannelGroups.layoutManager) {
                        is StickyFocusLinearLayoutManager ->
                            layoutManager.scrollToPositionCentered(adapter.recyclerViewChannelGroups, index)

                        is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(index, 0)

                        else -> adapter.recyclerViewChannelGroups.scrollToPosition(index)
                    }
                }
            }
        }
        adapter.loadProgramGuide(adapter.selectedDate)
    }
}
