package app.util

import android.content.Intent
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * The EPG's "manage custom groups" button behind the section paywall (kind 3): once access is
 * granted the custom-group screen opens on the live channels, and the button keeps its focus for
 * the return, when the guide reloads its groups.
 */
class EpgClickListener4(
    val fragment: EpgFragment,
    val view: View,
    val viewId: Int,
    val kind: Int,
) : PremiumCallback {

    override fun onConfirm() {
        fragment.lastClickedView = view
        fragment.reloadGroupsOnResume = true // the groups made there are in the drawer on return
        fragment.saveFocusedViewId(viewId)
        val intent = Intent(fragment.requireContext(), CustomGroupManagementActivity::class.java).apply {
            putExtra("extra_group_type", "LIVE")
            putExtra("extra_entrypoint", "entry_epg")
        }
        fragment.startActivity(intent)
    }

    override fun onClose() {
        view.requestFocus()
    }
}
