/*
 * Scrolls the channel list to the channel whose id matches the key and schedules focus on it, or
 * clears channel focus when focus should not be shown.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class ChannelScrollCoroutine(private val showFocus: Boolean, private val channelKey: String?, private val fragment: EpgFragment) {
    /**
     * A null key or an id that is not found does nothing; before the grid is ready, focus is
     * retried after 300 ms.
     */
    fun run() { if (showFocus) { channelKey?.let { key -> fragment.currentChannels.indexOfFirst { it.id == key }.takeIf { it >= 0 }?.let { idx -> if (fragment.isGridReady) { fragment.getChannelListView().scrollToPosition(idx); fragment.getChannelListView().post(EpgFocusRunnable(fragment, idx, 3)) } else fragment.getChannelListView().postDelayed(EpgFocusRunnable(fragment, idx, 4), 300) } } } else fragment.updateChannelFocus(false) }
}
