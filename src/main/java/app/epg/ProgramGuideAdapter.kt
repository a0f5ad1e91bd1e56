/*
 * Binds a channel list to vertical rows, each showing a channel's name, logo and timeshift marker
 * next to a horizontal program grid. On bind, the row's grid gets that position's list adapter and
 * scrolls to match the shared time row's scroll offset, so all rows show the same time. While the
 * adapter is attached it keeps the RecyclerView, which lets updateChannelHighlights repaint the
 * playing-channel background on visible rows without a rebind. The item count comes from pList,
 * not from the manager, so rebuildProgramAdapters must run again whenever the channel list
 * changes.
 */
package app.epg

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import java.util.concurrent.TimeUnit

/**
 * One row per channel, and each row keeps its own ProgramGuideListAdapter. All row grids share one
 * recycled view pool, so program cells are reused across rows.
 */
class ProgramGuideAdapter(
    private val c: Context,
    private val pg: ProgramGuideFragment<*>,
    private val f: ProgramGuideFragment<*>?,
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(), ActionListener {

    /**
     * Indexed by adapter position: row s binds pList[s], which was built for channel index s at
     * the last rebuild.
     */
    private val pList = ArrayList<ProgramGuideListAdapter>()
    private val rPool = RecyclerView.RecycledViewPool()
    private val pm = pg.programManager
    /**
     * Set on attach and cleared on detach; while it is null, highlight updates do nothing.
     */
    private var rv: RecyclerView? = null

    init {
        // Caps how many views of the row layout type the shared pool keeps, using an integer
        // resource.
        rPool.setMaxRecycledViews(R.layout.programguide_item_row, c.resources.getInteger(R.integer.programguide_max_recycled_view_pool_table_item))
        rebuildProgramAdapters()
    }

    /**
     * Drops every row adapter and creates new ones, passing f when it is given and pg otherwise;
     * notifyDataSetChanged then rebinds all rows.
     */
    fun rebuildProgramAdapters() {
        pList.clear()
        val sz = pm.channels.size
        for (i in 0 until sz) {
            pList.add(ProgramGuideListAdapter(c.resources, pg, i, f ?: pg))
        }
        Log.i(TAG, "Updating program guide with $sz channels.")
        notifyDataSetChanged()
    }

    /**
     * Only rows attached right now are repainted, and the method returns early when detached or
     * when pg is not an EpgFragment.
     */
    fun updateChannelHighlights() {
        val r = rv ?: return
        val fr = pg as? EpgFragment ?: return
        val count = r.childCount
        for (i in 0 until count) {
            val v = r.getChildAt(i) ?: continue
            val holder = r.getChildViewHolder(v) as? ProgramGuideRowHolder ?: continue
            val bg = if (fr.isChannelPlaying(holder.currentChannelId)) {
                R.drawable.programguide_channel_item_playing_background
            } else {
                R.drawable.programguide_channel_item_background
            }
            holder.channelContainer.setBackgroundResource(bg)
        }
    }

    override fun getItemCount() = pList.size

    /**
     * All positions share one type, the row layout id, which onCreateViewHolder inflates directly.
     */
    override fun getItemViewType(p: Int): Int = R.layout.programguide_item_row

    override fun onAttachedToRecyclerView(r: androidx.recyclerview.widget.RecyclerView) {
        super.onAttachedToRecyclerView(r)
        rv = r
        updateChannelHighlights()
    }

    override fun onBindViewHolder(h: androidx.recyclerview.widget.RecyclerView.ViewHolder, s: Int) {
        val holder = h as ProgramGuideRowHolder
        val r = pList
        val m = pm
        val ch = m.getChannel(s)
        // Null when there is no channel or it is not a SimpleChannel; the playing check at the end
        // uses this id.
        holder.currentChannelId = (ch as? SimpleChannel)?.id
        val v = holder.channelContainer
        val cont = holder.container
        val logoView = holder.channelLogoView
        val nameView = holder.channelNameView

        // With no channel, the name and logo are hidden, but the row grid below is still bound.
        if (ch == null) {
            nameView.visibility = View.GONE
            logoView.visibility = View.GONE
            v.setBackgroundResource(R.drawable.programguide_channel_item_background)
        } else {
            val sch = ch as? SimpleChannel
            val logoUrl = sch?.logoUrl
            val hasLogo = logoUrl != null
            // A null URL hides the logo; otherwise Glide loads it at 48 by 48 px, fit to center.
            if (!hasLogo) {
                logoView.visibility = View.GONE
            } else {
                Glide.with(logoView).load(logoUrl).override(48, 48)
                    .fitCenter().into(logoView)
                logoView.visibility = View.VISIBLE
            }
            val lp = nameView.layoutParams as? FrameLayout.LayoutParams
            lp?.let {
                val res = nameView.resources
                val mWithLogo = res.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_start_with_logo)
                val mWithoutLogo = res.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_start_without_logo)
                val mEnd = res.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_end)
                val ms = if (hasLogo) mWithLogo else mWithoutLogo
                // Params are written back only when the margins differ, because setting
                // layoutParams requests a new layout. Relative and left/right margins are both
                // set.
                if (it.marginStart != ms || it.marginEnd != mEnd) {
                    it.marginStart = ms
                    it.marginEnd = mEnd
                    it.leftMargin = ms
                    it.rightMargin = mEnd
                    nameView.layoutParams = it
                }
            }
            nameView.text = sch?.name
            nameView.visibility = View.VISIBLE
            nameView.isFocusable = false
            nameView.isFocusableInTouchMode = false
            // The timeshift marker shows only when hasTimeshift is true, and a layout without that
            // view is ignored.
            val tIndicator = cont.findViewById<ImageView>(R.id.timeshift_indicator)
            tIndicator?.visibility = if (sch?.hasTimeshift == true) View.VISIBLE else View.GONE
        }
        val rowAdapter = r[s]
        val gridView = holder.rowGrid
        // The grid is unfrozen before the swap; passing true removes and recycles the old program
        // views into the pool rather than keeping them.
        gridView.setLayoutFrozen(false)
        gridView.swapAdapter(rowAdapter, true)
        gridView.requestLayout()
        gridView.setProgramGuideFragment(pg)
        val channel = m.getChannel(s)
        gridView.setChannel(channel)
        // Zero when there is no time row yet, which lines the row up with earliestStart.
        val scrollOffsetPx = pg.getTimeRow()?.currentScrollOffset ?: 0
        val rowChannel = gridView.currentChannel
        val widthPerHour = ProgramGuideUtil.widthPerHour
        // Converts the horizontal scroll offset into a time offset from the timeline start (earliestStart)
        val scrollOffsetMillis = if (widthPerHour <= 0) {
            Log.d("ProgramGuideUtil", "WIDTH_PER_HOUR not initialized ($widthPerHour), returning 0. Call setWidthPerHour() first.")
            0L
        } else {
            // Multiply before dividing to keep integer precision. For example, at 600 px per hour
            // and a 300 px offset, 3,600,000 * 300 / 600 = 1,800,000 ms, or 30 minutes after
            // earliestStart.
            TimeUnit.HOURS.toMillis(1L) * scrollOffsetPx / ProgramGuideUtil.widthPerHour
        }
        // Absolute time at the visible left edge; the program covering it becomes the scroll
        // target.
        val startTimeForThisRow = scrollOffsetMillis + gridView.programGuideManager.earliestStart
        // -1 when there is no channel; any negative index, from here or from the manager, scrolls
        // the grid back to its first item.
        val targetProgramIndex = if (rowChannel == null) {
            -1
        } else {
            gridView.programGuideManager.indexOfProgramAt(startTimeForThisRow, (rowChannel as SimpleChannel).id)
        }
        if (targetProgramIndex < 0) {
            gridView.layoutManager?.scrollToPosition(0)
        } else {
            val channelId = (rowChannel as? SimpleChannel)?.id
            if (channelId != null) {
                val targetProgram = gridView.programGuideManager.getProgramOrPlaceholder(targetProgramIndex, channelId)
                // The program's start in pixels from earliestStart, minus the scroll offset, gives
                // where it sits on screen. For example, a start at 300 px with a 450 px offset
                // gives -150, so the cell is shifted left to line up with the time row.
                val programStartPosition = ProgramGuideUtil.durationToWidth(gridView.programGuideManager.earliestStart, targetProgram.startsAtMillis)
                val positionInView = programStartPosition - scrollOffsetPx
                val layoutManager = gridView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(targetProgramIndex, positionInView)
                // The grid's globalLayoutListener is registered after the offset scroll, so it
                // runs on the next layout pass.
                gridView.viewTreeObserver.addOnGlobalLayoutListener(gridView.globalLayoutListener)
            }
        }

        // Same rule as updateChannelHighlights, applied on every bind so a recycled row does not
        // keep the last channel's highlight.
        val isPlaying = if (pg is EpgFragment) pg.isChannelPlaying(holder.currentChannelId) else false
        val bgRes = if (isPlaying) {
            R.drawable.programguide_channel_item_playing_background
        } else {
            R.drawable.programguide_channel_item_background
        }
        v.setBackgroundResource(bgRes)
        // findFocus returns null when nothing in the row is focused, so the listener gets either
        // the focused child or null for the new content.
        holder.focusListener.onGlobalFocusChanged(null, cont.findFocus())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val rowGrid = layout.findViewById<ProgramGuideRowGridView>(R.id.row)
        // The !! throws if the inflated layout has no view with id row.
        rowGrid!!.setRecycledViewPool(rPool)
        return ProgramGuideRowHolder(layout)
    }

    override fun onDetachedFromRecyclerView(r: androidx.recyclerview.widget.RecyclerView) {
        super.onDetachedFromRecyclerView(r)
        // Only clears the reference when the detaching view is the one being held.
        if (rv == r) rv = null
    }

    /**
     * Both ActionListener callbacks do nothing.
     */
    override fun onCancel() {}

    override fun onConfirm() {}

    companion object {
        private val TAG = ProgramGuideAdapter::class.java.name
    }
}
