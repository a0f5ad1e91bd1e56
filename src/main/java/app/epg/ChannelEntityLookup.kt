/*
 * Walks the ids in insertion order and returns the first channel that findFirstById reports for
 * the day window, or null when no id matches or the set is empty.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import java.util.LinkedHashSet

/**
 * [ChannelEntityLookup] — returns the first channel found in the database for the given ids.
 */
internal class ChannelEntityLookup(
    private val ids: LinkedHashSet<String>,
    private val fragment: EpgFragment,
    private val dayStart: Long,
    private val dayEnd: Long
) {

    fun run(): ChaineTVEntity? {
        val iterator = ids.iterator()
        var entity: ChaineTVEntity? = null
        while (iterator.hasNext()) {
            val s = iterator.next()
            // An id that does not parse as an Int yields null here, so it is skipped without a
            // database query.
            entity = s.toIntOrNull()?.let { fragment.database.getChaineTvDao().findFirstById(it, dayEnd, dayStart) }
            if (entity != null) break
        }
        return entity
    }
}
