package com.albevo.wave_iptv

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.leanback.widget.VerticalGridView
import app.epg.GlobalFocusListener
import app.epg.ProgramGuideListener
import app.epg.ProgramGuideSchedule
import app.epg.ProgramGuideUtil
import app.epg.ProgramGuide
import app.epg.VerticalGridKeyHandler

/**
 * The guide's vertical grid of channel rows. Up and down keep the focus on the program of the
 * next row that lies under the focused one, and the focused program is reported to the fragment.
 */
class ProgramGuideGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : VerticalGridView(context, attrs, defStyle) {
    /** The view chosen by the last up/down search; any other focus ends the up/down run. */
    @JvmField var previousFocus: View? = null
    @JvmField var lastFocused: View? = null
    /** A cell that relayout is about to focus; focus on other cells is not reported meanwhile. */
    @JvmField var layoutAnchor: View? = null
    @JvmField var itemFocusListener: ProgramGuideFragment<*>? = null
    private var childFocusListener: ProgramGuideFragment<*>? = null

    private var programManager: ProgramGuide? = null
    private val dataListener = ProgramGuideListener(this)
    private val globalFocusListener = GlobalFocusListener(this, 1)
    private val keyHandler = VerticalGridKeyHandler(this)

    private var keepCurrentProgramFocused = false
    private var focusWrapAround = false
    private var overlapStart = 0
    private var selectedSchedule: ProgramGuideSchedule? = null

    private var lastUpDownDirection = 0
    private var focusRangeLeft = 0
    private var focusRangeRight = 0
    private var keepFocusOnCurrentProgram = false
    private var focusOutFront = false
    private var focusOutEnd = false
    private var focusOutSideStart = true
    private var focusOutSideEnd = true

    init {
        setOnKeyInterceptListener(keyHandler)
    }

    fun setProgramManager(manager: ProgramGuide) {
        programManager?.listeners?.remove(dataListener)
        programManager = manager
        if (isAttachedToWindow) manager.listeners.add(dataListener)
    }

    fun setFeatureKeepCurrentProgramFocused(enabled: Boolean) {
        keepCurrentProgramFocused = enabled
    }

    fun setFeatureFocusWrapAround(enabled: Boolean) {
        focusWrapAround = enabled
    }

    /** Width of the channel column: programs are never focused under it. */
    fun setOverlapStart(px: Int) {
        overlapStart = px
    }

    fun setChildFocusListener(listener: ProgramGuideFragment<*>?) {
        childFocusListener = listener
    }

    fun setScheduleSelectionListener(listener: ProgramGuideFragment<*>?) {
        itemFocusListener = listener
    }

    /** Marks a program as selected; null, sent when the guide data is reset, clears it. */
    fun selectProgram(schedule: ProgramGuideSchedule?) {
        selectedSchedule = schedule
        if (schedule != null) itemFocusListener?.onProgramFocused(schedule)
    }

    /** Focus moved to newFocus by something other than an up/down search: that run ends. */
    fun onChildFocused(newFocus: View?) {
        lastUpDownDirection = 0
        previousFocus = null
        val schedule = (newFocus as? ProgramGuideItemView)?.schedule
        keepFocusOnCurrentProgram = newFocus !is ProgramGuideItemView || (schedule != null && isAiringNow(schedule))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        programManager?.listeners?.let { if (!it.contains(dataListener)) it.add(dataListener) }
        viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
        keyHandler.registerGlobalFocusListener()
    }

    override fun onDetachedFromWindow() {
        programManager?.listeners?.remove(dataListener)
        viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        keyHandler.unregisterGlobalFocusListener()
        super.onDetachedFromWindow()
    }

    /**
     * Whether focus may leave the grid through its top (front) or bottom (end) edge. Leanback keeps
     * this on its grid layout manager (XML focusOutFront/focusOutEnd); the grid applies it here.
     */
    fun setFocusOutAllowed(throughFront: Boolean, throughEnd: Boolean) {
        focusOutFront = throughFront
        focusOutEnd = throughEnd
    }

    /** Whether focus may leave the grid through its left (start) or right (end) side. */
    fun setFocusOutSideAllowed(throughStart: Boolean, throughEnd: Boolean) {
        focusOutSideStart = throughStart
        focusOutSideEnd = throughEnd
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val found = searchFocus(focused, direction)
        if (focused == null || !isDescendant(focused) || (found != null && isDescendant(found))) return found
        // The search leaves the grid: only through the edges that allow it.
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        val allowed = when (direction) {
            View.FOCUS_UP -> focusOutFront
            View.FOCUS_DOWN -> focusOutEnd
            View.FOCUS_LEFT -> if (rtl) focusOutSideEnd else focusOutSideStart
            View.FOCUS_RIGHT -> if (rtl) focusOutSideStart else focusOutSideEnd
            else -> true
        }
        return if (allowed) found else focused
    }

    private fun isDescendant(view: View): Boolean {
        var current: Any? = view
        while (current is View) {
            if (current === this) return true
            current = current.parent
        }
        return false
    }

    private fun searchFocus(focused: View?, direction: Int): View? {
        if (focused == null || (direction != View.FOCUS_UP && direction != View.FOCUS_DOWN)) {
            return super.focusSearch(focused, direction)
        }
        val focusedRow = findContainingItemView(focused) ?: return super.focusSearch(focused, direction)
        val position = getChildAdapterPosition(focusedRow)
        if (position == NO_POSITION) return super.focusSearch(focused, direction)
        if (lastUpDownDirection != direction) {
            // A new up/down run keeps the horizontal range of the cell it starts from, clipped to
            // the program area right of the channel column.
            lastUpDownDirection = direction
            val rect = Rect()
            val gridRect = Rect()
            focused.getGlobalVisibleRect(rect)
            getGlobalVisibleRect(gridRect)
            focusRangeLeft = maxOf(rect.left, gridRect.left + overlapStart)
            focusRangeRight = maxOf(rect.right, focusRangeLeft)
        }
        val count = adapter?.itemCount ?: 0
        var target = position + if (direction == View.FOCUS_UP) -1 else 1
        if (target < 0 || target >= count) {
            if (!focusWrapAround || count == 0) return super.focusSearch(focused, direction)
            target = (target + count) % count
        }
        val targetRow = findViewHolderForAdapterPosition(target)?.itemView
            ?: return super.focusSearch(focused, direction)
        val next = if (keepCurrentProgramFocused && keepFocusOnCurrentProgram) currentProgramIn(targetRow) else null
        val best = next ?: ProgramGuideUtil.findBestView(targetRow, focusRangeLeft, focusRangeRight, hasFocus(), -1L, -1L)
        if (best == null) return super.focusSearch(focused, direction)
        previousFocus = best
        return best
    }

    private fun currentProgramIn(row: View): View? {
        val focusables = ArrayList<View>()
        ProgramGuideUtil.collectFocusable(row, focusables)
        return focusables.firstOrNull { v -> (v as? ProgramGuideItemView)?.schedule?.let { isAiringNow(it) } == true }
    }

    private fun isAiringNow(schedule: ProgramGuideSchedule): Boolean {
        val now = System.currentTimeMillis()
        return now >= schedule.startsAtMillis && now < schedule.endsAtMillis
    }

    companion object {
        @JvmField
        val TAG: String = ProgramGuideGridView::class.java.name
    }
}
