/*
 * A Runnable that scrolls a channel row in the program grid to its current program and focuses it.
 * It reads the row index from a shared IntRef, finds that row's holder, asks programManager for
 * the current program index and uses 0 when the row has items but no current program. When a row
 * and index exist, it shifts the manager's window and posts a follow-up onto the row; otherwise it
 * focuses the row view. Kind 0 also checks for no overlay and a live view and gives the grid focus
 * first; any other kind works through the same fragment as a ProgramGuideFragment without those
 * checks.
 */
package app.epg

import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import kotlin.jvm.internal.Ref

class ScrollToChannelTask(
    val fragment: EpgFragment,
    val targetIndex: Ref.IntRef,
    val kind: Int
) : Runnable {

    override fun run()
    {
        when (kind)
        {
            0 ->
            {
                // EpgFragment: scroll the target channel's row to the current program and focus it
                if (fragment.activeOverlay == null && !fragment.isViewDestroyed())
                {
                    if (!fragment.requireGridView().hasFocus())
                    {
                        fragment.requireGridView().requestFocus()
                    }
                    // Null for a row that is not laid out, which leaves rowRecycler null and leads
                    // to the fallback focus.
                    val vh = fragment.requireGridView().findViewHolderForAdapterPosition(targetIndex.element)
                    val itemView = vh?.itemView
                    val rowRecycler: RecyclerView? = itemView?.findViewById(R.id.row)
                    val now = System.currentTimeMillis()
                    var idx = Ref.IntRef()
                    idx.element = fragment.programManager.getCurrentIndex(targetIndex.element, now)
                    // Example: getCurrentIndex returns -1 and the row holds 12 items, so idx
                    // becomes 0; with no row or no items it stays -1.
                    if (idx.element < 0)
                    {
                        val count = if (rowRecycler != null) (rowRecycler.adapter?.getItemCount() ?: 0) else 0
                        if (count > 0) idx.element = 0
                    }
                    if (idx.element >= 0 && rowRecycler != null)
                    {
                        // The window is shifted with the same timestamp used for the index, before
                        // the follow-up is queued.
                        fragment.programManager.shiftWindowBy(now)
                        // Posting to the row runs the follow-up after the row's pending layout;
                        // the IntRef itself is passed, not a copy of its value.
                        rowRecycler.post(
                            androidx.media3.exoplayer.audio.FourSlotRunnable(
                                6,
                                fragment,
                                rowRecycler,
                                idx,
                                itemView
                            )
                        )
                    }
                    else
                    {
                        if (fragment.activeOverlay == null && !fragment.isViewDestroyed())
                        {
                            // Fallback: the row's view when it is laid out, otherwise the grid.
                            itemView?.requestFocus() ?: fragment.requireGridView().requestFocus()
                        }
                    }
                }
            }


            else ->
            {
                // ProgramGuideFragment: scroll the target channel's row to the current program
                val guide: ProgramGuideFragment<*> = fragment
                // Unlike kind 0, this path skips the overlay and view checks and does not give the
                // grid focus before looking up the holder.
                val vh = guide.getGridViewRequired().findViewHolderForAdapterPosition(targetIndex.element)
                val itemView = vh?.itemView
                val rowRecycler: RecyclerView? = itemView?.findViewById(R.id.row)
                val now = System.currentTimeMillis()
                var idx = Ref.IntRef()
                idx.element = guide.programManager.getCurrentIndex(targetIndex.element, now)
                if (idx.element < 0)
                {
                    val count = if (rowRecycler != null) (rowRecycler.adapter?.getItemCount() ?: 0) else 0
                    if (count > 0) idx.element = 0
                }
                // Same index rule as kind 0; without a row or index only the row view is focused,
                // and nothing is focused when the row is missing.
                if (idx.element >= 0 && rowRecycler != null) {
                    guide.programManager.shiftWindowBy(now)
                    rowRecycler.post(
                        androidx.emoji2.text.TripleTaskRunnable(
                           rowRecycler,
                            idx,
                            itemView,
                            25
                        )
                    )
                }
                else itemView?.requestFocus()

            }
        }
    }
}
