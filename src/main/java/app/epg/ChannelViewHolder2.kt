/*
 * Fills one channel card in a RecyclerView-based program guide with the channel name, the current
 * program's title, time range and live progress, and the program that follows it. The adapter
 * supplies the context, the channel list, the map of current programs and the fade animation. bind
 * sets up every section of the card. updateProgress can be called afterwards to refresh only the
 * progress bar, using the adapter's current-program map for the holder's position. The next
 * program is not taken from the adapter but looked up through the EpgFragment found in the hosting
 * activity.
 */
package app.epg

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.util.IptvUtils
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min

/**
 * The adapter is read at bind time for its context, channels and currentPrograms, so their
 * contents must match what this holder is showing.
 */
class ChannelViewHolder2(
    val adapter: GridChannelAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val channelLogo: ImageView = itemView.findViewById(R.id.channel_logo)
    val channelName: TextView = itemView.findViewById(R.id.channel_name)
    val currentProgramSection: View = itemView.findViewById(R.id.current_program_section)
    val currentProgramBadge: TextView = itemView.findViewById(R.id.current_program_badge)
    val programTitle: TextView = itemView.findViewById(R.id.program_title)
    val programTimeContainer: View = itemView.findViewById(R.id.program_time_container)
    val programTime: TextView = itemView.findViewById(R.id.program_time)
    val programProgress: ProgressBar = itemView.findViewById(R.id.program_progress)
    val liveIndicator: TextView = itemView.findViewById(R.id.live_indicator)
    val nextProgramDivider: View = itemView.findViewById(R.id.next_program_divider)
    val nextProgramSection: View = itemView.findViewById(R.id.next_program_section)
    val nextProgramTitle: TextView = itemView.findViewById(R.id.next_program_title)
    val nextProgramTimeContainer: View = itemView.findViewById(R.id.next_program_time_container)
    val nextProgramTime: TextView = itemView.findViewById(R.id.next_program_time)
    val channelCardRoot: ConstraintLayout = itemView.findViewById(R.id.channel_card_root)
    /**
     * Loaded through the adapter on first use only, then reused by every later bind that reveals
     * the next-program section.
     */
    val fadeAnimation: Animation by lazy { adapter.loadFadeAnimation(2) }

    /**
     * Marquee scrolling runs only while a TextView is selected and single-line, and a repeat limit
     * of -1 makes it repeat indefinitely; bind later turns selection on only for the focused card.
     */
    init {
        channelName.apply {
            isSelected = false // Défini explicitement à false par défaut
            ellipsize = TextUtils.TruncateAt.MARQUEE
            marqueeRepeatLimit = -1
            isSingleLine = true
        }
        programTitle.apply {
            isSelected = false // Défini explicitement à false par défaut
            ellipsize = TextUtils.TruncateAt.MARQUEE
            marqueeRepeatLimit = -1
            isSingleLine = true
        }
    }

    /**
     * Holders are recycled, so each branch resets the visibility of the sections it touches to
     * keep a previous channel's state from lingering.
     */
    fun bind(channel: MarkerInterface2?, currentProgram: ProgramGuideSchedule?) {
        // The channel must be a SimpleChannel or null; any other MarkerInterface2 subtype throws
        // ClassCastException here.
        val channelNameText = (channel as SimpleChannel?)?.name?.toString() ?: adapter.context.getString(R.string.text_chaine_inconnue)
        channelName.text = channelNameText

        // A gap schedule is shown exactly like a missing program: placeholder title and no time,
        // badge, progress or next section.
        when {
            currentProgram != null && !currentProgram.isGap -> {
                val context = adapter.context
                val title = currentProgram.displayTitle
                // Both null and empty titles fall back to the no-info string.
                programTitle.text = if (!title.isNullOrEmpty()) title else context.getString(R.string.programguide_no_info)
                // Built on each bind from the app's time pattern with the default locale and time
                // zone, and reused for the next program's range.
                val timeFormat = SimpleDateFormat(IptvUtils.getTimeFormatPattern(context), Locale.getDefault())
                timeFormat.timeZone = TimeZone.getDefault()
                val startTime = currentProgram.startsAtMillis
                val endTime = currentProgram.endsAtMillis
                programTime.text = "${timeFormat.format(Date(startTime))} - ${timeFormat.format(Date(endTime))}"

                currentProgramSection.visibility = View.VISIBLE
                programTimeContainer.visibility = View.VISIBLE
                val now = System.currentTimeMillis()
                // The end time is exclusive, so at exactly endTime the program is no longer live
                // and the badge and bar are hidden.
                val isProgramLive = now >= startTime && now < endTime
                if (isProgramLive) {
                    currentProgramBadge.visibility = View.VISIBLE
                    val totalDuration = endTime - startTime
                    if (totalDuration > 0) {
                        // Example: start 10:00, end 11:00 (3,600,000 ms), now 10:15 gives 900,000
                        // / 3,600,000 * 100 = 25, and min keeps the bar at or below 100.
                        val progress = ((now - startTime).toFloat() / totalDuration.toFloat()) * 100
                        programProgress.progress = min(100, progress.toInt())
                        programProgress.visibility = View.VISIBLE
                    } else {
                        programProgress.progress = 0
                        programProgress.visibility = View.VISIBLE
                    }
                } else {
                    currentProgramBadge.visibility = View.GONE
                    programProgress.visibility = View.GONE
                }

                // Returns null when the fragment, channel or following program cannot be found,
                // which hides the whole next section.
                val nextProgram = findNextProgram(channel, currentProgram)
                if (nextProgram != null) {
                    val nextTitle = nextProgram.displayTitle ?: context.getString(R.string.programguide_no_info)
                    nextProgramTitle.text = nextTitle
                    val nextStart = nextProgram.startsAtMillis
                    val nextEnd = nextProgram.endsAtMillis
                    nextProgramTime.text = "${timeFormat.format(Date(nextStart))} - ${timeFormat.format(Date(nextEnd))}"
                    // The fade plays only when the section goes from hidden to shown, so rebinding
                    // a card that already shows a next program does not replay it.
                    if (nextProgramSection.visibility != View.VISIBLE) {
                        nextProgramDivider.visibility = View.VISIBLE
                        nextProgramSection.visibility = View.VISIBLE
                        nextProgramTimeContainer.visibility = View.VISIBLE
                        nextProgramSection.startAnimation(fadeAnimation)
                    } else {
                        nextProgramDivider.visibility = View.VISIBLE
                        nextProgramSection.visibility = View.VISIBLE
                        nextProgramTimeContainer.visibility = View.VISIBLE
                    }
                } else {
                    nextProgramDivider.visibility = View.GONE
                    nextProgramSection.visibility = View.GONE
                }
            }
            else -> {
                programTitle.text = adapter.context.getString(R.string.programguide_no_info)

                currentProgramSection.visibility = View.VISIBLE
                currentProgramBadge.visibility = View.GONE
                programTimeContainer.visibility = View.GONE
                programProgress.visibility = View.GONE
                nextProgramDivider.visibility = View.GONE
                nextProgramSection.visibility = View.GONE
                liveIndicator.visibility = View.GONE
            }
        }

        // hasFocus is true when the card or any descendant holds focus, so only the focused card's
        // texts scroll.
        val isFocused = itemView.hasFocus()
        channelName.isSelected = isFocused
        programTitle.isSelected = isFocused
    }

    /**
     * Only the progress bar changes here; title, times and the next section keep what bind set,
     * and the program comes from adapter.currentPrograms rather than from bind's argument.
     */
    fun updateProgress() {
        val pos = bindingAdapterPosition
        // Returns early when the holder has no position, for example after removal or before
        // layout, or when the channel list has shrunk below the position.
        if (pos == RecyclerView.NO_POSITION || pos >= adapter.channels.size) {
            return
        }

        // Assumes every entry in adapter.channels is a SimpleChannel, like bind does.
        val channelId = (adapter.channels[pos] as SimpleChannel).id
        val currentProgram = adapter.currentPrograms[channelId]
        if (currentProgram != null) {
            val now = System.currentTimeMillis()
            val isCurrent = now >= currentProgram.startsAtMillis && now < currentProgram.endsAtMillis
            if (isCurrent) {
                val totalDuration = currentProgram.endsAtMillis - currentProgram.startsAtMillis
                if (totalDuration > 0) {
                    val progress = ((now - currentProgram.startsAtMillis).toFloat() / totalDuration.toFloat()) * 100
                    programProgress.progress = min(100, progress.toInt())
                    programProgress.visibility = View.VISIBLE
                } else {
                    programProgress.progress = 0
                    programProgress.visibility = View.VISIBLE
                }
            } else {
                programProgress.visibility = View.GONE
            }
        } else {
            programProgress.visibility = View.GONE
        }
    }

    /**
     * Returns null if the channel is null, the context is not a FragmentActivity, no EpgFragment
     * is attached, or the channel is missing from the adapter's list.
     */
    private fun findNextProgram(channel: MarkerInterface2?, currentProgram: ProgramGuideSchedule): ProgramGuideSchedule? {
        val channelId = (channel as SimpleChannel?)?.id ?: return null
        val epgFragment = (adapter.context as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.find { it is EpgFragment } as? EpgFragment
        // The index is only used to confirm that the channel is present in the adapter.
        val verticalIndex = adapter.channels.indexOfFirst { (it as SimpleChannel).id == channelId }
        if (epgFragment != null && verticalIndex != -1) {
            try {
                val programManager = epgFragment.programManager
                val programCount = programManager.getProgramCount(channelId)
                // First program starting at or after the end of the current one
                var nextIndex = -1
                // A linear scan by index. Example: if the current program ends at 21:00 and
                // programs start at 20:00, 21:00 and 22:00, index 1 is chosen, because 21:00 >=
                // 21:00.
                for (index in 0 until programCount) {
                    if (programManager.getProgramOrPlaceholder(index, channelId).startsAtMillis >= currentProgram.endsAtMillis) {
                        nextIndex = index
                        break
                    }
                }
                return if (nextIndex != -1 && nextIndex < programCount) {
                    programManager.getProgramOrPlaceholder(nextIndex, channelId)
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.e("GridChannelAdapter", "Erreur dans findNextProgram pour channelId $channelId", e)
            }
        }
        return null
    }
}
