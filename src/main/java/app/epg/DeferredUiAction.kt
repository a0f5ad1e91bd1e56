/*
 * Packs one of three deferred UI jobs into a Runnable, with the job picked by kind and its inputs
 * held in view, value and flag. Kind 0 sets a films item's favorite state, kind 1 moves a
 * program-guide time row to an absolute scroll offset, and every other kind shows or hides a view.
 * Because run uses only the stored fields, the object can be built now and run later.
 */
package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.ProgramGuideFragment

class DeferredUiAction(
    @JvmField val view: Any,
    @JvmField val value: Int,
    @JvmField val flag: Boolean,
    @JvmField val kind: Int // 0 = films item update, 1 = timeline scroll, 2 = view visibility
) : Runnable {

    /**
     * Builds a visibility job (kind 2). The argument order differs from the primary constructor:
     * value comes first and the view second.
     */
    constructor(value: Int, view: View, flag: Boolean) : this(view, value, flag, 2)

    override fun run() {
        when (kind) {
            0 -> {
                // For kind 0, view must be a FilmsActivityReceiver, and value and flag go straight
                // to setItemFavorite.
                val handler = view as FilmsActivityReceiver
                handler.activity.setItemFavorite(value, flag)
            }
            1 -> {
                val fragment = view as ProgramGuideFragment<*>
                val row = fragment.getTimeRow()
                // With no time row there is nothing to scroll, and the job ends silently.
                if (row != null) {
                    val descendant = row.getCurrentScrollOffset()
                    // value is an absolute target offset, so the distance is measured from the
                    // current offset. Gaps of 3 px or less are skipped.
                    val dx = value - descendant
                    if (Math.abs(dx) > 3) {
                        // A smooth jump over 100000 px is split into 2000 px instant scrolls and a
                        // smooth scroll of the remainder. For
                        // example, dx = 205000 gives 102 steps of 2000 and then a last scroll of
                        // 1000.
                        val isLongJump = Math.abs(dx) > 100000
                        if (flag && isLongJump) {
                            android.util.Log.w("ProgramGuideTimelineRow", "scrollTo: Gros saut erratique détecté (dx=$dx) avec smoothScroll=true, division en plusieurs scrolls")
                            val maxScrollPerSmoothScroll = 2000
                            val direction = if (dx > 0) maxScrollPerSmoothScroll else -maxScrollPerSmoothScroll
                            var remainingDx = dx
                            // steps truncates, so the loop leaves a remainder below 2000.
                            // remainingDx keeps dx's sign throughout, so scrollDx always equals
                            // direction.
                            val steps = Math.abs(dx) / Math.abs(direction)
                            for (i in 0 until steps) {
                                val scrollDx = if (remainingDx > 0) maxScrollPerSmoothScroll else -maxScrollPerSmoothScroll
                                // In a right-to-left layout, every scroll amount is negated before
                                // it reaches the row.
                                val isRtl = row.layoutDirection == android.util.LayoutDirection.RTL
                                if (isRtl) {
                                    row.scrollBy(-scrollDx, 0)
                                } else {
                                    row.scrollBy(scrollDx, 0)
                                }
                                remainingDx -= scrollDx
                            }
                            if (Math.abs(remainingDx) > 3) {
                                val isRtl = row.layoutDirection == android.util.LayoutDirection.RTL
                                if (isRtl) {
                                    row.smoothScrollBy(-remainingDx, 0)
                                } else {
                                    row.smoothScrollBy(remainingDx, 0)
                                }
                            }
                        } else {
                            // A long jump with flag false takes a single instant scrollBy; only
                            // flag true animates.
                            if (flag) {
                                val isRtl = row.layoutDirection == android.util.LayoutDirection.RTL
                                if (isRtl) {
                                    row.smoothScrollBy(-dx, 0)
                                } else {
                                    row.smoothScrollBy(dx, 0)
                                }
                            } else {
                                val isRtl = row.layoutDirection == android.util.LayoutDirection.RTL
                                if (isRtl) {
                                    row.scrollBy(-dx, 0)
                                } else {
                                    row.scrollBy(dx, 0)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                Log.d("VideoPlayerActivity_TV", "QualityCheck: variantsFound=$value, show=$flag")
                val target = view as android.view.View
                // Any kind other than 0 or 1 lands here and view must be a View. GONE, unlike
                // INVISIBLE, also frees the view's layout space.
                target.visibility = if (flag) android.view.View.VISIBLE else android.view.View.GONE
            }
        }
    }
}
