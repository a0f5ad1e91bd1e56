package app.popups

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.customgroups.picker.GroupPickListener
import app.util.MultiTypeAdapter
import com.albevo.wave_iptv.entity.GroupEntity
import com.haxapps.waveiptv.R

/**
 * The films screen's "add to a custom group" picker: a popup under the anchor with a title and one
 * row per custom group (the custom-group picker rows of [MultiTypeAdapter]). A pick hands the
 * group to onSelect and closes the popup; any dismissal runs onDismiss.
 */
object PopupListComponent {

    @JvmStatic
    fun show(
        activity: Activity,
        anchor: View,
        title: String?,
        groups: List<*>,
        onSelect: Function1<Any?, Any?>,
        onDismiss: Function0<Any?>,
    ): PopupWindow {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, activity.resources.displayMetrics).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.drawable.custom_group_dialog_background)
        }
        val titleView = TextView(activity).apply {
            text = title
            setTextColor(ContextCompat.getColor(activity, R.color.text_primary))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setPadding(0, 0, 0, padding)
        }
        content.addView(titleView)

        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            @Suppress("UNCHECKED_CAST")
            adapter = MultiTypeAdapter(groups as List<GroupEntity>, GroupPickListener { group ->
                onSelect.invoke(group)
                popup.dismiss()
            })
        }
        content.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        popup.setOnDismissListener { onDismiss.invoke() }
        popup.showAsDropDown(anchor)
        // The first row takes focus once laid out, so the remote can pick at once.
        list.post { list.getChildAt(0)?.requestFocus() }
        return popup
    }
}
