/*
 * Handles the callbacks of the custom group screen, with the kind fixed at construction deciding
 * what the single argument is. Kind 0 checks the selected group, the active session and the
 * playlist before launching a membership toggle. Kind 1 swaps the content list, switches between
 * the list and the empty view, and restores a pending selection. Kinds 2, 3 and any other value
 * forward an action result tagged LIVE, VOD or SERIE. Each branch casts the argument to the type
 * it expects, so a mismatched value throws ClassCastException.
 */
package app.customgroups

import android.view.View
import android.widget.Toast
import androidx.leanback.widget.d0
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import app.model.ActionItem
import app.customgroups.preview.ChannelItem
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.launch

/**
 * Callbacks de CustomGroupManagementActivity ; [kind] choisit le comportement :
 * 0 = sélection d'un contenu, 1 = nouvelle liste de contenus,
 * 2/3/autre = résultat d'action pour LIVE / VOD / SERIE.
 */
class CustomGroupCallback(
    private val activity: CustomGroupManagementActivity,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
            val item = p1 as ChannelItem
            val groupId = activity.selectedGroupId
            if (groupId == null) {
                activity.showTypeToast(item.type)
                return
            }
            val sessionUserId = activity.sessionManager.getActiveUserId()
            val playlistId = activity.sessionManager.getActivePlaylistId()
            // A value of -1 from either session getter counts as no active session, and the click
            // stops with a toast.
            if (sessionUserId == -1L || playlistId == -1L) {
                Toast.makeText(
                    activity,
                    R.string.toast_aucune_session_utilisateur_playlist_active,
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // Items from another playlist are refused, because the entry would be written under
            // the active playlist's id rather than the item's own.
            if (item.playlistId != playlistId) {
                Toast.makeText(
                    activity,
                    R.string.custom_groups_toast_playlist_mismatch,
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            val selection = ContentKey(item.type, item.id)
            // The toggle runs in the activity's lifecycleScope, so it is cancelled if the activity
            // is destroyed before the repository call finishes.
            activity.lifecycleScope.launch {
                ToggleGroupMembershipCoroutine(
                    activity,
                    selection,
                    groupId,
                    playlistId,
                    item,
                    sessionUserId
                ).invoke()
            }
        }
            1 -> {
                val ReqItems = p1 as List<ChannelItem>? ?: emptyList()
                val listAdapter = activity.contentAdapter
                val oldList = listAdapter.items as MutableList<ChannelItem?>
                // The identity check matters: if the adapter's own list instance were passed back,
                // clearing oldList would also empty ReqItems, and addAll would then restore
                // nothing. The diff is computed while oldList still holds the previous items, and
                // it is dispatched only after the swap.
                if (oldList !== ReqItems) {
                    val diffUtil = DiffUtil.calculateDiff(d0(listAdapter, ReqItems, 4))
                    oldList.clear()
                    oldList.addAll(ReqItems)
                    diffUtil.dispatchUpdatesTo(listAdapter)
                }
                val hasItems = ReqItems.isNotEmpty()
                activity.contentRecycler.animate().cancel()
                activity.emptyContentView.animate().cancel()
                // pendingFlag records which view was last shown. If it already matches, the
                // visibilities are set directly. Otherwise the newly shown view fades in from
                // alpha 0 over 180 ms.
                if (activity.pendingFlag == hasItems) {
                    activity.contentRecycler.visibility = if (hasItems) View.VISIBLE else View.GONE
                    activity.emptyContentView.visibility = if (hasItems) View.GONE else View.VISIBLE
                } else {
                    activity.pendingFlag = hasItems
                    if (hasItems) {
                        activity.emptyContentView.visibility = View.GONE
                        activity.contentRecycler.alpha = 0f
                        activity.contentRecycler.visibility = View.VISIBLE
                        activity.contentRecycler.animate().alpha(1f).setDuration(180).start()
                    } else {
                        activity.contentRecycler.visibility = View.GONE
                        activity.emptyContentView.alpha = 0f
                        activity.emptyContentView.visibility = View.VISIBLE
                        activity.emptyContentView.animate().alpha(1f).setDuration(180).start()
                    }
                }
                val selectionToPreserve = activity.pendingSelection
                // The pending selection is used once. For example, a saved key found at index 5 is
                // scrolled to. If the key is absent from a 3-item list, position 0 gets focus. An
                // empty list leaves focus alone. Both actions are posted so they run after the
                // current update pass.
                if (selectionToPreserve != null) {
                    activity.pendingSelection = null
                      val type = selectionToPreserve.type
                     val index = oldList.indexOfFirst { content: ChannelItem? ->
                         val item = content as ChannelItem
                         item.id == selectionToPreserve.contentId && item.type == type
                     }
                    if (index >= 0) {
                        activity.contentRecycler.post { activity.contentRecycler.scrollToPosition(index) }
                    } else if (oldList.size > 0) {
                        activity.contentRecycler.post {activity.focusContentAtPosition(0)  }
                    }
                }
            }

            2 -> {
                val handleSelectionResult = p1 as ActionItem
                CustomGroupManagementActivity.handleSelectionResult(activity,"LIVE", handleSelectionResult)
            }
                3 -> {
                    val handleSelectionResult = p1 as ActionItem
                    CustomGroupManagementActivity.handleSelectionResult(activity,"VOD", handleSelectionResult)
                }

            else ->{
                val handleSelectionResult = p1 as ActionItem
                CustomGroupManagementActivity.handleSelectionResult(activity,"SERIE", handleSelectionResult)
            }

        }
    }
}
