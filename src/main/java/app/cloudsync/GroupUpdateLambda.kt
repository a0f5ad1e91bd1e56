/*
 * Forwards a rename and reorder of one group to the repository's renameGroup and returns its
 * Boolean result unchanged.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport

class GroupUpdateLambda(
    private val repository: GroupRepositoryOrReport,
    private val userId: Long,
    private val playlistId: Long,
    private val groupId: Long,
    private val newName: String,
    private val newOrder: Long
) {
    suspend operator fun invoke(): Boolean {
        return repository.renameGroup(userId, playlistId, groupId, newName, newOrder)
    }
}
