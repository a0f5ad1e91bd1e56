package app.util

import android.view.View
import app.epg.ResultCallback
import app.epg.SelectionItem

/**
 * Click on a picker row. Kind 1 is a timezone option: its offset goes to the picker's handler,
 * which closes the dialog. Kind 27 hands the picked row to the list's result callback.
 */
class ItemClickHandler(
    private val target: Any,
    private val item: Any,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> {
                val option = item as UtcOffsetOption
                (target as SelectionDismissLambda).invoke(option.offsetMinutes, option.isSystem)
            }
            else -> (target as ResultCallback).onResult(item as SelectionItem)
        }
    }
}
