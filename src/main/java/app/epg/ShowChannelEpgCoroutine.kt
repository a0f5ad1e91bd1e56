/*
 * Fetches custom groups for the time window on the IO dispatcher. If the fragment is still
 * attached, it shows programs for them at the selection's anchor, or a toast when there are none.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the list on the IO dispatcher, then shows it for the selected item.
suspend fun ShowChannelEpgCoroutine(
    epgFragment: EpgFragment,
    selection: EpgSelection,
    startTime: Long,
    endTime: Long,
) {
    val groups = withContext(Dispatchers.IO) {
        epgFragment.loadCustomGroups(startTime, endTime)
    }
    // The fragment may detach during the IO load, and requireContext would then throw.
    if (!epgFragment.isAdded) return
    if (!groups.isNullOrEmpty()) {
       epgFragment.showProgramsForGroup(
            selection.anchorView,
            groups,
            selection.channelId,
            startTime,
            endTime,
        )
    } else {
        Toast.makeText(epgFragment.requireContext(), R.string.custom_groups_picker_empty, Toast.LENGTH_SHORT).show()
    }
}
