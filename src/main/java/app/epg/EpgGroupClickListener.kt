package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * The guide tooltip's "add to group" option: opens the picker of the custom groups for the
 * channel; startTime and endTime are the user and playlist ids the picker is handed.
 */
internal class EpgGroupClickListener(
    private val fragment: EpgFragment,
    private val anchorView: View,
    private val groups: List<GroupEntity>,
    private val channelNumber: Long,
    private val startTime: Long,
    private val endTime: Long
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.dismissPopup()
        fragment.showProgramsForGroup(anchorView, groups, channelNumber.toString(), startTime, endTime)
    }
}
