/*
 * Looks up the views of one film or series cell once, when the holder is built, so binding reuses
 * them.
 */
package app.customgroups.preview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R

/** A film or series in the custom-group content grid. */
class ContentPreviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup ends in !!, so a layout missing any of these ids fails when the holder is
     * created.
     */
    val titleText: TextView = itemView.findViewById<TextView>(R.id.contentPreviewTitle)!!
    val subtitleText: TextView = itemView.findViewById<TextView>(R.id.contentPreviewSubtitle)!!
    val imageView: ImageView = itemView.findViewById<ImageView>(R.id.contentPreviewImage)!!
    val statusIcon: ImageView = itemView.findViewById<ImageView>(R.id.contentPreviewStatus)!!
    val focusOverlay: View = itemView.findViewById<View>(R.id.contentPreviewFocusOverlay)!!
}
