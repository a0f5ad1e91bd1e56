/*
 * Deletes one group by id. It looks the group up first and returns at once if it is absent;
 * otherwise it hands the repository, id and found group to a DeferredStepRunnable run inside
 * runInTransaction.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.dao.GroupDao

class DeleteCustomGroupLambda(
    private val repository: GroupRepositoryOrReport,
    private val groupId: Long
) {
    suspend operator fun invoke() {
        val groupe = (repository.b as GroupDao).getGroupById(groupId) ?: return
        (repository.a as AppDatabase).runInTransaction(
            androidx.media3.exoplayer.video.DeferredStepRunnable(repository, groupId, groupe, 6)
        )
    }
}
