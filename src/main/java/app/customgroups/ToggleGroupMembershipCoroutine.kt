/*
 * Toggles one content item's membership in the selected group: the item is added through the
 * repository if its key is not in the activity's selectedKeys, and removed otherwise. The
 * repository work runs on the IO dispatcher. Activity state, toasts, caches and the reload are
 * updated afterwards on the calling context. Each completed change queues the group id in
 * PendingIdQueue.
 */
package app.customgroups

import android.widget.Toast
import app.epg.PendingIdQueue
import app.customgroups.preview.ChannelItem
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ajoute le contenu au groupe s'il n'est pas sélectionné, sinon le retire,
 * puis met à jour l'écran.
 */
class ToggleGroupMembershipCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val selection: ContentKey,
    private val groupId: Long,
    private val playlistId: Long,
    private val item: ChannelItem,
    private val sessionUserId: Long
) {
    suspend operator fun invoke() {
        if (selection !in activity.selectedKeys) {
            val inserted = withContext(Dispatchers.IO) {
                AddGroupEntryCoroutine(activity,groupId,sessionUserId,playlistId,item).invoke()
            }
            // An insert that returns false means the entry already existed, so selectedKeys stays
            // unchanged and only a toast is shown.
            if (inserted) {
                activity.selectedKeys = activity.selectedKeys + selection
                activity.updateSelectionButton()
                Toast.makeText(activity, R.string.custom_groups_toast_content_added, Toast.LENGTH_SHORT).show()
                CustomGroupManagementActivity.updateItemSelection(activity, selection, true)
                activity.invalidateCaches(activity.selectedType)
                PendingIdQueue.addPendingId(groupId)
                activity.reloadContent(preservePendingSelection = false, refreshGroups = activity.showSuccess)
            } else {
                Toast.makeText(activity, R.string.custom_groups_toast_content_exists, Toast.LENGTH_SHORT).show()
            }
        } else {
            withContext(Dispatchers.IO) { UpdateGroupEntryCoroutine(activity,groupId,playlistId,item).invoke() }
            activity.selectedKeys = activity.selectedKeys - selection
            activity.updateSelectionButton()
            Toast.makeText(activity, R.string.custom_groups_toast_content_removed, Toast.LENGTH_SHORT).show()
            // The removed key is saved as pendingSelection, so the next list update can scroll
            // back to it, or focus position 0 if it no longer appears.
            activity.pendingSelection = selection
            if (!activity.showSuccess) {
                 CustomGroupManagementActivity.updateItemSelection(activity, selection, false)
            }
            activity.invalidateCaches(activity.selectedType)
            PendingIdQueue.addPendingId(groupId)
            // When showSuccess is set, the current search query is run again in addition to the
            // reload.
            if (activity.showSuccess) {
                activity.runSearch(activity.searchView.query?.toString().orEmpty(), immediate = false)
            }
            activity.reloadContent(preservePendingSelection = false, refreshGroups = activity.showSuccess)
        }
    }
}
