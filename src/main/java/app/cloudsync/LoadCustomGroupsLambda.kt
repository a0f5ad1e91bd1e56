/*
 * Returns the custom groups for one user, playlist and content type straight from the group query,
 * with no filtering or mapping.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.GroupEntity

class LoadCustomGroupsLambda(
    private val repository: GroupRepositoryOrReport,
    private val userId: Long,
    private val playlistId: Long,
    private val typeContenu: String
) {
    suspend operator fun invoke(): List<GroupEntity>? {
        return (repository.b as GroupDao).getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, typeContenu)
    }
}
