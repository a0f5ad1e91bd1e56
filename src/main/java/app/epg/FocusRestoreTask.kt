/*
 * A Runnable that restores focus in the EPG grid; argument order picks the mode. With the fragment
 * first (kind 0) it refocuses a saved channel id or grid position and clears restoreFocusPending.
 * With the RecyclerView first (kind 1) it tries to focus the current program in the first row's
 * inner list, scrolling and retrying later if that program is off screen. When no target is found
 * it focuses the first row or the grid.
 */
package app.epg

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class FocusRestoreTask : Runnable {
    val fragment: EpgFragment
    val recyclerView: RecyclerView
    /**
     * Fixed at construction: 0 for the fragment-first constructor, 1 for the RecyclerView-first
     * one.
     */
    val kind: Int

    constructor(owner: EpgFragment, group: RecyclerView)
    {
        this.fragment = owner
        this.recyclerView = group
        this.kind = 0
    }

    constructor(owner: RecyclerView, dispatcher: EpgFragment)
    {
        this.fragment = dispatcher
        this.recyclerView = owner
        this.kind = 1
    }

    override fun run() {
        val fragment = this.fragment
        val recyclerView = this.recyclerView
        when (kind)
        {
            0 ->
            {
                // A stored channel id takes precedence; pendingFocusPosition is read only when the
                // id is null.
                if (fragment.pendingFocusChannelId != null)
                {
                    val adapter = fragment.gridAdapter!!
                    val position = adapter.getChannelPosition(fragment.pendingFocusChannelId!!)
                    // A negative position means the adapter does not hold that channel, and
                    // restoreFocusPending then stays set.
                    if (position >= 0)
                    {
                        val layoutManager = recyclerView.layoutManager as? GridLayoutManager
                        // findViewByPosition returns null for a position that is not laid out, and
                        // the pending flag is cleared even then.
                        layoutManager?.findViewByPosition(position)?.requestFocus()
                        fragment.restoreFocusPending = false
                    }
                } else if (fragment.pendingFocusPosition >= 0)
                {
                    // Fallback: focus the last focused position if no stable reference is available
                    val layoutManager = recyclerView.layoutManager as? GridLayoutManager
                    layoutManager?.findViewByPosition(fragment.pendingFocusPosition)?.requestFocus()
                    fragment.restoreFocusPending = false
                }
            }

            else ->
            {
                if (!recyclerView.hasFocus())
                {
                    recyclerView.requestFocus()
                }
                // Null when row 0 has no bound holder; every later step then falls through to the
                // final fallback.
                val itemViewLocal = recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                val programRecyclerView = itemViewLocal?.findViewById<RecyclerView>(R.id.row)
                if (programRecyclerView != null)
                {
                    val channels = fragment.programManager?.channels
                    val firstChannel = channels?.firstOrNull()
                    if (firstChannel != null)
                    {
                        val manager = fragment.programManager
                        // The cast expects the channels to be SimpleChannel items; without a
                        // current program for the first channel, control reaches the fallback.
                        if (manager?.findCurrentProgram((firstChannel as SimpleChannel).id) != null) {
                            val now = System.currentTimeMillis()
                            // Asks for the current program of row 0 at this moment; null or -1
                            // means none.
                            val index = manager?.getCurrentIndex(0, now)
                            if (index != null && index != -1)
                            {
                                val plm = programRecyclerView.layoutManager as? LinearLayoutManager
                                val first = plm?.findFirstVisibleItemPosition() ?: 0
                                val last = plm?.findLastVisibleItemPosition() ?: 0
                                // A missing layout manager gives 0..0, so only index 0 counts as
                                // visible. Example: first 3, last 7, index 5 is focused at once,
                                // while index 12 is scrolled to.
                                val range = (first..last)
                                if (index in range)
                                {
                                    // Current program is visible — focus it directly
                                    programRecyclerView.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
                                } else
                                {
                                    // Scroll to current program first, then focus after layout
                                    programRecyclerView.scrollToPosition(index)
                                    // After scrollToPosition the holder exists only after the next
                                    // layout pass, so a TaskRunnable with the row, the index and 4
                                    // is queued 150 ms later.
                                    programRecyclerView.postDelayed(
                                        TaskRunnable(
                                            programRecyclerView,
                                            index,
                                            4
                                        ), 150)
                                }
                                // Skips the fallback even when the visible holder was not found
                                // and nothing got focus.
                                return
                            }
                        }
                    }
                }
                // Focuses the first row's view if it exists, otherwise the grid itself.
                itemViewLocal?.requestFocus() ?: recyclerView.requestFocus()
            }
        }
    }
}
