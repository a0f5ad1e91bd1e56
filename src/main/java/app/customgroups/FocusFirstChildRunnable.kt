package app.customgroups

import androidx.recyclerview.widget.g1_2

class FocusFirstChildRunnable(
    private val layoutManager: g1_2,
    private val index: Int
) : Runnable {
    override fun run() {
        when (index) {
            // The safe call skips requestFocus when s(0) returns null.
            0 -> layoutManager.s(0)?.requestFocus()
            else -> layoutManager.s(0)?.requestFocus()
        }
    }
}
