/*
 * Runs the repository's group-scoped content search on the IO dispatcher and returns its result to
 * the suspended caller.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun channelQueryTask(
    activity: CustomGroupManagementActivity,
    firstGroupId: Long,
    groupId: Long,
    query: String,
    itemId: Long
) = withContext(Dispatchers.IO) {
    // Arguments go in a different order from this function's own parameters.
    activity.repository.searchContentByGroup(
        firstGroupId,
        groupId,
        itemId,
        activity.repository,
        query
    )
}
