/*
 * Click listener whose behavior is set by the action code passed to its constructor. Action 0
 * opens PlaylistManagementActivity, and any other value opens an options dialog titled with the
 * manage-custom-groups label. It ignores the clicked view it receives and always works on the view
 * given at construction.
 */
package app.epg

import android.content.Intent
import android.view.View
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import app.util.EpgClickListener4
import app.util.IptvUtils

class EpgClickListener2(
    val action: Int,
    val view: View,
    val fragment: EpgFragment,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val view = this.view
        val fragment = this.fragment
        when (action) {
            0 -> {
                fragment.lastClickedView = view
                // One auto-reload setting is copied into all three resume flags, so groups,
                // channels and EPG either all reload on return or none do. The view and its id are
                // stored before the activity starts.
                val reload = fragment.autoReloadEnabled
                fragment.reloadGroupsOnResume = reload
                fragment.reloadChannelsOnResume = reload
                fragment.reloadEpgOnResume = reload
                fragment.saveFocusedViewId(view.id)
                val intent = Intent(fragment.requireContext(), PlaylistManagementActivity::class.java)
                fragment.startActivity(intent)
            }
            else -> {
                val title = fragment.getString(R.string.group_action_manage_custom_groups_label)
                val id = view.id
                IptvUtils.showOptionsDialog(fragment.requireActivity(), title, EpgClickListener4(fragment, view, id, 3))
            }
        }
    }
}
