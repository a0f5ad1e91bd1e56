/*
 * RecyclerView adapter for the guide's time header. setTimeRange splits an interval into 30-minute
 * slots, and each bound item is a TextView showing its slot start in displayTimezone. Each item's
 * width comes from ProgramGuideUtil.timeToWidth of the slot's duration. The first item is shifted
 * left by firstColumnMargin. Until setTimeRange is called, the count is 0 and nothing is shown.
 */
package app.epg

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.IptvUtils
import com.haxapps.waveiptv.R
import java.util.Locale
import java.util.concurrent.TimeUnit

class TimeHeaderAdapter(res: Resources, private var displayTimezone: org.threeten.bp.ZoneId) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var firstColumnMargin: Int = 0
    private var endTime: Long = Long.MAX_VALUE
    private var startTime: Long = 0
    private var itemCount: Int = 0

    /** The zone the hour labels are shown in; the caller refreshes the row afterwards. */
    fun setDisplayTimezone(zone: org.threeten.bp.ZoneId) {
        displayTimezone = zone
    }

    init {
        // The companion field is shared, so only the first adapter created reads the dimension and
        // stores its absolute value for all later instances.
        if (timeRowNegativeMargin == 0) {
            timeRowNegativeMargin =
                Math.abs(res.getDimensionPixelOffset(R.dimen.programguide_time_row_negative_margin))
        }
        res.getDimensionPixelSize(R.dimen.programguide_table_width_per_hour)
        res.getDimensionPixelSize(R.dimen.programguide_channel_column_width)
    }

    fun setTimeRange(firstColumnMargin: Int, startTime: Long, endTime: Long) {
        this.startTime = startTime
        this.firstColumnMargin = firstColumnMargin
        this.endTime = endTime
        // An empty or reversed range gives zero items rather than a negative count.
        if (endTime <= startTime) {
            this.itemCount = 0
        } else {
            // Ceiling division gives a partial last slot its own item. For a 75-minute range,
            // (4,500,000 + 1,799,999) / 1,800,000 = 3 items.
            this.itemCount = kotlin.math.max(
                0, (((endTime - startTime) + SLOT_DURATION_MS - 1) / SLOT_DURATION_MS).toInt()
            )
        }
        // The whole row is rebound because every slot's start and width may change.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.itemCount
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.programguide_item_time
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ItemViewHolder4
        if (this.itemCount == 0) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE
        // The slot start comes from position alone. In a range starting at 10:00, position 2
        // begins at 11:00.
        val startTime = this.startTime + (position * SLOT_DURATION_MS.toLong())
        val endTime = startTime + SLOT_DURATION_MS.toLong()
        // The last slot is cut at the range end. In the 75-minute example, slot 2 covers 15
        // minutes, so its width is timeToWidth of 15 minutes.
        val stopRounded = kotlin.math.min(endTime, this.endTime)
        val instant = org.threeten.bp.Instant.ofEpochMilli(startTime)
        val zonedTime = org.threeten.bp.ZonedDateTime.ofInstant(instant, displayTimezone)
        val timeShort = org.threeten.bp.format.DateTimeFormatter
            .ofPattern(IptvUtils.timeFormatPattern(holder.itemView.context))
            .withLocale(Locale.getDefault())
            .withZone(displayTimezone)
            .format(zonedTime)
        (holder.itemView as TextView).text = timeShort
        val itemLayoutParams = holder.itemView.getLayoutParams() as RecyclerView.LayoutParams
        // Clamping keeps a negative duration from reaching timeToWidth and keeps the width at
        // least 1. A negative width would be read as MATCH_PARENT or WRAP_CONTENT.
        itemLayoutParams.width =
            kotlin.math.max(1, ProgramGuideUtil.timeToWidth(kotlin.math.max(0L, stopRounded - startTime)))
        // Holders are recycled across positions, so every other position must reset the margin to
        // 0.
        if (position == 0) {
            itemLayoutParams.marginStart = -this.firstColumnMargin
        } else {
            itemLayoutParams.marginStart = 0
        }
        holder.itemView.layoutParams = itemLayoutParams
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is the layout resource id, so it can be inflated directly.
        val v: View = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ItemViewHolder4(v)
    }

    companion object {
        val SLOT_DURATION_MS: Long = TimeUnit.MINUTES.toMillis(30L)

        private var timeRowNegativeMargin: Int = 0
    }
}
