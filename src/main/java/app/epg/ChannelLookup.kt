package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

/** Cherche une chaîne en base à partir d'une liste de clés, dans l'ordre proposé. */
internal class ChannelLookup(
    private val channelKeys: LinkedHashSet<String>,
    private val epgFragment: EpgFragment,
    private val userId: Long,
    private val playlistId: Long
) {
    suspend fun run(): ChaineTVEntity? {
        var match: ChaineTVEntity? = null
        // Keys are tried in the set's insertion order and the first hit wins; an empty set returns
        // null.
        for (key in channelKeys) {
            match = key.toIntOrNull()?.let { epgFragment.database.getChaineTvDao().findFirstById(it, playlistId, userId) }
            if (match != null) break
        }
        return match
    }
}
