package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport
import com.albevo.wave_iptv.dao.CustomGroupEntryDao

/**
 * Takes one content item out of a custom group; nothing happens when the group does not hold it.
 */
class RemoveCustomGroupEntryLambda(
    private val repository: GroupRepositoryOrReport,
    private val groupId: Long,
    private val playlistId: Long,
    private val contentId: Long,
    private val contentType: String,
) {
    suspend operator fun invoke() {
        (repository.c as CustomGroupEntryDao).removeEntry(groupId, contentId, playlistId, contentType)
    }
}
