/*
 * Bundles many small UI callbacks into one Runnable. The constructor's kind selects a branch in
 * run, and target and payload are cast to the types that branch expects. A wrong pairing of kind
 * and arguments therefore fails with a ClassCastException when the runnable runs, not when it is
 * built. The branches restore focus in lists and dialogs, show or hide views, report PIN, URL and
 * QR errors, schedule follow-up work on the main looper, and dismiss dialogs. Some branches create
 * further runnables, such as kind 8 handing a kind-23 ActionRunnable to a callback. A kind without
 * a branch does nothing.
 */
package app.epg

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DatabaseError
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import app.session.LockState
import app.util.EpgPromoteState
import app.util.TextFieldUtil
import app.parental.ParentalDialogHolder
import androidx.appcompat.app.AlertDialog
import app.intro.LoadM3UTask
import app.util.ThreeTenZoneGuard
import org.threeten.bp.LocalDate
import java.util.Random

/**
 * Generic action runnable.  [kind] discriminates the operation while [target]
 * and [payload] carry whatever context the branch needs (usually a plain object,
 * a list, a runnable, etc.).
 */
class ActionRunnable(val target: Any?, val payload: Any?, val kind: Int) : Runnable {
    /**
     * Executes on whatever thread runs it, and most branches touch views, which Android requires
     * on the main thread. Kind 13 is the one branch that switches threads itself: it queries the
     * DAO and then hands off to the UI thread.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as VideoPlayerActivity_TV
                val textView = activity.elapsedText
                if (textView != null) {
                    val elapsed = payload as String
                    textView.text = elapsed
                    // Visibility 8 is View.GONE and 0 is View.VISIBLE, so an empty elapsed string
                    // hides the label instead of leaving a blank gap.
                    textView.visibility = if (TextUtils.isEmpty(elapsed)) 8 else 0
                }
            }

            1 -> {
                val activity = target as VideoPlayerActivity_TV
                // Today is taken in the zone the settings resolve, so the chosen day is compared
                // against the same calendar the settings use.
                val todayInTimezone =
                    LocalDate.now(ThreeTenZoneGuard.resolveSystemZone(activity))
                // The payload must be a LocalDate. Only when it equals today does the adapter's
                // remembered selection apply; any other day starts at the top of the list.
                val isToday = (payload as LocalDate) == todayInTimezone
                val rv = activity.programRecyclerView
                if (rv != null) {
                    val adapter = rv.adapter as EpgMiniAdapter?
                    if (adapter != null) {
                        val lm = rv.layoutManager as LinearLayoutManager?
                        if (lm != null) {
                            // Example: a past day gives -1, which becomes 0. Today with
                            // selectedPosition 12 and 10 items gives 12, which the next check
                            // clamps to 9 and logs.
                            var pos = if (isToday) adapter.selectedPosition else -1
                            if (pos == -1) {
                                pos = 0
                            }
                            if (adapter.getItemCount() > 0 && pos >= adapter.getItemCount()) {
                                pos = Math.max(0, adapter.getItemCount() - 1)
                                androidx.recyclerview.widget.j.r(
                                    pos,
                                    "focusProgramListAfterDayChange: Position cible (",
                                    ") invalide, ajustée.",
                                    "VideoPlayerActivity_TV"
                                )
                            }
                            // An empty list cannot be scrolled, so focus goes to the RecyclerView
                            // itself. Otherwise the list scrolls first and the kind-22 follow-up
                            // is posted 150 ms later, after the scroll has had a layout pass.
                            if (adapter.getItemCount() == 0) {
                                activity.programRecyclerView!!.requestFocus()
                            } else {
                                lm.scrollToPosition(pos)
                                Handler(Looper.getMainLooper())
                                    .postDelayed(androidx.activity.IntArgTaskRunnable(activity, pos, lm, 22), 150)
                            }
                        }
                    }
                }
            }

            2 -> {
                val adapter = target as TrackAdapter
                val rv = payload as RecyclerView
                // findViewByPosition returns null while the selected row is not laid out, so focus
                // moves only when the row exists. A missing layout manager also leaves focus
                // unchanged.
                val vh = if (rv.getLayoutManager() != null) rv.getLayoutManager()!!.findViewByPosition(
                    adapter.selectedIndex
                ) else null
                vh?.requestFocus()
            }

            3 -> {
                val adapter = target as TrackAdapter
                val rv = payload as RecyclerView
                val vh = if (rv.getLayoutManager() != null) rv.getLayoutManager()!!.findViewByPosition(
                    adapter.selectedIndex
                ) else null
                vh?.requestFocus()
            }

            // Same focus restore as kinds 2 and 3, but selectedIndex is read from a
            // TrackListAdapter.
            4 -> {
                val adapter = target as TrackListAdapter
                val rv = payload as RecyclerView
                val vh = if (rv.getLayoutManager() != null) rv.getLayoutManager()!!.findViewByPosition(
                    adapter.selectedIndex
                ) else null
                vh?.requestFocus()
            }

            5 -> {
                val listener = target as ChannelHistoryListener
                val histories = payload as ArrayList<*>
                // An empty history hides categoryListView and shows durationTextView. A non-empty
                // one swaps them and then calls updateChannelListVisibility. listener.activity
                // must be non-null, or the !! throws.
                if (histories.isEmpty()) {
                    if (listener.activity!!.categoryListView != null) listener.activity!!.categoryListView!!.visibility =
                        8
                    if (listener.activity!!.durationTextView != null) listener.activity!!.durationTextView!!.visibility =
                        0
                } else {
                    if (listener.activity!!.categoryListView != null) listener.activity!!.categoryListView!!.visibility =
                        0
                    if (listener.activity!!.durationTextView != null) listener.activity!!.durationTextView!!.visibility =
                        8
                    listener.activity!!.updateChannelListVisibility()
                }
            }

            6 -> {
                val apply = target as LinearLayout
                val otherButton = payload as LinearLayout
                // Focus prefers the apply button but falls back to the other button while apply is
                // disabled, so focus does not land on a disabled control.
                if (apply.isEnabled) apply.requestFocus() else otherButton.requestFocus()
            }

            8 -> {
                val holder = target as ParentalDialogHolder
                // Once the activity is finishing, the branch stops before touching the dialog or
                // showing toasts.
                if (holder.activity!!.isFinishing) {
                    return
                }
                val lockState = payload as LockState
                val errorView = holder.errorView
                val pinDialog = holder.dialog
                val button = holder.button
                when {
                    // When locked is true, the callback receives the button and a kind-23 runnable
                    // that clears errorView's focus and dismisses the PIN dialog. The button is
                    // not re-enabled on this path.
                    lockState.locked -> holder.callback!!
                        .onAccessGranted(ActionRunnable(errorView, pinDialog, 23), button)

                    else -> {
                        // Every outcome that is not locked re-enables the button before any
                        // message is shown.
                        button.isEnabled = true
                        val access = holder.access
                        val errorCode = lockState.code
                        // With an access object, strings and toasts come from its fragment.
                        // Without one, the activity is used, and case 1 only shows a toast instead
                        // of opening the create-PIN dialog.
                        if (access != null) {
                            val fragment = access.fragment
                            // EpgPromoteState.ordinal maps lockState.code to a case number. Case 1
                            // dismisses the PIN dialog and opens the create-PIN dialog with a
                            // kind-7 GroupVisibilityRunnable. Case 3 marks the field and shows a
                            // short toast (length 0). Case 2 and every other value show long
                            // toasts (length 1).
                            val pinError = EpgPromoteState.ordinal(errorCode)
                            when (pinError) {
                                1 -> {
                                    TextFieldUtil.clearFocus(errorView)
                                    if (pinDialog.isShowing) pinDialog.dismiss()
                                    fragment.showCreatePinDialog(GroupVisibilityRunnable(fragment, 7))
                                }

                                3 -> {
                                    // errorView is forced with !!, so case 3 needs the holder to
                                    // carry an error view.
                                    errorView!!.error =
                                        fragment.getString(R.string.error_pin_incorrect)
                                    Toast.makeText(
                                        fragment.requireContext(),
                                        fragment.getString(R.string.error_pin_incorrect),
                                        0
                                    )
                                        .show()
                                    button.isEnabled = true
                                }

                                2 -> {
                                    Toast.makeText(
                                        fragment.requireContext(),
                                        fragment.getString(R.string.error_pin_inactive),
                                        1
                                    )
                                        .show()
                                    button.isEnabled = true
                                }

                                else -> {
                                    Toast.makeText(
                                        fragment.requireContext(),
                                        fragment.getString(R.string.error_pin_generic),
                                        1
                                    )
                                        .show()
                                    button.isEnabled = true
                                }
                            }
                        } else {
                            val context = holder.activity!!
                            when (EpgPromoteState.ordinal(errorCode)) {
                                1 -> Toast.makeText(
                                    context,
                                    context.getString(R.string.error_pin_not_configured),
                                    1
                                ).show()

                                3 -> {
                                    errorView!!.error =
                                        context.getString(R.string.error_pin_incorrect)
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.error_pin_incorrect),
                                        0
                                    ).show()
                                }

                                2 -> Toast.makeText(
                                    context,
                                    context.getString(R.string.error_pin_inactive),
                                    1
                                ).show()

                                else -> Toast.makeText(
                                    context,
                                    context.getString(R.string.error_pin_generic),
                                    1
                                ).show()
                            }
                        }
                    }
                }
            }

            9 -> {
                val e = payload as Exception
                e.message
                val fragment = target as androidx.fragment.app.PendingPinStep
                fragment.c(false)
            }

            11 -> {
                val activity = target as AppIntroActivity
                val exception = payload as Throwable
                // The failure is logged with its stack trace, reported to analytics under the url
                // / short_url_resolution_failed keys, and shown to the user with the same
                // localized message.
                Log.e("AppIntroActivity", "[PROCESS URL] Short URL resolution failed", exception)
                activity.analyticsTracker
                    .logConnectionFailure(
                        "url",
                        "short_url_resolution_failed",
                        activity.getString(R.string.error_short_url_resolution_failed)
                    )
                activity.showValidationError(
                    activity.getString(R.string.error_short_url_resolution_failed),
                    true
                )
            }

            12 -> {
                val activity = target as AppIntroActivity
                val dialog = payload as AlertDialog
                // The dialog is dismissed and navigation happens only if the dialog is still
                // showing when this runs. If it was already closed, nothing happens.
                if (dialog.isShowing) {
                    Log.d("AppIntroActivity", "Auto-closing dialog after 3 seconds")
                    dialog.dismiss()
                    activity.navigateToNextScreen()
                }
            }

            13 -> {
                val dao = target as LoadM3UTask
                // The DAO query runs on whichever thread executes this runnable. Only the kind-21
                // ActivityLaunchTask, carrying the fresh playlist and the nullable payload flag,
                // is moved to the UI thread.
                val fresh = dao.playlistDao.getPlaylist(dao.playlistId)
                val enablePendingIntent = payload as Boolean?
                val task = ActivityLaunchTask(dao, fresh, enablePendingIntent, 21)
                dao.activity.runOnUiThread(task)
            }

            14 -> {
                // The target is only cast-checked here and is not used further.
                target as ProfileInstallerInitializer
                // Handler.createAsync is only called on API 28 and above; older versions
                // use a plain main-looper Handler.
                val mainHandler: Handler =
                    if (Build.VERSION.SDK_INT >= 28) Handler.createAsync(Looper.getMainLooper()) else Handler(
                        Looper.getMainLooper()
                    )
                val random = Random()
                // nextInt(max(1000, 1)) is nextInt(1000), which gives 0 to 999. The delay
                // therefore lands between 5000 and 5999 ms. The payload must be a Context for the
                // StartupStepRunnable.
                val score = random.nextInt(Math.max(1000, 1))
                val backoffDelay = 5000 + score
                val updateRunnable: Runnable = com.google.firebase.functions.StartupStepRunnable(payload as Context, 2)
                mainHandler.postDelayed(updateRunnable, backoffDelay.toLong())
            }

            15 -> {
                val fragment = (target as QrCodeListener).fragment as ConnectionMenuSlideFragment
                // The status text is updated even when the fragment is detached, but the error
                // message needs an activity and is skipped without one.
                if (fragment.qrStatusText != null) {
                    fragment.qrStatusText!!.setText(R.string.qr_status_error)
                }
                if (fragment.activity != null) {
                    val error = payload as DatabaseError
                    var errorMessage =
                        fragment.getString(R.string.toast_erreur_de_connexion_a_la_base_de_donnees,
                            error.message)
                    // Example: qrMode 3 appends (Tentatives épuisées: 3/3) to the database error
                    // message.
                    if (fragment.qrMode >= 3) {
                        errorMessage += " (Tentatives épuisées: " + fragment.qrMode + "/3)"
                    }
                    fragment.activity!!.showQrCodeError(errorMessage)
                }
            }

            16 -> {
                val fragment2 = (target as QrCodeListener).fragment as ConnectionMenuSlideFragment
                if (fragment2.activity != null) {
                    val e = payload as Exception
                    // A null exception message is concatenated as the text null.
                    fragment2.activity!!.showQrCodeError("Error processing QR code data: " + e.message)
                }
            }

            21 -> {
                val view = target as View
                val activity = payload as CustomGroupManagementActivity
                // Make the cursor visible and select the current text before showing the keyboard
                if (view is TextView) {
                    view.isCursorVisible = true
                    if (view is TextInputEditText) {
                        // Any exception from selectAll is swallowed, so the keyboard is still
                        // requested.
                        try {
                            view.selectAll()
                        } catch (e: Exception) {
                        }
                    }
                }
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                val inputMethodManager =
                    (if (imm is InputMethodManager) imm else null) as InputMethodManager?
                if (inputMethodManager != null) {
                    // showSoftInput returns false when the request is not accepted for this view.
                    // toggleSoftInput is then used as a fallback.
                    val shown = inputMethodManager.showSoftInput(view, 0)
                    if (!shown) {
                        inputMethodManager.toggleSoftInput(0, 0)
                    }
                }
            }

            22 -> {
                val activity = target as SubscriptionActivity
                // Focus is not touched once the activity is finishing or destroyed.
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                val dialog = payload as AlertDialog
                // Button -1 is AlertDialog.BUTTON_POSITIVE, which getButton returns only after the
                // dialog has been shown.
                dialog.getButton(-1).requestFocus()
            }

            23 -> {
                val view = target as EditText
                // Focus is cleared even if the dialog has already closed; dismiss runs only while
                // it is still showing.
                TextFieldUtil.clearFocus(view)
                val dialog = payload as AlertDialog
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

        }
    }
}
