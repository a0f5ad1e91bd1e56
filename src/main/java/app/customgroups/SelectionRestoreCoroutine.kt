/*
 * Restores a group's selected items from the database. A groupId of -1 instead clears the
 * selection and refreshes the selection button.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

suspend fun selectionRestore(groupId: Long, activity: CustomGroupManagementActivity) {
    if (groupId != -1L) {
        activity.restoreSelectionFromDatabase(activity.selectedGroupId, groupId)
    } else {
        activity.selectedKeys = emptySet()
        activity.updateSelectionButton()
    }
}
