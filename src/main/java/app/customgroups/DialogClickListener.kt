/*
 * Routes a click in a custom group dialog. With action 0 it launches the group's deletion as a
 * coroutine on the activity's lifecycle scope and ignores `which`. Otherwise the clicked list
 * position picks rename or delete.
 */
package app.customgroups

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.cloudsync.CustomGroupSummary
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.launch

class DialogClickListener(
    private val activity: CustomGroupManagementActivity,
    private val summary: CustomGroupSummary,
    private val action: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (action == 0) {
            activity.lifecycleScope.launch {
                DeleteGroupCoroutine(activity, summary).invoke()
            }
        } else {
            // Positions other than 0 and 1 do nothing.
            when (which) {
                0 -> activity.showRenameDialog(summary)
                1 -> activity.showDeleteDialog(summary)
            }
        }
    }
}
