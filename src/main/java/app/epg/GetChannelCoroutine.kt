package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

// Loads the channel; null if it is missing or the lookup fails
suspend fun GetChannelCoroutine(
    epgFragment: EpgFragment,
    channelId: Int?,
    startTime: Long,
    endTime: Long
): ChaineTVEntity? {
    // Any exception from the lookup is treated like a missing channel and gives null.
    return try {
        epgFragment.database.getChaineTvDao().findFirstById(channelId ?: return null, startTime, endTime)
    } catch (e: Exception) {
        return null
    }
}
