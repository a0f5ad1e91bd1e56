/*
 * Applies one view action chosen by actionType: hiding the view, requesting focus, or showing the
 * soft keyboard for it.
 */
package app.epg

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/** Chaque exécution applique l'action UI configurée sur une View. */
internal class ViewActionRunnable3(private val view: View, private val actionType: Int) : Runnable {
    override fun run() {
        when (actionType) {
            0 -> view.visibility = View.GONE
            1 -> view.visibility = View.GONE
            2 -> view.requestFocus()
            3 -> view.requestFocus()
            4 -> view.requestFocus()
            5 -> view.visibility = View.GONE
            6 -> view.visibility = View.GONE
            7 -> view.visibility = View.GONE
            8 -> view.visibility = View.GONE
            // windowToken is null until the view is attached, so mode 9 skips detached,
            // unfocusable or already focused views.
            9 -> if (view.windowToken != null && view.isFocusable && !view.isFocused) view.requestFocus()
            10 -> {
                // Mode 10 also restores full opacity after hiding.
                view.visibility = View.GONE
                view.alpha = 1f
            }
            11 -> {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, 0)
            }
            else -> {
                // Every other actionType asks for an implicit keyboard show; the !! throws
                // NullPointerException if ContextCompat returns no InputMethodManager.
                val imm = ContextCompat.getSystemService(view.context, InputMethodManager::class.java)
                imm!!.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
