/*
 * Handles the tutorial's next button. Before the last page it advances the page index and has the
 * activity redraw the counter, flipper, buttons and indicators. On the last page it stores true
 * under the preference key and dismisses the dialog. The index lives in a shared IntRef, so the
 * change is visible to every holder of that ref.
 */
package app.customgroups

import androidx.appcompat.app.AlertDialog
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

class TutorialPageClickListener(
    private val currentIndex: Ref.IntRef,
    private val pageCount: Int,
    private val activity: CustomGroupManagementActivity,
    private val preferences: SharedPreferences,
    private val prefKey: String,
    private val dialog: AlertDialog,
    private val flipper: ViewFlipper,
    private val pageCounterText: TextView,
    private val backButton: MaterialButton,
    private val nextButton: MaterialButton,
    private val indicators: List<View>,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // With pageCount 3, indexes 0 and 1 advance and index 2 finishes. A pageCount of 0 or 1
        // finishes on the first click.
        if (currentIndex.element < pageCount - 1) {
            currentIndex.element = currentIndex.element + 1
            CustomGroupManagementActivity.updateTutorialPage(
                pageCount,
                pageCounterText,
                flipper,
                backButton,
                nextButton,
                activity,
                indicators,
                currentIndex
            )
        } else {
            // Last page: remember that the tutorial was seen and close it
            val editor = preferences.edit()
            editor.putBoolean(prefKey, true)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply()
            dialog.dismiss()
        }
    }
}
