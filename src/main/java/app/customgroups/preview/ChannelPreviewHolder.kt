/*
 * Looks up the views of one live-channel cell once, when the holder is built, so binding reuses
 * them.
 */
package app.customgroups.preview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R

/** A live channel in the custom-group content grid. */
class ChannelPreviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup ends in !!, so a layout missing any of these ids fails when the holder is
     * created.
     */
    val titleText: TextView = itemView.findViewById<TextView>(R.id.channelPreviewTitle)!!
    val subtitleText: TextView = itemView.findViewById<TextView>(R.id.channelPreviewSubtitle)!!
    val detailText: TextView = itemView.findViewById<TextView>(R.id.channelPreviewDetail)!!
    val logoView: ImageView = itemView.findViewById<ImageView>(R.id.channelPreviewLogo)!!
    val statusIcon: ImageView = itemView.findViewById<ImageView>(R.id.channelPreviewStatus)!!
}
