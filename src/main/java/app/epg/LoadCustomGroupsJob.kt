/*
 * Loads the LIVE custom groups for the channel pair, sorted by SortComparator(7). Any failure is
 * logged and returns null instead of throwing.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

private suspend fun EpgFragment.loadCustomGroupsJob(
    channelIdA: Long,
    channelIdB: Long
) = runCatching {
    customGroupRepository
        .g(channelIdA, channelIdB, "LIVE")
        .sortedWith(SortComparator(7))
}.onFailure {
    Log.e("com.albevo.wave_iptv.EpgFragment", "performEpgAddToCustomGroup: unable to load custom groups", it)
}.getOrNull()
