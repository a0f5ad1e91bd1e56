package app.epg

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A channel row of the search results (EpgAdapter mode 1, layout item_channel_selection): logo,
 * name, the channel's group (filled later by [ChannelGroupCallback]) and the timeshift icon.
 * The adapter looks the views up when it creates the holder.
 */
class ChannelSelectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var channelLogo: ImageView
    lateinit var channelName: TextView
    lateinit var channelGroup: TextView
    lateinit var timeshiftIcon: View
}
