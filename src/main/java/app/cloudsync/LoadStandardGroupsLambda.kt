/*
 * Lists the visible, non-custom groups of one playlist and type that belong to this user or to no
 * user, each with its item count. The count query depends on the type, and groups with no items
 * are dropped.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport
import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.dao.GroupDao

class LoadStandardGroupsLambda(
    private val repository: GroupRepositoryOrReport,
    private val playlistId: Long,
    private val typeContenu: String,
    private val userId: Long
) {
    suspend operator fun invoke(): List<StandardGroup> {
        return (repository.b as GroupDao).getGroupsOfType(playlistId, typeContenu)
            .filter { !it.isCustom && it.isVisible && (it.userId == null || it.userId == userId) }
            .mapNotNull { groupe ->
                val compte: Int = when (typeContenu) {
                    "VOD" -> (repository.d as FilmDao).countFilmsInCategory(userId, playlistId, groupe.id)
                    "SERIE" -> (repository.e as SerieDao).countMatching(userId, playlistId, groupe.id)
                    "LIVE" -> (repository.f as ChaineTVDao).countInGroup(groupe.id, userId, playlistId)
                    else -> 0
                }
                // A type other than VOD, SERIE or LIVE counts 0, so that type always yields an
                // empty list.
                if (compte <= 0) {
                    null
                } else {
                    // The name falls back from customName to originalName to categoryId, then to
                    // an empty string.
                    StandardGroup(groupe.id, groupe.customName ?: groupe.originalName ?: groupe.categoryId ?: "", compte)
                }
            }
    }
}
