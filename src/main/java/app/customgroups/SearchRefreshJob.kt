/*
 * Restores the group's saved selection from the database, then reruns the search with the search
 * view's current text, or an empty string when it is null.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.model.ActionItem

internal suspend fun searchRefreshJob(
    activity: CustomGroupManagementActivity,
    group: ActionItem,
    groupId: Long
) {
    activity.restoreSelectionFromDatabase(group.id, groupId)
    val query = activity.searchView.query?.toString().orEmpty()
    activity.runSearch(query, immediate = false)
}
