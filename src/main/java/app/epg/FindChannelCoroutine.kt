/*
 * Queries the DAO for each id in the set's insertion order and returns the first channel found for
 * the time window, or null if none match or the set is empty.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

suspend fun FindChannelCoroutine(
    channelIds: LinkedHashSet<Int>,
    epgFragment: EpgFragment,
    startTime: Long,
    endTime: Long
): ChaineTVEntity? {
    var channel: ChaineTVEntity? = null
    for (channelId in channelIds) {
        channel = epgFragment.database.getChaineTvDao().findFirstById(channelId, startTime, endTime)
        if (channel != null) {
            break
        }
    }
    return channel
}
