/*
 * Holds the header, chevron, count, list, empty view and adapter of one list section. The mutable
 * expanded flag tracks whether the section is open.
 */
package app.customgroups

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.epg.EpgAdapter

data class SectionBinding(
    val header: View,
    val chevron: ImageView,
    val countView: TextView,
    val recycler: RecyclerView,
    val emptyView: TextView,
    val adapter: EpgAdapter,
    var expanded: Boolean
)
