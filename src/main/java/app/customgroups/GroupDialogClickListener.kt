/*
 * Drives the two-step create-group flow. A click in the type chooser opens a name dialog, and that
 * dialog's save button creates the group. One class serves both steps: it keeps step-specific
 * values in the untyped data and extra fields, and onClick casts them back according to kind. The
 * first step gives the save button a second instance of this class, which carries the name field
 * and the chosen type.
 */
package app.customgroups

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.launch

// kind 0: a group type was picked, ask for the name; any other kind: save the entered name
class GroupDialogClickListener private constructor(
    private val kind: Int,
    private val data: Any,
    private val activity: CustomGroupManagementActivity,
    private val extra: Any,
    private val sourceId: Long,
    private val targetId: Long
) : DialogInterface.OnClickListener {
    /**
     * Save step: data holds the name field and extra holds the chosen type.
     */
    constructor(
        input: TextInputEditText,
        activity: CustomGroupManagementActivity,
        type: String,
        sourceId: Long,
        targetId: Long
    ) : this(1, input, activity, type, sourceId, targetId)

    /**
     * Type step: data holds the type list and extra holds the IntRef that the chooser updates with
     * its current selection.
     */
    constructor(
        types: List<String>,
        selectedIndex: Ref.IntRef,
        activity: CustomGroupManagementActivity,
        sourceId: Long,
        targetId: Long
    ) : this(0, types, activity, selectedIndex, sourceId, targetId)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val types = data as List<String>
                val choice = extra as Ref.IntRef
                // The type comes from the shared IntRef rather than from which, so it reflects the
                // last selection made in the chooser.
                val type = types[choice.element]
                val input = activity.layoutInflater.inflate(
                    R.layout.dialog_custom_group_text_input,
                    null
                )
                val layout =
                    input.findViewById<TextInputLayout>(R.id.dialogInputLayout)!!
                val editText =
                    input.findViewById<TextInputEditText>(R.id.dialogInputEditText)!!
                layout.hint = activity.getString(R.string.custom_groups_dialog_name_hint)
                layout.isHintEnabled = true
                layout.isHintAnimationEnabled = true
                val dialog = MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.custom_groups_button_create)
                    .setView(input)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(
                        R.string.dialog_action_save,
                        GroupDialogClickListener(editText, activity, type, sourceId, targetId)
                    )
                    .create()
                // The window can be null before show, so the background is set only when it
                // exists.
                dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
                dialog.setOnShowListener(
                    DialogShowListener(
                        editText,
                        activity,
                        dialog,
                        1
                    )
                )
                dialog.show()
            }
            else -> {
                val type = extra as String
                val input = data as TextInputEditText
                // Null text becomes an empty string, and surrounding whitespace is trimmed, so
                // input like "   " counts as empty.
                val name = input.text?.toString()?.trim().orEmpty()
                if (name.isEmpty()) {
                    Toast.makeText(
                        activity,
                        R.string.custom_groups_toast_name_required,
                        Toast.LENGTH_SHORT
                    ).show()
                    // Returning creates nothing. AlertDialog buttons dismiss the dialog after
                    // their listener runs, so the name dialog still closes.
                    return
                }
                // Picks a random palette entry. An entry with a null hex falls back to the fixed
                // default. If colorOptions is empty, nextInt throws.
                val color = activity.colorOptions[Random.nextInt(activity.colorOptions.size)]
                    .hex ?: "#FFB300"
                // lifecycleScope runs on the main dispatcher, so createGroup's UI work happens on
                // the main thread. The job is cancelled if the activity is destroyed.
                activity.lifecycleScope.launch {
                    createGroup(sourceId, targetId, activity, type, name, color)
                }
            }
        }
    }
}
