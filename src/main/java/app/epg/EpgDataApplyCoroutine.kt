/*
 * Applies loaded channels and programs to the guide. It passes them to the guide manager with the
 * system zone, restores the current scroll position, logs the counts and records the group as
 * current in ChannelCache. It then handles a pending one-time scroll reset and, when the shown
 * date is today, scrolls the guide to the current time.
 */
package app.epg

import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import app.util.FocusRunnable
import app.util.ThreeTenZoneGuard
import kotlinx.coroutines.CoroutineScope

class EpgDataApplyCoroutine(
    val fragment: EpgFragment,
    val channels: ArrayList<SimpleChannel>,
    val programs: Map<String, ArrayList<EpgProgramListData>>,
    val group: LocalDate,
    val groupId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val fragment = fragment
        val guideManager = fragment.guideManager
        val zone = ThreeTenZoneGuard.resolveSystemZone(fragment.context)
        guideManager.setGuideData(channels, programs, group, zone)
        fragment.applyScrollPosition(ScrollPosition.CURRENT)

        val channelsSize = channels.size
        // This counts map entries, not the individual program items in each list.
        val programsSize = programs.size
        fragment.logDebug("loadEpgDataSilently:dbApplied", "group=$groupId channels=$channelsSize programs=$programsSize")
        ChannelCache.setCurrentGroup(groupId)
        if (fragment.resetScrollPending) {
            // Bring the program grid back to its first row once.
            fragment.resetScrollPending = false
            val view = fragment.view
            if (view != null) {
                val recyclerView = view.findViewById<RecyclerView>(R.id.programguide_grid)
                if (recyclerView != null) {
                    recyclerView.stopScroll()
                    recyclerView.scrollToPosition(0)
                    // The focus step is posted, so it runs on a later pass of the UI thread after
                    // the stop and scroll requests.
                    recyclerView.post(FocusRunnable(recyclerView, 3))
                }
            }
            // The pending target is cleared even when the view or the grid is missing, so the
            // reset is consumed either way.
            fragment.pendingScrollTarget = null
        }
        // The guide jumps to the current time only when the LocalDate shown equals today's date in
        // the default zone.
        if (group == LocalDate.now()) {
            val timeInMillis = System.currentTimeMillis()
            fragment.isAutoScrolling = true
            fragment.guideManager.scrollToTime(timeInMillis)
        }
        // The flag is cleared on both paths, so it stays true only while scrollToTime runs.
        fragment.isAutoScrolling = false
    }
}
