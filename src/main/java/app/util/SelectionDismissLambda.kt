/*
 * Wraps a selection callback so a checked item reports the fixed `checkedValue` instead of its own
 * value, then dismisses the dialog.
 */
package app.util

import androidx.appcompat.app.AlertDialog

class SelectionDismissLambda(
    val checkedValue: Int,
    val onSelected: (value: Int, checked: Boolean) -> Unit,
    val dialog: AlertDialog,
) : Function2<Int, Boolean, Unit> {
    override fun invoke(value: Int, checked: Boolean) {
        val resolvedValue = if (checked) checkedValue else value
        onSelected(resolvedValue, checked)
        dialog.dismiss()
    }
}
