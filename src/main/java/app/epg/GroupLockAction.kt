/*
 * Reacts to a permission check on a group before its programs or films are loaded. In EpgFragment
 * mode it works on the fragment directly. An allowed group clears any lock placeholder, records
 * the range in the repository and runs the callback. A restricted group either opens a PIN dialog
 * or shows a locked placeholder. In FilmsActivity mode the same arguments go to a runnable posted
 * to the activity's UI thread.
 */
package app.epg

import app.util.TextFieldUtil
import app.session.FilmDaoImpl
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

// mode 0 serves an EpgFragment, mode 1 a FilmsActivity
class GroupLockAction private constructor(
    val mode: Int, val owner: Any, val timestamp: Long?,
    val group: GroupEntity, val repository: FilmDaoImpl,
    val rangeStart: Long, val rangeEnd: Long, val callback: Any,
    val locked: Boolean, val fallbackCallback: Any?
) {
    /**
     * The fragment gets Kotlin function callbacks and the activity gets Runnables;
     * onPermissionResult casts them back according to mode.
     */
    constructor(
        owner: EpgFragment, timestamp: Long?, group: GroupEntity, repository: FilmDaoImpl,
        rangeStart: Long, rangeEnd: Long, callback: () -> Unit, locked: Boolean, fallbackCallback: (() -> Unit)?
    ) : this(0, owner, timestamp, group, repository, rangeStart, rangeEnd, callback, locked, fallbackCallback)

    constructor(
        owner: FilmsActivity, timestamp: Long?, group: GroupEntity, repository: FilmDaoImpl,
        rangeStart: Long, rangeEnd: Long, callback: Runnable, locked: Boolean, fallbackCallback: Runnable?
    ) : this(1, owner, timestamp, group, repository, rangeStart, rangeEnd, callback, locked, fallbackCallback)

    /**
     * needsUnlock false means the group may be shown at once; true sends it down the PIN or
     * placeholder path.
     */
    fun onPermissionResult(needsUnlock: Boolean) {
        when (this.mode) {
            0 -> {
                val fragment = this.owner as EpgFragment
                val onGranted = this.callback as () -> Unit
                // In mode 0 the result is dropped when the fragment is detached or this request is
                // not the newest for the group, so a late answer does nothing.
                if (fragment.isAdded) {
                    if (fragment.isNewerThan(this.timestamp, this.group.id)) {
                        if (!needsUnlock) {
                            // A placeholder is cleared only if this lock flow showed it, as
                            // tracked by the fragment flag.
                            if (fragment.lockPlaceholderShown) {
                                fragment.lockPlaceholderShown = false
                                fragment.showPlaceholder(null)
                            }
                            // The range and group id are recorded in the repository before
                            // onGranted runs.
                            this.repository.addFilmId(this.rangeStart, this.rangeEnd, this.group.id)
                            onGranted()
                        } else {
                            val onLocked = this.fallbackCallback as (() -> Unit)?
                            if (this.locked) {
                                TextFieldUtil.showPinDialog(
                                    fragment.requireActivity(),
                                    this.rangeStart,
                                    fragment.getString(
                                        R.string.dialog_unlock_group_title,
                                        fragment.groupDisplayName(this.group)
                                    ),
                                    fragment.getString(R.string.dialog_unlock_group_message),
                                    fragment.getString(R.string.dialog_unlock_group_button),
                                    PermissionDialogAction(0,
                                        fragment,
                                        this.timestamp,
                                        this.group,
                                        this.repository,
                                        this.rangeStart,
                                        this.rangeEnd,
                                        onGranted
                                    ),
                                    androidx.fragment.app.PendingPinStep(6, fragment, this.timestamp, this.group, onLocked),
                                    null
                                )
                            } else if (fragment.isNewerThan(this.timestamp, this.group.id)) {
                                // After the newest-request check is repeated, the flag is set
                                // before the localized locked text is shown and onLocked runs, if
                                // it is present.
                                fragment.lockPlaceholderShown = true
                                val string = fragment.getString(
                                    R.string.text_group_locked_placeholder,
                                    fragment.groupDisplayName(this.group)
                                )
                                fragment.showPlaceholder(string)
                                onLocked?.invoke()
                            }
                        }
                    }
                }
            }

            else -> {
                // Mode 1 hands the whole result, needsUnlock included, to GroupUnlockRunnable,
                // which runs on the activity's UI thread.
                val activity = this.owner as FilmsActivity
                activity.runOnUiThread(
                    GroupUnlockRunnable(
                        activity,
                        this.timestamp,
                        this.group,
                        needsUnlock,
                        this.repository,
                        this.rangeStart,
                        this.rangeEnd,
                        this.callback as Runnable,
                        this.locked,
                        this.fallbackCallback as Runnable?
                    )
                )
            }
        }
    }
}
