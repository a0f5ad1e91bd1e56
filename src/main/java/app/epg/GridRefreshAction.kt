package app.epg

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

/**
 * Applies updated programs to the grid and then scrolls to the focused channel. It returns
 * post()'s result, or Unit when no scroll happens.
 */
class GridRefreshAction(
    private val recyclerView: RecyclerView,
    private val pairs: ArrayList<Pair<String, ProgramGuideSchedule>>,
    private val fragment: EpgFragment,
    private val selectedCat: Ref.ObjectRef<String?>,
    private val scrollPosition: Ref.IntRef,
    private val focusRect: Rect
) : () -> Any {

    override fun invoke(): Any {
        val animator = recyclerView.itemAnimator
        // With no item animator, each updateProgram gives no change animation. The old animator is
        // restored 300 ms later.
        recyclerView.itemAnimator = null

        pairs.forEach { (cat, updatedSchedule) ->
            fragment.gridAdapter!!.updateProgram(cat, updatedSchedule)
            // Only for the currently selected category
            if (selectedCat.element == cat) {
                // Only the selected category's program refreshes the detail panel, and it is
                // posted to run after this batch.
                recyclerView.post { fragment.maybeUpdateDetailPanelForProgram(updatedSchedule) }
            }
        }
        recyclerView.postDelayed({ recyclerView.itemAnimator = animator }, 300)

        // Only scroll to the selected channel if focus is not on a menu or toggle button
        val activity = fragment.activity
        val currentFocusId = activity?.currentFocus?.id
        // List of menu button and view toggle IDs that should not trigger channel scrolling
        val menuAndToggleIds = listOf(
            R.id.menuFilmsClickable,
            R.id.menuSeriesClickable,
            R.id.menuChainesClickable,
            R.id.menuSearchClickable,
            R.id.menuSettingsClickable,
            R.id.menuProfileClickableEpg,
            R.id.menuFavorisClickableEpg,
            R.id.programguide_toggle_view_mode,
            R.id.programguide_day_filter
        )
        // A null focus id is not in the list, so it still leads to a scroll.
        val isAfterMenuClick = currentFocusId in menuAndToggleIds
        return if (!isAfterMenuClick) {
            // isAfterMenuClick is always false on this branch.
            recyclerView.post(ScrollToFocusedChannel(focusRect, recyclerView, fragment, scrollPosition, selectedCat, isAfterMenuClick))
        } else {
            // Clear the scroll flag
            fragment.isScrollPending = false
            Unit
        }
    }
}
