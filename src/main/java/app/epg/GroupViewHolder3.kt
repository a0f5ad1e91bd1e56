/*
 * Holds a group row's name and count text views and an optional accent view. Callers must handle a
 * null accent when the layout lacks viewAccent.
 */
package app.epg

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R

class GroupViewHolder3(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val tvName: TextView = view.findViewById(R.id.tvGroupName)
    @JvmField val tvCount: TextView = view.findViewById(R.id.tvGroupCount)
    @JvmField val accent: View? = view.findViewById(R.id.viewAccent)
}
