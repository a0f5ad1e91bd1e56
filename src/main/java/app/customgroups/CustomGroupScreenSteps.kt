package app.customgroups

import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import app.model.ActionItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref

/*
 * The custom-group screen's own steps in the static form its helpers call them (the activity
 * passed first): each runs the activity's member of that job.
 */

/** The rename/delete menu of one group of [type]. */
fun CustomGroupManagementActivity.Companion.showGroupActions(
    activity: CustomGroupManagementActivity,
    type: String,
    groupId: Long,
) = activity.showGroupActions(type, groupId)

/** A group picked in the section of [type]. */
fun CustomGroupManagementActivity.Companion.handleSelectionResult(
    activity: CustomGroupManagementActivity,
    type: String,
    item: ActionItem,
) = activity.onGroupSelected(type, item)

/** The selected custom group of the selected type, or null. */
fun CustomGroupManagementActivity.Companion.findSelectedGroup(activity: CustomGroupManagementActivity): app.cloudsync.CustomGroupSummary? =
    activity.findSelectedGroup()

/** A content row's checked state after it joined or left the selected group. */
fun CustomGroupManagementActivity.Companion.updateItemSelection(
    activity: CustomGroupManagementActivity,
    key: ContentKey,
    selected: Boolean,
) = activity.updateSelection(key, selected)

/** Shows tutorial page [currentStep] (the back button's form). */
fun CustomGroupManagementActivity.Companion.updateTutorialStep(
    totalSteps: Int,
    stepIndicator: TextView,
    tutorialFlipper: ViewFlipper,
    btnBack: MaterialButton,
    btnNext: MaterialButton,
    activity: CustomGroupManagementActivity,
    dots: List<View>,
    currentStep: Ref.IntRef,
) = activity.updateTutorialStep(totalSteps, stepIndicator, tutorialFlipper, btnBack, btnNext, dots, currentStep)

/** Shows tutorial page [currentStep] (the next button's form). */
fun CustomGroupManagementActivity.Companion.updateTutorialPage(
    totalSteps: Int,
    stepIndicator: TextView,
    tutorialFlipper: ViewFlipper,
    btnBack: MaterialButton,
    btnNext: MaterialButton,
    activity: CustomGroupManagementActivity,
    dots: List<View>,
    currentStep: Ref.IntRef,
) = activity.updateTutorialStep(totalSteps, stepIndicator, tutorialFlipper, btnBack, btnNext, dots, currentStep)

/**
 * The group sections and the selected group's content loaded again after a change (the helpers'
 * name for reloadGroups; the two flags are passed on in the same order).
 */
fun CustomGroupManagementActivity.reloadContent(preservePendingSelection: Boolean, refreshGroups: Boolean) =
    reloadGroups(preservePendingSelection, refreshGroups)
