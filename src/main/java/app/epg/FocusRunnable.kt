/*
 * Focuses the view at a list position when run, for example after a post so that layout has
 * happened. Every kind does the same lookup, and if no view is laid out at that position, nothing
 * happens.
 */
package app.epg

import androidx.recyclerview.widget.LinearLayoutManager

class FocusRunnable(
    private val layoutManager: LinearLayoutManager,
    private val position: Int,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> layoutManager.findViewByPosition(position)?.requestFocus()
            1 -> layoutManager.findViewByPosition(position)?.requestFocus()
            2 -> layoutManager.findViewByPosition(position)?.requestFocus()
            3 -> layoutManager.findViewByPosition(position)?.requestFocus()
            4 -> layoutManager.findViewByPosition(position)?.requestFocus()
            else -> layoutManager.findViewByPosition(position)?.requestFocus()
        }
    }
}
