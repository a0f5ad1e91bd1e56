package app.epg

import androidx.recyclerview.widget.RecyclerView

// Redonne le focus à la vue située à une position donnée du LayoutManager
class FocusRunnable2(
    val layoutManager: RecyclerView.LayoutManager,
    val position: Int,
    val kind: Int
) : Runnable {
    override fun run() {
        // All three kind values run the same call, and a null result is skipped instead of
        // throwing.
        when (kind) {
            0 -> {
                layoutManager.findViewByPosition(position)?.requestFocus()
            }
            1 -> {
                layoutManager.findViewByPosition(position)?.requestFocus()
            }
            else -> {
                layoutManager.findViewByPosition(position)?.requestFocus()
            }
        }
    }
}
