/*
 * Prepares a group name dialog once it is shown. It focuses the text input and posts a delayed
 * runnable built from the input, the activity and 21. It then sets the dialog's background and
 * lets the activity style the buttons.
 */
package app.customgroups

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import app.epg.ActionRunnable
import com.google.android.material.textfield.TextInputEditText
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class DialogShowListener(
    private val input: TextInputEditText,
    private val activity: CustomGroupManagementActivity,
    private val dialog: AlertDialog,
    // Both modes prepare the shown dialog the same way
    private val dialogMode: Int,
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        input.requestFocus()
        input.requestFocus()
        // postDelayed runs the runnable at least 50 ms later on the input's thread, after this
        // show callback has returned.
        input.postDelayed(ActionRunnable(input, activity, 21), 50)
        // The safe call skips the background when the dialog has no window.
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        activity.styleDialogButtons(dialog)
    }
}
