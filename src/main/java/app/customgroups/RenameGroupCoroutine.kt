/*
 * Reads the activity's repository and the group's id, then builds a GroupRenamer with that id,
 * repository and new name on the IO dispatcher, suspending until it returns.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cloudsync.CustomGroupSummary
import app.cloudsync.GroupRenamer

class RenameGroupCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val group: CustomGroupSummary,
    private val name: String
) {
    suspend fun invoke() {
        val repository = activity.repository
        val id: Long = group.group.id
        withContext(Dispatchers.IO) { GroupRenamer(id, repository, name) }
    }
}
