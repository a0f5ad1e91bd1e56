/*
 * Hides the text view by making it GONE, and does nothing when it is null.
 */
package app.epg

import android.view.View
import android.widget.TextView

class ViewHider(private val view: TextView?) {

    suspend fun hide() {
        view?.visibility = View.GONE
    }

}
