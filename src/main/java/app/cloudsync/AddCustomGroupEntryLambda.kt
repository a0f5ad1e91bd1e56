/*
 * Looks up an existing entry by group, content id, playlist and content type; if there is none, it
 * inserts a new entry stamped with the user, the current time and a position taken from the
 * group's entry count, then returns true.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import java.util.Date

/**
 * Adds one content item at the end of a custom group. False when the group already holds it.
 */
class AddCustomGroupEntryLambda(
    private val repository: GroupRepositoryOrReport,
    private val groupId: Long,
    private val userId: Long,
    private val playlistId: Long,
    private val contentType: String,
    private val contentId: Long,
) {
    suspend operator fun invoke(): Boolean {
        val dao = repository.c as CustomGroupEntryDao
        if (dao.findEntry(groupId, contentId, playlistId, contentType) != null) return false
        dao.insertEntry(CustomGroupEntryEntity().apply {
            groupId = this@AddCustomGroupEntryLambda.groupId
            contentType = this@AddCustomGroupEntryLambda.contentType
            contentId = this@AddCustomGroupEntryLambda.contentId
            playlistId = this@AddCustomGroupEntryLambda.playlistId
            userId = this@AddCustomGroupEntryLambda.userId
            addedAt = Date()
            // The count is read before the insert, so a group holding 3 entries gives the new
            // entry position 3.
            position = dao.countEntries(this@AddCustomGroupEntryLambda.groupId)
        })
        return true
    }
}
