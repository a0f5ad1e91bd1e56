package app.epg

import android.view.View

/**
 * Click on a row of a MultiViewAdapter option list: hands the row's position to the list's
 * listener (the dialog that shows the list applies the choice and closes).
 */
class OptionClickListener(
    val adapter: MultiViewAdapter,
    val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        @Suppress("UNCHECKED_CAST")
        (adapter.listener as (Int) -> Unit).invoke(position)
    }
}
