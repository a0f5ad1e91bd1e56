/*
 * Draws each ColorOption as a dialog row with its label and a preview swatch. A null or blank hex
 * gives a transparent swatch outlined in the secondary text color. Any other hex is parsed, and
 * that color fills and outlines the swatch.
 */
package app.customgroups

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class ColorOptionAdapter(
    private val activity: CustomGroupManagementActivity,
    context: Context,
    private val items: List<ColorOption>
) : ArrayAdapter<ColorOption>(context, 0, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given. Otherwise it inflates with attachToRoot false,
        // because the list attaches the row itself.
        val view = convertView
            ?: activity.layoutInflater.inflate(R.layout.dialog_item_color_option, parent, false)
        val option = items[position]
        val label = view.findViewById<TextView>(R.id.tvColorLabel)!!
        val preview = view.findViewById<View>(R.id.viewColorPreview)!!
        label.setText(option.labelRes)
        val background = preview.background
        val hex = option.hex
        if (hex.isNullOrBlank()) {
            if (background is GradientDrawable) {
                // mutate gives this view its own drawable state, so recoloring does not change
                // other views that share the same drawable resource.
                background.mutate()
                val tint = ContextCompat.getColor(context, R.color.text_secondary)
                background.setColor(Color.TRANSPARENT)
                // The stroke width is in pixels, so the outline is 3 px on every screen density.
                background.setStroke(3, tint)
            } else {
                preview.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            // If parseColor throws on a malformed string such as "#12", the swatch falls back to
            // white and the row still renders.
            val color = runCatching { Color.parseColor(hex) }.getOrDefault(Color.WHITE)
            if (background is GradientDrawable) {
                background.mutate()
                background.setColor(color)
                background.setStroke(3, color)
            } else {
                preview.setBackgroundColor(color)
            }
        }
        return view
    }
}
