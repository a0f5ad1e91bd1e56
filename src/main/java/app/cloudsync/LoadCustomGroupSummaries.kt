/*
 * Lists a user's custom groups for one playlist and type, then builds a summary for each with two
 * counts taken per group. The parameter named where is passed as the type argument of the group
 * query.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao

class LoadCustomGroupSummaries(
    private val repository: GroupRepositoryOrReport,
    private val userId: Long,
    private val playlistId: Long,
    private val where: String
) {
    suspend operator fun invoke(): List<CustomGroupSummary> {
        return (repository.b as GroupDao).getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, where)
            .map { groupe ->
                val customGroupEntryDao = repository.c as CustomGroupEntryDao
                // Two count queries run for every group, so n groups cost 2n extra queries, one
                // after another.
                val count = customGroupEntryDao.countEntries(groupe.id)
                val countEntries = customGroupEntryDao.countPlaylistsInGroup(groupe.id)
                // The summary gets countEntries as its entry count and countPlaylistsInGroup as
                // its playlist count.
                CustomGroupSummary(groupe, count, countEntries)
            }
    }
}
