/*
 * Handles a tap in the color palette dialog. It saves the chosen color for one group on an IO
 * coroutine. When the job finishes, completion goes to ErrorHandler.
 */
package app.customgroups

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ColorPaletteClickListener(
    private val paletteOptions: List<ColorOption>,
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // An index outside the list yields null, so a null hex is passed on, the same as for an
        // option without a color.
        val option = paletteOptions.getOrNull(which)
        activity.lifecycleScope.launch(
            Dispatchers.IO
        ) {
            channelUpdateTask(activity, groupId, option?.hex)
        }.invokeOnCompletion(ErrorHandler(activity, groupId))
    }
}
