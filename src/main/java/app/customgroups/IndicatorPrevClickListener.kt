/*
 * Click handler for a tutorial's back button. It steps the shared index down by one and asks the
 * activity to redraw the step, title, flipper, buttons and indicators from that index.
 */
package app.customgroups

import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

class IndicatorPrevClickListener(
    private val count: Int,
    private val titleView: TextView,
    private val viewFlipper: ViewFlipper,
    private val previousButton: MaterialButton,
    private val nextButton: MaterialButton,
    private val activity: CustomGroupManagementActivity,
    private val indicators: List<View>,
    private val currentIndex: Ref.IntRef
) : View.OnClickListener {
    override fun onClick(view: View) {
        // At index 0 the click is ignored, so the index never goes negative and no redraw happens.
        if (currentIndex.element > 0) {
            currentIndex.element -= 1
            CustomGroupManagementActivity.updateTutorialStep(
                count, titleView, viewFlipper, previousButton, nextButton,
                activity, indicators, currentIndex
            )
        }
    }
}
