/*
 * Updates a group's name through the repository on the IO dispatcher, suspending the caller until
 * the update returns.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun channelUpdateTask(activity: CustomGroupManagementActivity, groupId: Long, name: String?) {
    withContext(Dispatchers.IO) {
        activity.repository.updateGroup(groupId, name)
    }
}
