package com.albevo.wave_iptv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.epg.ProgramGuideSchedule

/**
 * One program cell of a guide row. It carries the schedule it shows, which the focus code reads
 * to report the focused program.
 */
class ProgramGuideItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    var schedule: ProgramGuideSchedule? = null

    private var basePaddingStart = -1

    /**
     * Keeps the content of a cell that starts left of the row's visible edge readable: the hidden
     * part is added to the start padding, e.g. a cell at left = -120 px gets 120 px more.
     */
    fun updateVisibleArea() {
        val row = parent as? View ?: return
        if (basePaddingStart < 0) basePaddingStart = paddingStart
        val hidden = (row.paddingLeft - left).coerceIn(0, (width - basePaddingStart).coerceAtLeast(0))
        if (paddingStart != basePaddingStart + hidden) {
            setPaddingRelative(basePaddingStart + hidden, paddingTop, paddingEnd, paddingBottom)
        }
    }
}
