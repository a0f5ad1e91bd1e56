/*
 * Runs one of eleven setups when a dialog appears, chosen by kind: 0 to 9 each have their own
 * branch, and any higher value just focuses the Button in argument. The branches size or restyle
 * the dialog window, colour or space its buttons, or move focus. target and argument are cast per
 * branch, so a mismatched kind fails when the dialog shows. Several branches post a runnable to a
 * view instead of acting at once, so that work runs after this callback returns.
 */
package app.util

import androidx.core.content.ContextCompat
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch

import androidx.recyclerview.widget.RecyclerView

import app.epg.ActionRunnable
import app.epg.TaskRunnable

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity

import app.style.ButtonStyler

import kotlin.math.roundToInt

class DialogShowListener(
    val target: Any?,
    val argument: Any?,
    val kind: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        when (kind) {
            0 -> {
                val dialog = target as AlertDialog
                val recycler = argument as RecyclerView
                try {
                    // The window is stretched to full width with content height and a transparent
                    // background, and any exception in this block is swallowed while the dialog
                    // stays shown.
                    if (dialog.window != null) {
                        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    }
                    // Ensure the RecyclerView can receive focus and is selectable
                    recycler.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                    recycler.isFocusable = true
                    recycler.isFocusableInTouchMode = true
                    // The focus runnable is posted rather than run directly, so it executes after
                    // this show callback returns.
                    recycler.post(FocusRunnable(recycler, 1))
                } catch (e: Exception) {
                    // ignore
                }
            }

            1 -> {
                val adapter = target as MultiTypeAdapter
                val list = adapter.items as List<*>
                // The first selected UtcOffsetOption wins, and if none is selected the first
                // UtcOffsetOption is used. For example, [header, +0, +1 selected] gives 2, and
                // with nothing selected gives 1.
                var selectedIndex: Int? = null
                for (i in list.indices) {
                    val item = list[i]
                    if (item is UtcOffsetOption && item.isSelected) {
                        selectedIndex = i
                        break
                    }
                }
                if (selectedIndex == null) {
                    for (i in list.indices) {
                        if (list[i] is UtcOffsetOption) {
                            selectedIndex = i
                            break
                        }
                    }
                }
                val finalIndex = if (selectedIndex != null && selectedIndex >= 0) selectedIndex else -1
                // A list with no UtcOffsetOption leaves the index null, so nothing is scrolled.
                if (finalIndex >= 0) {
                    val recycler = argument as RecyclerView
                    recycler.post(ScrollFocusTask(recycler, finalIndex, 0))
                }
            }

            2 -> {
                val activity = target as GlobalSearchActivity
                val recycler = argument as RecyclerView
                recycler.post(TaskRunnable(activity, recycler, 25))
            }

            3 -> {
                val epgFragment = target as PlaylistGeneralFragment
                val dialog = argument as TimePickerDialog
                // getButton returns null for a button the dialog does not have, hence the safe
                // calls below.
                val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                ok?.setTextColor(ContextCompat.getColor(epgFragment.requireContext(), R.color.Settings_accent_color))
                cancel?.setTextColor(ContextCompat.getColor(epgFragment.requireContext(), R.color.Settings_text_secondary))
            }

            4 -> {
                val videoPlayerActivity = target as VideoPlayerActivity
                val recycler = argument as RecyclerView
                // Focus work is delayed by 80 ms after the dialog shows.
                recycler.postDelayed(FocusRunnable(videoPlayerActivity, recycler), 80L)
            }

            5 -> {
                val focusView = target as View?
                if (focusView != null) {
                    focusView.requestFocus()
                } else {
                    val sw = argument as Switch?
                    sw?.requestFocus()
                }
            }

            6 -> {
                val appIntroActivity = target as AppIntroActivity
                val root = appIntroActivity.findViewById<View>(android.R.id.content)
                if (root != null) {
                    // After setFocusableRecursive runs on the content root with false, the skip
                    // button is made focusable again and takes focus.
                    AppIntroActivity.setFocusableRecursive(root, false)
                }
                val skipButton = argument as Button
                skipButton.isFocusable = true
                skipButton.isFocusableInTouchMode = true
                skipButton.requestFocus()
            }

            7 -> {
                val dialog = target as androidx.appcompat.app.AlertDialog
                val activity = argument as CustomGroupManagementActivity
                val window = dialog.window
                window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
                activity.styleDialogButtons(dialog)
            }

            8 -> {
                val activity = target as SubscriptionActivity
                val button = activity.revokeButton
                val dialog = argument as androidx.appcompat.app.AlertDialog
                // The runnable is queued on the revoke button's view together with the dialog.
                button.post(ActionRunnable(activity, dialog, 22))
            }

            9 -> {
                val dialog = target as androidx.appcompat.app.AlertDialog
                dialog.window?.setBackgroundDrawableResource(R.drawable.alert_dialog_window_background)
                val root = dialog.window?.decorView
                if (root != null) {
                    // Padding is set in dp. At density 2.0, 18 dp gives 36 px on the left, top and
                    // right, and 24 dp gives 48 px at the bottom. clipToPadding false lets
                    // children draw into that padding.
                    val scale = dialog.context.resources.displayMetrics.density
                    val padH = (18f * scale).roundToInt()
                    val padV = (24f * scale).roundToInt()
                    root.setPadding(padH, padH, padH, padV)
                    if (root is ViewGroup) {
                        root.clipToPadding = false
                    }
                    val content = root.findViewById<View>(android.R.id.content)
                    content?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                }
                // Increase spacing between buttons in the button bar
                val spacingDp = 6f
                val density = dialog.context.resources.displayMetrics.density
                // At density 3.0, 6 dp gives 18 px, set as the left and right margin of each
                // button while its top and bottom margins are kept.
                val spacingPx = (spacingDp * density).roundToInt()
                val buttonIds = intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
                for (id in buttonIds) {
                    val btn = dialog.getButton(id)
                    // Missing buttons are skipped, and only buttons with margin layout params are
                    // resized and re-spaced.
                    if (btn != null) {
                        ButtonStyler.style(btn)
                        val lp = btn.layoutParams
                        if (lp is ViewGroup.MarginLayoutParams) {
                            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            lp.setMargins(spacingPx, lp.topMargin, spacingPx, lp.bottomMargin)
                            btn.layoutParams = lp
                        }
                    }
                }
                // Chain to any originally set OnShowListener (if provided)
                val original = argument as DialogInterface.OnShowListener?
                original?.onShow(dialog)
            }

            else -> {
                val btn = argument as Button
                btn.requestFocus()
            }
        }
    }
}
