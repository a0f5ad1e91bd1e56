/*
 * Run later to put focus on the row at the adapter position held in the shared IntRef, which is
 * read when the runnable runs, not when it is built. Both branches act only while the fragment is
 * added.
 */
package app.epg

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class ScrollFocusRunnable(private val f: EpgFragment, private val rv: RecyclerView, private val s: Ref.IntRef, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                if (f.isAdded) {
                    // Type 0 logs when no holder exists at that position yet; other types fail
                    // silently.
                    val h = rv.findViewHolderForAdapterPosition(s.element)
                    if (h?.itemView != null) h.itemView.requestFocus()
                    else Log.d("com.albevo.wave_iptv.EpgFragment", "Sticky Scroll DOWN Grid: ViewHolder pour cible ${s.element} non trouvé après délai.")
                }
            }
            else -> {
                if (f.isAdded) {
                    rv.findViewHolderForAdapterPosition(s.element)?.itemView?.requestFocus()
                }
            }
        }
    }
}
