package app.epg

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R

/**
 * A custom group row of the custom-group screen's group lists: colour mark, name, entry count,
 * trailing menu hint and the mark of the selected group.
 */
class CustomGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val colorIndicator: View = itemView.findViewById(R.id.groupColorIndicator)
    val nameText: TextView = itemView.findViewById(R.id.groupNameText)
    val subtitleText: TextView = itemView.findViewById(R.id.groupSubtitleText)
    val trailingView: View = itemView.findViewById(R.id.groupTrailingView)
    val selectedIndicator: View = itemView.findViewById(R.id.groupSelectedIndicator)
}
