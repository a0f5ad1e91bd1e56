/*
 * Holds one list row's label, subtitle, badge and selected-icon views, looked up once per row. The
 * !! makes a layout missing any of these ids fail when the holder is created.
 */
package app.util

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById<TextView>(R.id.tvLabel)!!
        val subtitle: TextView = itemView.findViewById<TextView>(R.id.tvSubtitle)!!
        val badge: TextView = itemView.findViewById<TextView>(R.id.tvBadge)!!
        val selectedIcon: View = itemView.findViewById<View>(R.id.ivSelected)!!
    }
