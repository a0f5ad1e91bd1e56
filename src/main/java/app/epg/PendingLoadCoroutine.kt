/*
 * Stores the fragment's current group name, the given channel list and the selected group id in
 * ChannelCache, marks the channels as restored, then loads the program guide for the given date.
 */
package app.epg

import org.threeten.bp.LocalDate

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class PendingLoadCoroutine(
    val adapter: EpgFragment,
    val date: LocalDate,
    val adapter_programme_channel: List<ChaineTVEntity>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        ChannelCache.setCurrentGroup(adapter.currentGroupName)
        ChannelCache.setChannels(adapter_programme_channel)
        ChannelCache.setLastSelectedGroupId(adapter.selectedGroupId)
        adapter.channelsRestored = true
        adapter.loadProgramGuide(date)
    }
}
