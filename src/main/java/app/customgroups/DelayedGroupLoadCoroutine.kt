/*
 * Loads the named group's items, first waiting 250 ms when delay is true.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

suspend fun delayedGroupLoad(
    delay: Boolean,
    activity: CustomGroupManagementActivity,
    groupName: String
) {
    if (delay) kotlinx.coroutines.delay(250)
    activity.loadGroupItems(groupName)
}
