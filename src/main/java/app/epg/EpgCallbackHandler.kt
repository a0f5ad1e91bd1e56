/*
 * Routes the EPG fragment's UI callbacks to fragment actions through a single Function1 whose
 * branch is fixed by the constructor's kind number. Each branch casts arg to the type it expects,
 * so a mismatched argument throws ClassCastException. The branches cover schedule selection,
 * cross-playlist navigation targets, timeline refresh, group selection, group-count updates,
 * debounced group focus and a view-containment check. The debounced kinds share fragment state:
 * pendingGroupRunnable, hasPendingGroupRunnable and skipNextGroupFocus.
 */
package app.epg

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.background.EpgNavigationTarget
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EpgCallbackHandler(
    private val kind: Int,
    private val fragment: EpgFragment,
) : Function1<Any?, Any?> {
    /**
     * Every kind returns Unit except kind 10, which returns a Boolean.
     */
    override fun invoke(arg: Any?): Any? =
        when (kind) {
            // Kinds 0, 4, 11 and any unlisted kind all pass a ProgramGuideSchedule to
            // onScheduleSelected.
            0 -> {
                fragment.onScheduleSelected(arg as ProgramGuideSchedule)
                Unit
            }

            // A null target skips the whole block, so nothing is launched, logged or cleared.
            1 -> {
                (arg as EpgNavigationTarget?)?.let { target ->
                    val activePlaylistId = fragment.sessionManager.getActivePlaylistId()

                    // pendingChannelId is set before the IO coroutine starts. The coroutine runs
                    // in viewLifecycleOwner's lifecycleScope, so it is cancelled when the
                    // fragment's view is destroyed.
                    if (target.targetPlaylistId == activePlaylistId) {
                        fragment.pendingChannelId = target.targetChannelId

                        fragment.viewLifecycleOwner.lifecycleScope.launch(
                            Dispatchers.IO,
                            block = { NavigationTargetLambda(fragment, target).invokeSuspend() },
                        )
                    } else {
                        // On a playlist mismatch, navigation is dropped, but the target is still
                        // cleared below, so it is not retried later.
                        Log.w(
                            "com.albevo.wave_iptv.EpgFragment",
                            "observeNavigationTarget: La playlist cible (${target.targetPlaylistId}) ne correspond pas à la playlist active ($activePlaylistId). Navigation ignorée.",
                        )
                    }

                    // Consume the target so it is not handled again
                    fragment.navigationViewModelLazy.value.epgTarget.setValue(null)
                    Log.d("NavigationViewModel", "consumeEpgTarget: Target consommé (mis à null).")
                }
                Unit
            }

            2 -> {
                fragment.refreshTimeline()
                Unit
            }

            3 -> {
                val selectedGroup = arg as GroupEntity
                // Selects the group and updates the selection, with EpgGroupSelectAction as the
                // refresh callback; playlistId and userId are left null.
                fragment.selectGroup(
                    group = selectedGroup,
                    updateSelection = true,
                    refreshDetails = EpgGroupSelectAction(fragment, selectedGroup, 0),
                    playlistId = null,
                    userId = null,
                )
                Unit
            }

            4 -> {
                fragment.onScheduleSelected(arg as ProgramGuideSchedule)
                Unit
            }

            5 -> {
                // The map is keyed by group id, and both the main and drawer adapters receive the
                // same map.
                val counts = arg as HashMap<Long, Int>
                fragment.groupAdapter?.updateCounts(counts)
                fragment.drawerGroupAdapter?.updateCounts(counts)
                // -999 is the key of the "all channels" count
                (counts[-999L] as Int?)?.let { totalCount ->
                    fragment.drawerGroupAdapter?.also { adapter ->
                        val isAllGroupVisible = adapter.groups.any { it.id == fragment.allGroupsId }
                        val shouldShow = fragment.shouldShowAllGroup(totalCount)
                        // The list is rebuilt only when the wanted state differs from the current
                        // one; for example, shouldShow true with the entry absent adds it.
                        if (shouldShow != isAllGroupVisible) {
                            // Without a groupAdapter, the drawer list is edited in place;
                            // otherwise the groups are fully reloaded.
                            if (fragment.groupAdapter == null) {
                                val activePlaylistId = fragment.sessionManager.getActivePlaylistId()
                                val nonAllGroups = adapter.groups.filterNot { it.id == fragment.allGroupsId }
                                val updatedGroups =
                                    if (shouldShow && activePlaylistId != -1L) {
                                        listOf(fragment.createAllGroupEntity(activePlaylistId)) + nonAllGroups
                                    } else {
                                        nonAllGroups
                                    }
                                adapter.updateGroups(updatedGroups)
                                if (!shouldShow && fragment.isDrawerOpen) {
                                    // If the current group is not found, indexOfFirst gives -1,
                                    // which maxOf clamps to 0. The focus change is posted so it
                                    // runs after this callback returns.
                                    fragment.view?.post { fragment.focusDrawerItem(maxOf(0, adapter.groups.indexOfFirst { it.id == fragment.currentGroupId })) }
                                }
                            } else {
                                fragment.reloadGroups()
                            }
                        }
                    }
                }
                Unit
            }

            6 -> {
                val selectedGroup = arg as GroupEntity
                // Kinds 6 and 8 post their group action immediately, using modes 0 and 2
                // respectively.
                fragment.view?.post(GroupActionRunnable(fragment, selectedGroup, 0))
                Unit
            }

            7 -> {
                val selectedGroup = arg as GroupEntity
                // Kinds 7 and 9 debounce: any pending runnable is cancelled first, so during rapid
                // changes only the last selection runs after 400 ms.
                fragment.view?.removeCallbacks(fragment.pendingGroupRunnable)
                fragment.pendingGroupRunnable = null
                fragment.hasPendingGroupRunnable = false

                var handled = false
                // skipNextGroupFocus is consumed once: the initial-focus handler is tried, and the
                // flag is cleared whether or not that handler succeeds.
                if (fragment.skipNextGroupFocus && EpgFragment.handleInitialGroupFocus(fragment, selectedGroup)) {
                    handled = true
                }
                if (fragment.skipNextGroupFocus) {
                    fragment.skipNextGroupFocus = false
                }

                if (!handled) {
                    fragment.pendingGroupRunnable =
                        GroupActionRunnable(fragment, selectedGroup, 1)
                    fragment.hasPendingGroupRunnable = true
                    fragment.view?.postDelayed(fragment.pendingGroupRunnable, 400L)
                }
                Unit
            }

            8 -> {
                val selectedGroup = arg as GroupEntity
                fragment.view?.post(GroupActionRunnable(fragment, selectedGroup, 2))
                Unit
            }

            // Same debounce as kind 7, but it schedules mode 3.
            9 -> {
                val selectedGroup = arg as GroupEntity
                fragment.view?.removeCallbacks(fragment.pendingGroupRunnable)
                fragment.pendingGroupRunnable = null
                fragment.hasPendingGroupRunnable = false

                var handled = false
                if (fragment.skipNextGroupFocus && EpgFragment.handleInitialGroupFocus(fragment, selectedGroup)) {
                    handled = true
                }
                if (fragment.skipNextGroupFocus) {
                    fragment.skipNextGroupFocus = false
                }

                if (!handled) {
                    fragment.pendingGroupRunnable =
                        GroupActionRunnable(fragment, selectedGroup, 3)
                    fragment.hasPendingGroupRunnable = true
                    fragment.view?.postDelayed(fragment.pendingGroupRunnable, 400L)
                }
                Unit
            }

            10 -> {
                // Returns true only when the view is non-null, shown, and inside the group list or
                // the channel RecyclerView.
                val v = arg as View?
                v != null && v.isShown &&
                    (
                        EpgFragment.isViewInside(v, fragment.requireGroupList()) ||
                            fragment.channelRecyclerView?.let { EpgFragment.isViewInside(v, it) } == true
                    )
            }

            11 -> {
                fragment.onScheduleSelected(arg as ProgramGuideSchedule)
                Unit
            }

            else -> {
                fragment.onScheduleSelected(arg as ProgramGuideSchedule)
                Unit
            }
        }
}
