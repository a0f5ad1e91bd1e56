/*
 * Runs as a suspend block that applies channel and program data already held in memory to the EPG
 * fragment and marks the guide as applied using the load start time. It then settles the load
 * state and the scroll position.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate
class ApplyCacheCoroutine(
    val loadStartTime: Long,
    val currentTimeMillis: Long,
    val fragment: EpgFragment,
    val channel: ArrayList<*>,
    val program: Map<*, *>,
    val date: LocalDate,
    val keepLoadState: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val s = "channels=${channel.size} programs=${program.size}"
        fragment.logDebug("requestingProgramGuideFor:applyCache", s)

        EpgFragment.applyGuideData(fragment, channel, program, date)
        EpgFragment.onProgramGuideApplied(fragment, loadStartTime)

        if (!keepLoadState) {
            fragment.updateLoadState(LoadState.READY)
        }
        // The pending flag is cleared after scrolling, so each request jumps to the top only once;
        // the guide is moved to the current time only when today's date is shown.
        if (fragment.scrollToTopPending) {
            fragment.getProgramGuideView().scrollToPosition(0)
            fragment.scrollToTopPending = false
        }
        if (date == LocalDate.now()) {
            fragment.scrollToNow()
        }
    }
}
