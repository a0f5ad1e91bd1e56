package com.albevo.wave_iptv

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg.GlobalLayoutHandler
import app.epg.MarkerInterface2
import app.epg.ProgramGuide

/**
 * The horizontal list of program cells of one channel row. The row adapter binds the channel and
 * scrolls the row to the time shown, then waits for the first layout to fix the cells' visible
 * area.
 */
class ProgramGuideRowGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {
    var programGuideFragment: ProgramGuideFragment<*>? = null
        private set
    var currentChannel: MarkerInterface2? = null
        private set

    /** Added by the row adapter after each scroll; it removes itself and calls onFirstLayout. */
    @JvmField
    val globalLayoutListener = GlobalLayoutHandler(this, 2)

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /** The guide data of the fragment this row belongs to. */
    val programGuideManager: ProgramGuide
        get() = programGuideFragment!!.programManager

    fun setProgramGuideFragment(fragment: ProgramGuideFragment<*>) {
        programGuideFragment = fragment
    }

    fun setChannel(channel: MarkerInterface2?) {
        currentChannel = channel
    }

    /** Updates the visible area of every cell that lies at least partly inside the row. */
    fun updateChildVisibleArea() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ProgramGuideItemView && child.right > paddingLeft && child.left < width - paddingRight) {
                child.updateVisibleArea()
            }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        updateChildVisibleArea()
    }

    companion object {
        @JvmStatic
        fun onFirstLayout(row: ProgramGuideRowGridView) {
            row.updateChildVisibleArea()
        }

        @JvmStatic
        fun refreshRow(row: ProgramGuideRowGridView) {
            row.updateChildVisibleArea()
            row.invalidate()
        }
    }
}
