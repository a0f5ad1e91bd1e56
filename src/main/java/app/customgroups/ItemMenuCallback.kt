/*
 * Opens the action menu for the tapped group by passing the item's id to showGroupActions, with a
 * type label chosen by kind: 0 gives LIVE, 1 gives VOD, and every other value gives SERIE.
 */
package app.customgroups

import android.view.View
import app.model.ActionItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Ouvre les actions d'un groupe ; [kind] choisit le type (LIVE / VOD / SERIE).
 */
class ItemMenuCallback(
    private val activity: CustomGroupManagementActivity,
    private val kind: Int
) : Function2<ActionItem, View, Unit> {

    override fun invoke(item: ActionItem, anchor: View) {
        val groupId = item.id
        // The label is fixed per instance, so each content type needs its own callback.
        when (kind) {
            0 -> CustomGroupManagementActivity.showGroupActions(
                activity,
                "LIVE",
                groupId
            )

            1 -> CustomGroupManagementActivity.showGroupActions(
                activity,
                "VOD",
                groupId
            )

            else -> CustomGroupManagementActivity.showGroupActions(
                activity,
                "SERIE",
                groupId
            )
        }
    }
}
