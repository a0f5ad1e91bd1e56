/*
 * Loads the entries stored for one group and maps each to a CustomGroupEntryKey of content id,
 * playlist id and content type, keeping their order.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport
import com.albevo.wave_iptv.dao.CustomGroupEntryDao

class LoadCustomGroupEntriesLambda(
    private val repository: GroupRepositoryOrReport,
    private val groupId: Long
) {
    suspend operator fun invoke(): List<CustomGroupEntryKey> {
        return (repository.c as CustomGroupEntryDao).getEntries(groupId).map { entry ->
            CustomGroupEntryKey(entry.contentId, entry.playlistId, entry.contentType)
        }
    }
}
