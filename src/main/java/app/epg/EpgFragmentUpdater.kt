/*
 * Copies the fragment's current group, the given channels and its selected group id into
 * ChannelCache, marks the fragment's cache as loaded, then refreshes its channels at the current
 * selection.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

class EpgFragmentUpdater(private val fragment: EpgFragment, private val channels: List<ChaineTVEntity>) {
    fun run() {
        ChannelCache.setCurrentGroup(fragment.currentGroup)
        ChannelCache.setChannels(channels)
        ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
        fragment.cacheLoaded = true
        fragment.refreshChannels(fragment.currentSelection)
    }
}
