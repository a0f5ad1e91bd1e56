/*
 * When run, asks the given program guide row to take focus, whatever its index is.
 */
package app.epg

import com.albevo.wave_iptv.ProgramGuideRowGridView

class RowFocusRunnable(
    private val row: ProgramGuideRowGridView,
    private val index: Int
) : Runnable {
    override fun run() {
        when (index) {
            0 -> row.requestFocus()
            else -> row.requestFocus()
        }
    }
}
