/*
 * On failure, drops the caches for the selected type, queues the group id as pending and reloads
 * content on the UI thread through code 2.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.epg.PendingIdQueue

class ErrorHandler(
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long
) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        activity.invalidateCaches(activity.selectedType)
        PendingIdQueue.addPendingId(groupId)
        activity.runOnUiThread(DeferredFocusRunnable(activity, 2))
    }
}
