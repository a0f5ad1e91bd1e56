package app.epg

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideItemView
import com.haxapps.waveiptv.R

/**
 * Holds one programme cell of a channel's list (programguide_item_program_container).
 */
class ProgramViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val programItemView: ProgramGuideItemView? = itemView as? ProgramGuideItemView

    /**
     * Shows the programme (or the no-programme title for a gap), sized by its duration; a click on
     * a clickable programme selects it, a long click goes to the item callback.
     */
    fun bind(
        program: ProgramGuideSchedule,
        fragment: ProgramGuideFragment<*>,
        noProgramTitle: String,
        itemClickHandler: PlaylistItemCallback,
        channelId: String
    ) {
        val view = programItemView ?: return
        view.schedule = program
        view.tag = program
        view.findViewById<TextView>(R.id.channel_name)?.text =
            if (program.isGap || program.displayTitle.isNullOrEmpty()) noProgramTitle else program.displayTitle
        val width = ProgramGuideUtil.durationToWidth(program.startsAtMillis, program.endsAtMillis)
        if (width > 0) {
            view.layoutParams = (view.layoutParams ?: RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.MATCH_PARENT)).also { it.width = width }
        }
        view.setOnClickListener { if (program.isClickable) fragment.onProgramSelected(program) }
        view.setOnLongClickListener { itemClickHandler.onItemSelected(it, channelId, program) }
    }
}
