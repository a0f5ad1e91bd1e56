/*
 * Loads the LIVE custom groups for a playlist and source from the fragment's repository, sorted
 * with SortComparator(9).
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class LiveGroupLoader(
    val fragment: EpgFragment,
    val playlistId: Long,
    val sourceId: Long
) {
    suspend fun load() =
        fragment.customGroupRepository
            .g(playlistId, sourceId, "LIVE")
            .sortedWith(SortComparator(9))
}
