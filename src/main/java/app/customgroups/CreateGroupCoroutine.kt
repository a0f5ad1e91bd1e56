/*
 * Creates a custom group and makes it the selected group of its type. It then shows a confirmation
 * toast and reloads the screen with refreshed groups.
 */
package app.customgroups

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.epg.PendingIdQueue

suspend fun createGroup(
    sourceId: Long,
    targetId: Long,
    activity: CustomGroupManagementActivity,
    type: String,
    name: String,
    hex: String
) {
    // The insert runs on IO inside createGroupData. The toast and activity updates below need the
    // main thread, which the caller's lifecycleScope launch provides.
    val created = createGroupData(sourceId, targetId, activity, type, name, hex)
    activity.selectedGroupIds[type] = created.id
    activity.selectedType = type
    activity.selectedGroupId = created.id
    activity.invalidateCaches(type)
    PendingIdQueue.addPendingId(created.id)
    Toast.makeText(activity, R.string.custom_groups_toast_group_created, Toast.LENGTH_SHORT)
        .show()
    activity.reloadContent(
        preservePendingSelection = true,
        refreshGroups = true
    )
}
