/*
 * Decides what happens when the parental dialog grants access to a group. It may clear the lock
 * placeholder or show the grid, record the group through addFilmId, dismiss the dialog and run the
 * stored action. Otherwise it only dismisses.
 */
package app.epg

import android.widget.Button
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import app.session.FilmDaoImpl
import app.parental.ParentalDialogCallback

/**
 * Dialog action for a group, used by [EpgFragment] (kind 0) or [FilmsActivity] (any other kind).
 * When the group is not yet accessible, the choice is stored and [onAction] runs after dismissing.
 */
internal class PermissionDialogAction(
    private val kind: Int,
    private val target: Any,
    private val selectedId: Long?,
    private val group: GroupEntity,
    private val favoritesStore: FilmDaoImpl,
    private val groupId: Long,
    private val channelId: Long,
    private val onAction: Any,
) : ParentalDialogCallback {

    override fun onAccessGranted(dismissAction: ActionRunnable, button: Button) {
        when (kind) {
            0 -> {
                val f = target as EpgFragment
                // For kind 0, onAction must be a () -> Unit and target an EpgFragment, or these
                // casts throw.
                val pending = onAction as () -> Unit
                // The fragment branch proceeds only when isNewerThan returns true. The
                // FilmsActivity branch below proceeds only when it returns false.
                if (f.isNewerThan(selectedId, group.id)) {
                    if (f.lockPlaceholderShown) {
                        // The flag is cleared before showPlaceholder(null), so the placeholder is
                        // removed only once.
                        f.lockPlaceholderShown = false
                        f.showPlaceholder(null)
                    }
                    favoritesStore.addFilmId(groupId, channelId, group.id)
                    // The dialog is dismissed before the stored action runs, so that action starts
                    // with the dialog already gone.
                    dismissAction.run()
                    pending()
                } else {
                    dismissAction.run()
                }
            }
            else -> {
                val f = target as FilmsActivity
                // For other kinds, onAction must be a Runnable and target a FilmsActivity.
                val pending: Runnable = onAction as Runnable
                if (!f.isNewerThan(selectedId, group.id)) {
                    f.showGrid()
                    favoritesStore.addFilmId(groupId, channelId, group.id)
                    dismissAction.run()
                    pending.run()
                } else {
                    dismissAction.run()
                }
            }
        }
    }
}
