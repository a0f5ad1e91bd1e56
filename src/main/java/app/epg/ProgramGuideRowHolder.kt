/*
 * Holds the views of one programme guide row, a channel header and a ProgramGuideRowGridView, and
 * in its constructor registers a global focus listener on the view tree, an attach-state listener
 * and a focus listener on the channel container; currentChannelId starts null.
 */
package app.epg

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ProgramGuideRowGridView

class ProgramGuideRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object { const val DEFAULT_INDEX = 0 }
    val container = itemView as ViewGroup; val rowGrid: ProgramGuideRowGridView = container.findViewById(R.id.row)
    val channelNameView: TextView = container.findViewById(R.id.programguide_channel_name); val channelLogoView: ImageView = container.findViewById(R.id.programguide_channel_logo)
    val channelContainer: FrameLayout = container.findViewById(R.id.programguide_channel_container); var currentChannelId: String? = null
    /**
     * Kept in a field so the same instance can be passed when removing it.
     */
    val focusListener=GlobalFocusListener(this,2)
    init { container.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener); container.addOnAttachStateChangeListener(ViewAttachListener(this, 0)); channelContainer.setOnFocusChangeListener(ViewFocusListener(this,11)) }
}
