/*
 * Handles a pick from a programme-guide filter list: it receives the chosen position, and mode 0
 * treats it as a day while any other mode treats it as a part of the day. Picking the position
 * equal to initialValue changes nothing. Otherwise the fragment's selected index is stored first,
 * because the title lookup in items reads it back. The title view under rootView then shows that
 * item's displayTitle.
 */
package app.epg

import com.albevo.wave_iptv.ProgramGuideFragment
import android.view.View
import android.widget.TextView
import com.haxapps.waveiptv.R
import org.threeten.bp.LocalDate as CalendarDate
import java.util.Objects as Checks

class FilterSelectLambda(
    val initialValue: Int,
    val fragment: ProgramGuideFragment<*>,
    val rootView: View,
    val items: List<FilterOption>,
    val mode: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                // The argument must be a Number; any other type fails here with
                // ClassCastException.
                val index = (p1 as Number).toInt()
                if (index != initialValue) {
                    fragment.selectedDayIndex = index
                    val dayView = rootView.findViewById<TextView>(R.id.programguide_filter_title)
                    dayView.text = items[fragment.selectedDayIndex].displayTitle
                    fragment.didScrollToBestProgramme = false
                    fragment.setJumpToLiveVisible(false)
                    val value = items[fragment.selectedDayIndex].value
                    val dateFmt = fragment.dateFormatter
                    // Throws NullPointerException with the message "formatter" when no formatter
                    // is set; LocalDate.FROM then turns the parsed value into a LocalDate, which
                    // is both stored and passed to reloadForDate.
                    Checks.requireNonNull(dateFmt, "formatter")
                    val parsed = dateFmt.parse(value, CalendarDate.FROM)
                    fragment.selectedDate = parsed
                    fragment.reloadForDate(parsed)
                }
            }
            else -> {
                val index = (p1 as Number).toInt()
                if (index != initialValue) {
                    fragment.selectedPartOfDay = index
                    val partView = rootView.findViewById<TextView>(R.id.programguide_filter_title)
                    partView.text = items[fragment.selectedPartOfDay].displayTitle
                    // scrollToSelectedTime is reached through ProgramGuideFragment's companion,
                    // hence the with block; unlike the day branch, nothing is reloaded.
                    with(ProgramGuideFragment) { fragment.scrollToSelectedTime() }
                }
            }
        }
    }
}
