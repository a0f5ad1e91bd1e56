/*
 * Renames a custom group on the IO dispatcher. Once that returns, it clears the selected type's
 * caches, queues the group id as pending, shows a toast and reloads content.
 */
package app.customgroups

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.epg.PendingIdQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cloudsync.CustomGroupSummary

class RenameGroupAction(
    private val activity: CustomGroupManagementActivity,
    private val group: CustomGroupSummary,
    private val name: String
) {
    suspend operator fun invoke() {
        val imageDispatcher : CoroutineDispatcher = Dispatchers.IO
        val imageLoader = RenameGroupCoroutine(activity, group, name)
        withContext(imageDispatcher) {
            imageLoader.invoke()
        }
        // withContext resumes here only after the rename finishes. Because the toast and the
        // reload touch the UI, invoke must be called from the main thread.
        activity.invalidateCaches(activity.selectedType)
        PendingIdQueue.addPendingId(group.group.id)
        Toast.makeText(activity, R.string.custom_groups_toast_group_renamed, Toast.LENGTH_SHORT).show()
        activity.reloadContent(true, true)
    }
}
