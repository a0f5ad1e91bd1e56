/*
 * Reacts to focus moving anywhere in a window's view tree, with variant choosing what target is
 * and what gets updated. Each branch decides by walking up the parent chain from the newly focused
 * view to see which container holds it.
 */
package app.epg

import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.ProgramGuideItemView

class GlobalFocusListener(
    val target: Any?,
    val variant: Int
) : ViewTreeObserver.OnGlobalFocusChangeListener {

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (variant) {
            0 -> {
                val dispatcher = target as VerticalGridKeyHandler
                // Outside an active press nothing happens; during one, focus landing outside
                // gridView resets the key state.
                if (!dispatcher.pressActive) return

                var current: View? = newFocus
                while (current != null) {
                    if (current === dispatcher.gridView) return
                    val parent = current.getParent()
                    // The walk ends at the first parent that is not a View.
                    current = if (parent is View) parent else null
                }

                dispatcher.resetKeyState()
            }

            1 -> {
                val grid = target as ProgramGuideGridView
                var relevant = false

                val previous = grid.previousFocus

                if (previous !== newFocus) {
                    grid.onChildFocused(newFocus)
                }
                // previousFocus is consumed once: onChildFocused is skipped only when focus
                // returns to that view, and the field is then cleared.
                grid.previousFocus = null

                if (newFocus != null) {
                    var p: ViewParent? = newFocus.parent

                    while (p != null) {
                        if (p === grid) {
                            grid.lastFocused = newFocus

                            if (newFocus is ProgramGuideItemView) {
                                val anchor = grid.layoutAnchor
                                // A pending layoutAnchor suppresses reports for other items, and
                                // it is cleared after any focus inside the grid.
                                if (anchor == null || anchor === newFocus) {
                                    val schedule = newFocus.schedule
                                    val listener = grid.itemFocusListener
                                    if (listener != null) {
                                        if (schedule != null) listener.onProgramFocused(schedule)
                                    }
                                    ProgramFocusState.lastFocusedSchedule = schedule
                                }
                            }

                            grid.layoutAnchor = null
                            relevant = true
                            break
                        }
                        p = p.parent
                    }
                }

                // Focus outside the grid, or no focus at all, reports null to the listener.
                if (relevant) return

                val fragment = grid.itemFocusListener
                if (fragment != null) {
                    fragment.onProgramFocused(null)
                }
            }

            else -> {
                val holder = target as ProgramGuideRowHolder
                var parent: View? = newFocus

                // Whichever of rowGrid or container the walk meets first decides the result:
                // inside rowGrid the channel name is selected, and otherwise it is not.
                while (parent != null) {
                    if (parent === holder.rowGrid) {
                        holder.channelNameView.isSelected = true
                        return
                    }

                    if (parent === holder.container) {
                        holder.channelNameView.isSelected = false
                        return
                    }

                    parent = parent.parent as? View
                }

                holder.channelNameView.isSelected = false
            }
        }
    }
}
