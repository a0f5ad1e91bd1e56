/*
 * When run, moves focus to the laid-out view at position 0. The index value does not change which
 * view is chosen.
 */
package app.customgroups

import androidx.recyclerview.widget.RecyclerView

class FocusFirstChildRunnable(
    private val layoutManager: RecyclerView.LayoutManager,
    private val index: Int
) : Runnable {
    override fun run() {
        when (index) {
            // The safe call skips requestFocus when findViewByPosition(0) returns null.
            0 -> layoutManager.findViewByPosition(0)?.requestFocus()
            else -> layoutManager.findViewByPosition(0)?.requestFocus()
        }
    }
}
