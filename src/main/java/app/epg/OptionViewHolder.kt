/*
 * Holds an option row's selection icon and text views, looked up once by id when the holder is
 * created rather than on each bind.
 */
package app.epg

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R

class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val selectionIcon: ImageView = itemView.findViewById(R.id.selection_icon)
    val optionText: TextView = itemView.findViewById(R.id.option_text)
}
