/*
 * Deletes a group on the IO dispatcher. Back on the caller's context, it clears the caches for the
 * selected type, queues the group id in PendingIdQueue, shows a toast and reloads with groups
 * refreshed.
 */
package app.customgroups

import android.widget.Toast
import app.cloudsync.CustomGroupSummary
import app.epg.PendingIdQueue
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Supprime un groupe puis rafraîchit l'écran.
 */
class DeleteGroupCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val group: CustomGroupSummary
) {
    suspend operator fun invoke() {
        val realActivity = activity
        val realGroup = group
        withContext(Dispatchers.IO) { DeleteGroupContentCoroutine(realActivity,realGroup).invoke() }
        // These steps run only after the deletion returns, so the reload no longer finds the
        // group.
        activity.invalidateCaches(activity.selectedType)
        PendingIdQueue.addPendingId(realGroup.group.id)
        Toast.makeText(activity, R.string.custom_groups_toast_group_deleted, Toast.LENGTH_SHORT).show()
        activity.reloadContent(preservePendingSelection = true,refreshGroups = true)
    }
}
