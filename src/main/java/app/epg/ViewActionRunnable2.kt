/*
 * Applies one deferred change to a TextView: type 1 restarts its marquee, and every other type
 * hides it, with type 0 also restoring full opacity.
 */
package app.epg

import android.view.View
import android.widget.TextView

class ViewActionRunnable2(
    val view: TextView,
    val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                view.visibility = View.GONE
                view.alpha = 1.0f
            }
            1 -> {  // Relance le défilement (marquee) du texte
                // Clearing selection first makes the following true a real change, which restarts
                // the scrolling.
                view.isSelected = false
                view.isSelected = true
            }
            2 -> {
                view.visibility = View.GONE
            }
            3 -> {
                view.visibility = View.GONE
            }
            4 -> {
                view.visibility = View.GONE
            }
            5 -> {
                view.visibility = View.GONE
            }
            else -> {
                view.visibility = View.GONE
            }
        }
    }
}
