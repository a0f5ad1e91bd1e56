/*
 * Click listener that passes its fixed index to the adapter's listener.
 */
package app.epg

import android.view.View

class IndexClickListener(
    private val adapter: MultiViewAdapter,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        (adapter.listener as (Int) -> Unit).invoke(index)
    }
}
