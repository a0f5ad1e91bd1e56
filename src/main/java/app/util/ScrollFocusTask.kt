/*
 * Runnable that scrolls a RecyclerView to an adapter position, moves focus to the item there, or
 * does both, depending on mode.
 */
package app.util

import android.util.Log
import androidx.recyclerview.widget.RecyclerView

class ScrollFocusTask(
    val recyclerView: RecyclerView,
    val position: Int,
    val mode: Int
) : Runnable {
    override fun run() {
        val position = this.position
        val recyclerView = this.recyclerView
        when (mode) {
            0 -> {
                // findViewByPosition only finds a row that is already laid out, so focus moves
                // only if the row was on screen before the scroll.
                recyclerView.scrollToPosition(position)
                recyclerView.layoutManager?.findViewByPosition(position)?.requestFocus()
            }
            1 -> {
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
            }
            2 -> {
                // Scrolls now and posts a mode 3 task 150 ms later, giving layout time to bind the
                // row before focus is requested.
                recyclerView.scrollToPosition(position)
                recyclerView.postDelayed(ScrollFocusTask(recyclerView, position, 3), 150L)
            }
            3 -> {
                recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
            }
            4 -> {
                recyclerView.scrollToPosition(position)
                recyclerView.layoutManager?.findViewByPosition(position)?.requestFocus()
            }
            5 -> {
                // Only scrolls, through the layout manager, and just logs when none is attached.
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(position)
                } else {
                    Log.w("VideoPlayerActivity_TV", "loadAndFillEpg (UI): layout manager absent, scroll skipped.")
                }
            }
            else -> {
                // Any other mode scrolls and focuses like mode 0, and ignores exceptions such as a
                // missing layout manager.
                try {
                    recyclerView.scrollToPosition(position)
                    recyclerView.layoutManager!!.findViewByPosition(position)?.requestFocus()
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }
}
