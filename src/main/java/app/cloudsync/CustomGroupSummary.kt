/*
 * Pairs a group with its counts of entries and of playlists.
 */
package app.cloudsync

import com.albevo.wave_iptv.entity.GroupEntity

data class CustomGroupSummary(val group: GroupEntity, val entryCount: Int, val playlistCount: Int)
