/*
 * Wraps a list row whose root view must itself be a TextView.
 */
package app.util

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The cast throws if the row view is not a TextView.
     */
    val textView: TextView = itemView as TextView
}
