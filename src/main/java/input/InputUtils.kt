package input

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object InputUtils {
    /**
     * Lets go of a text field when its dialog closes: the field loses focus and the soft keyboard
     * it opened is hidden. A null field is ignored.
     */
    @JvmStatic
    fun release(field: EditText?) {
        if (field == null) return
        field.clearFocus()
        val inputManager = field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.hideSoftInputFromWindow(field.windowToken, 0)
    }
}
