/*
 * Applies a group selection. It stores the fragment's current group name, the given channels and
 * the last selected group ID in ChannelCache, sets groupChanged, then loads the given date.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class GroupSelectLambda(
    val fragment: EpgFragment,
    val date: org.threeten.bp.LocalDate,
    val channels: List<com.albevo.wave_iptv.ChaineTVEntity>
) {
    suspend fun invokeSuspend() {
        val channels = channels
        val epgFragment = fragment
        ChannelCache.setCurrentGroup(epgFragment.currentGroupName)
        ChannelCache.setChannels(channels)
        ChannelCache.setLastSelectedGroupId(epgFragment.lastSelectedGroupId)
        epgFragment.groupChanged = true
        epgFragment.loadForDate(date)
    }
}
