package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import sa.ActionItem

internal suspend fun searchRefreshJob(
    activity: CustomGroupManagementActivity,
    group: ActionItem.CustomGroup,
    groupId: Long
) {
    // Selected keys load before the search reruns. A null query runs as an empty one, without
    // animation.
    activity.loadSelectedKeys(group.groupId, groupId)
    val query = activity.searchView.query?.toString().orEmpty()
    activity.runSearch(query, animate = false)
}
