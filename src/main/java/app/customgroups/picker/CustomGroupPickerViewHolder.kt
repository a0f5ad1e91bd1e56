package app.customgroups.picker

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R

/** One custom group offered by the group picker, with its colour mark. */
class CustomGroupPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleText: TextView = itemView.findViewById<TextView>(R.id.pickerGroupTitle)!!
    val accentView: View = itemView.findViewById<View>(R.id.viewAccent)!!
}
