/*
 * Puts focus back on the remembered channel in the list, then posts UiUpdateTask on the list 200
 * ms later with the same rectangle, refs and preview flag.
 */
package app.epg

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

internal class ScrollToFocusedChannel(
    private val focusRect: Rect,
    private val recyclerView: RecyclerView,
    private val fragment: EpgFragment,
    private val focusedPosition: Ref.IntRef,
    private val focusedChannelId: Ref.ObjectRef<String?>,
    private val showsPreview: Boolean,
) : Runnable {
    override fun run() {
        val f = fragment
        // The refs are read when this runs, not when it was posted, so later changes to the id or
        // position are used.
        f.restoreFocusedChannel(recyclerView, focusedChannelId.element, focusedPosition.element)
        // The follow-up gets the refs themselves, so it reads their values when it runs after the
        // delay.
        recyclerView.postDelayed(
            UiUpdateTask(
                focusRect,
                recyclerView,
                f,
                focusedPosition,
                focusedChannelId,
                showsPreview,
            ),
            200L,
        )
    }
}
