/*
 * Maps a group to its export form through the repository, off the main thread.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun repositoryLookupTask(activity: CustomGroupManagementActivity, firstGroupId: Long?, groupId: Long) =
    withContext(Dispatchers.IO) {
        // A null firstGroupId makes this throw NullPointerException.
        activity.repository.mapToExportGroup(firstGroupId!!)
    }
