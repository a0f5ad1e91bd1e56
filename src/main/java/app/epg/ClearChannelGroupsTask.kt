/*
 * Clears the fragment's group adapter using empty groups and counts; skipped when the adapter is
 * null.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class ClearChannelGroupsTask(private val f: EpgFragment) {
    suspend fun run() {
        f.channelGroupAdapter?.updateGroupsAndCounts(emptyList(), emptyMap())
    }
}
