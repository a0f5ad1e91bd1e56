/*
 * Handles clicks for many unrelated dialogs in one listener: `kind` picks the action and `target`
 * is cast to whatever that action needs. The actions open the subscription screen, clear saved
 * search keywords, run or record the clicked entry, re-enable a QR listener, start a device access
 * revoke through a callable cloud function, or, by default, show a locked-group message. Only
 * kinds 2 and 5 read `which`. Each branch casts `target` without a check, so a target that does
 * not match its kind throws ClassCastException when the click arrives.
 */
package app.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import app.cloudsync.RedeemErrorType
import app.epg.EpgFocusAction
import app.epg.LockedMessage
import app.epg.ResultCallback
import app.session.SubscriptionManager
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import kotlin.jvm.internal.Ref
import app.callbacks.CallbackAdapter as TaskSuccessListener
import java.util.Locale

/**
 * The creator must pair `target` with the `kind` whose branch expects that type, because nothing
 * checks the pairing until `onClick`.
 */
class DialogClickHandler(
    val target: Any?,
    val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val activity = target as Activity
                activity.startActivity(Intent(activity, SubscriptionActivity::class.java))
            }
            1 -> {
                val holder = (target as GlobalSearchActivity).repository
                // Writes an empty set instead of removing the key, then sets an empty list right
                // away so observers of the keywords clear without reloading; `setValue` is valid
                // here because dialog clicks arrive on the main thread.
                holder.prefs.edit().putStringSet("search_keywords", HashSet<String>()).apply()
                @Suppress("UNCHECKED_CAST")
                val keywordsLiveData = holder.recentKeywords as androidx.lifecycle.MutableLiveData<Any?>
                keywordsLiveData.setValue(ArrayList<Any?>())
            }
            2 -> {
                val runnables = target as ArrayList<*>
                // An index past the end returns without action; for example, with three runnables
                // and `which` = 3 nothing runs. An element that is not a Runnable still throws on
                // the cast.
                val r = runnables.getOrNull(which) as Runnable? ?: return
                r.run()
            }
            3 -> {
                (target as androidx.media3.exoplayer.audio.UiActionRunnable).run()
            }
            4 -> {
                val fragment = target as ConnectionMenuSlideFragment
                // The dialog is dismissed before the QR listener is reactivated.
                dialog.dismiss()
                fragment.reactivateQrListener()
            }
            5 -> {
                val selectedIndex = target as Ref.IntRef
                // The index is kept in a shared Ref so the code that built the dialog can read it
                // later; clicking the third item stores 2.
                selectedIndex.element = which
            }
            6 -> {
                // Revokes this device's premium access unless a revoke is already running.
                val manager = (target as SubscriptionActivity).viewModel.preferences
                val revoking = manager.revokeInProgress
                // A null value counts as not running, so the first revoke can start.
                if (revoking.value != true) {
                    // The device identity is fetched once and then cached on the manager.
                    if (manager.identity == null) {
                        manager.identity = manager.identityProvider.getDeviceId()
                    }
                    val identity = manager.identity
                    val prefs = manager.prefs
                    var code: String? = null
                    val accessCode = prefs.getString("remotePremiumAccessCode", null)
                    // The revoke needs both an identity and a stored access code; otherwise only
                    // the "unavailable" message is posted.
                    if (identity != null && !TextUtils.isEmpty(accessCode)) {
                        var ownerUid = prefs.getString("remotePremiumOwnerUid", null)
                        // When no owner uid is stored, the current Firebase uid is used; if that
                        // is also empty, the request goes ahead without a uid and only a warning
                        // is logged.
                        if (TextUtils.isEmpty(ownerUid)) {
                            val currentUid = SubscriptionManager.getFirebaseUid()
                            if (!TextUtils.isEmpty(currentUid)) {
                                ownerUid = currentUid
                            } else {
                                Log.w(
                                    "SubscriptionManager",
                                    "Revoke requested without owner UID; proceeding unauthenticated",
                                )
                            }
                        }
                        // The running flag is set before any async work, so repeated clicks are
                        // ignored by the check above. The empty-id path below clears the flag
                        // itself; on the network path, clearing it is left to the callbacks.
                        revoking.postValue(true)
                        val deviceId = identity.deviceId
                        Log.d("SubscriptionManager", "Revoke device access (deviceId=$deviceId, uid=$ownerUid)")
                        val callback = RevokeResultCallback(manager, 21)
                        val cloudFunctions = manager.cloudFunctions
                        if (TextUtils.isEmpty(deviceId)) {
                            val errorType = RedeemErrorType.INVALID_FORMAT
                            val owner = callback.target as SubscriptionManager
                            val messageLiveData = owner.errorMessage
                            val ordinal = errorType.ordinal
                            // Ordinals 1, 2 and 4 choose the "unavailable" text and every other
                            // ordinal chooses "failed". The outcome depends only on the ordinal of
                            // the error type fixed above.
                            val messageRes = if (ordinal != 1 && ordinal != 2 && ordinal != 4) {
                                R.string.fire_revoke_device_failed
                            } else {
                                R.string.fire_revoke_device_unavailable
                            }
                            messageLiveData.postValue(owner.context.getString(messageRes))
                            owner.revokeInProgress.postValue(false)
                        } else {
                            val params = HashMap<String, Any?>()
                            // `uid` is sent only when it is non-empty, while `deviceId` is always
                            // sent.
                            if (!TextUtils.isEmpty(ownerUid)) {
                                params["uid"] = ownerUid
                            }
                            params["deviceId"] = deviceId
                            if (accessCode != null) {
                                // Normalizes the code: for example, " ab-12 cd " is trimmed, loses
                                // its dash and space, and becomes "AB12CD". Locale.US keeps the
                                // upper-casing the same whatever the device language.
                                code = accessCode.trim { it <= ' ' }.replace(Regex("[-\\s]"), "").uppercase(Locale.US)
                            }
                            if (!TextUtils.isEmpty(code)) {
                                params["code"] = code
                            }
                            // Success and failure both go through wrappers around the same
                            // callback.
                            cloudFunctions.functions.getHttpsCallable("revokeDeviceAccess").call(params)
                                .addOnSuccessListener(TaskSuccessListener(callback, 3))
                                .addOnFailureListener(androidx.media3.exoplayer.analytics.PairCallback(cloudFunctions, callback, 25))
                        }
                    } else {
                        manager.errorMessage.postValue(manager.context.getString(R.string.fire_revoke_device_unavailable))
                    }
                }
            }
            else -> {
                // The dialog is always dismissed, even when there is no pending step.
                dialog.dismiss()
                val pending = target as androidx.fragment.app.PendingPinStep?
                if (pending != null) {
                    // Pending kind 6 is handled as the EPG fragment; every other kind is treated
                    // as the films activity.
                    when (pending.kind) {
                        6 -> {
                            val activity = pending.owner as EpgFragment
                            val group = pending.d as GroupEntity
                            val groupId = group.id
                            // The locked message is shown only when `isNewerThan` returns false
                            // for this group id; otherwise nothing is shown and no action runs.
                            if (!activity.isNewerThan(pending.c as Long?, groupId)) {
                                // The flag is set before the message is shown.
                                activity.lockedGroupShown = true
                                val groupName = activity.groupDisplayName(group)
                                activity.showMessage(
                                    LockedMessage(activity.getString(R.string.text_group_locked_placeholder, groupName)),
                                )
                                // The follow-up action is optional; when it is null the method
                                // returns quietly.
                                val action = pending.e as EpgFocusAction?
                                    ?: return
                                action.invoke()
                            }
                        }
                        else -> {
                            val activity = pending.owner as FilmsActivity
                            val group = pending.d as GroupEntity
                            val groupId = group.getId()
                            // This branch follows the same rule as the EPG branch, but the
                            // activity shows the locked group itself.
                            if (!activity.isNewerThan(pending.c as Long?, groupId)) {
                                activity.showLockedGroup(group)
                                val action = pending.e as Runnable?
                                    ?: return
                                action.run()
                            }
                        }
                    }
                }
            }
        }
    }
}
