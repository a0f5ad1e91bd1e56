/*
 * Fetches programs for a date through EpgFragment, shows them with the given entries, refreshes
 * the guide from the fragment's last request time, and then schedules an EpgActionTask 120 ms
 * later.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

class LoadProgramsAction(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val source: LocalDate,
    private val entries: ArrayList<SelectionItem>
) {
    fun run() {
        val result = EpgFragment.fetchPrograms(fragment, startTime, fragment.lastRequestTime, source)
        if (result != null) {
            fragment.showPrograms(entries, result, source)
            EpgFragment.refreshGuide(fragment, fragment.lastRequestTime)
        } else {
            // A null fetch result still renders, with an empty map, so the entries are shown with
            // no programs.
            fragment.showPrograms(entries, emptyMap<Any, Any>(), source)
            EpgFragment.refreshGuide(fragment, fragment.lastRequestTime)
        }
        // If the fragment has no view, the delayed task is never posted.
        fragment.view?.postDelayed(EpgActionTask(28, fragment), 120L)
    }
}
