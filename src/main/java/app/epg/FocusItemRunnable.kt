/*
 * Focuses one RecyclerView item when run as a posted Runnable. With flag 0 it scrolls the item to
 * the top before focusing it; with any other flag it focuses the item only if it is already laid
 * out.
 */
package app.epg

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FocusItemRunnable(
    private val manager: LinearLayoutManager,
    private val position: Int,
    private val recyclerView: RecyclerView,
    private val flag: Int
) : Runnable {
    override fun run() {
        when (flag) {
            0 -> {
                manager.scrollToPositionWithOffset(position, 0)
                val inner = recyclerView.findViewHolderForAdapterPosition(position)
                inner?.itemView?.requestFocus()
            }
            else -> {
                val itemAt = manager.findViewByPosition(position)
                // The RecyclerView fallback runs only when no view sits at the position; a false
                // return from requestFocus does not trigger it.
                itemAt?.requestFocus() ?: recyclerView.requestFocus()
            }
        }
    }
}
