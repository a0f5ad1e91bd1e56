/*
 * Attaches a playlist's visible channel groups to the EPG fragment, restores the group last shown
 * and starts loading it. With groups present, it builds the group adapter and then picks a target:
 * the session's saved id, then the cached id, then the first group. A saved id of -999 enters
 * favorites mode instead, and the outcome is written back to the session and to ChannelCache. Only
 * after that does the adapter highlight the selection, onChannelGroupsApplied run and the chosen
 * content load with a guide refresh.
 */
package app.epg

import android.util.Log
import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

internal fun ChannelGroupsApplier(
    groups: List<GroupEntity>,
    fragment: EpgFragment,
    originalPlaylistId: Long,
    groupList: List<GroupEntity>
) {
    if (groups.isNotEmpty()) {
        // A new adapter replaces any previous one and is attached before the selection steps, so
        // the later selectGroupById acts on this adapter.
        fragment.channelGroupAdapter = ChannelGroupAdapter(
            fragment.requireContext(),
            fragment,
            groups,
            EpgCallbackHandler(3, fragment) as (Long) -> Unit,
            EpgFocusAction(3, fragment) as () -> Unit        )
        fragment.recyclerViewChannelGroups!!.setAdapter(fragment.channelGroupAdapter!!)

        val savedGroupId: Long =
            fragment.sessionManager.getLastLiveGroupId(originalPlaylistId)
        var targetGroupId: Long? =
            null

        // A null or failing cache read both become -1, which the checks below treat as no cached
        // id.
        val memoryLastId: Long = try {
            ChannelCache.getLastSelectedGroupId() ?: -1L
        } catch (e: Exception) {
            -1L
        }

        if (savedGroupId != -999L) {
            // Ids are checked against groupList. For example, if saved id 42 is missing but cached
            // id 7 is present, the target is 7; if both are missing, the first entry of groups is
            // used.
            val savedGroupExists: Boolean =
                savedGroupId != -1L && groupList.any { group -> group.id == savedGroupId }

            if (savedGroupExists) {
                targetGroupId = savedGroupId
            } else {
                val memoryGroupExists: Boolean =
                    memoryLastId != -1L && groupList.any { group -> group.id == memoryLastId }
                if (memoryGroupExists) {
                    targetGroupId = memoryLastId
                }
            }

            if (targetGroupId == null) {
                targetGroupId = groups.firstOrNull()?.id
            }

            targetGroupId?.let { idToSelect ->
                if (idToSelect != -1L) {
                    // If the id is in neither list, the fragment's selection is left unchanged,
                    // but its current id is still saved below.
                    val group: GroupEntity? =
                        groupList.find { it.id == idToSelect }
                            ?: groups.find { it.id == idToSelect }
                    group?.let {
                        fragment.selectGroup(it.id)
                        fragment.currentGroupName =
                            it.customName ?: it.originalName
                        fragment.isCurrentGroupCustom = it.isCustom
                    }

                    fragment.sessionManager.saveLastLiveGroupId(
                        originalPlaylistId,
                        fragment.currentGroupId
                    )
                    ChannelCache.setLastSelectedGroupId(fragment.currentGroupId)
                }
            }
        } else {
            fragment.selectGroup(-1L)
            fragment.currentGroupName =
                fragment.getString(R.string.favoris)
            fragment.isCurrentGroupCustom = false
            fragment.favoritesMode = true
            fragment.applyFavoritesFilter(true)
            fragment.favoritesSelectionRestored = true

            // A failing cache write is ignored, so the session save below still records favorites.
            try {
                ChannelCache.setLastSelectedGroupId(-999L)
            } catch (e: Exception) {
                // Ignore cache update errors
            }
            fragment.sessionManager.saveLastLiveGroupId(
                originalPlaylistId,
                -999L
            )
        }

        // When the current id is -1, as favorites mode requests through selectGroup(-1L), no group
        // is highlighted and the whole playlist's channels load instead of one group.
        if (fragment.currentGroupId != -1L) {
            fragment.channelGroupAdapter!!.selectGroupById(fragment.currentGroupId)
        }

        EpgFragment.onChannelGroupsApplied(fragment)

        if (fragment.currentGroupId != -1L) {
            val groupToLoad: GroupEntity? =
                groups.find { it.id == fragment.currentGroupId }
            if (groupToLoad != null) {
                EpgFragment.loadGroup(fragment, groupToLoad)
                fragment.refreshGuide()
            } else {
                groups.firstOrNull()?.let { firstGroup ->
                    EpgFragment.loadGroup(fragment, firstGroup)
                    fragment.refreshGuide()
                } ?: fragment.loadPlaylistFallback(fragment.activePlaylist)
            }
        } else {
            fragment.loadPlaylistChannels(fragment.activePlaylist, false)
            fragment.refreshGuide()
        }


    } else {
        Log.w(
            "com.albevo.wave_iptv.EpgFragment",
            "Aucun groupe de chaînes 'LIVE' effectivement visible pour la playlist $originalPlaylistId"
        )
        fragment.updateState(
            ErrorResult(
                fragment.getString(R.string.error_aucun_groupe_live_visible)
            )
        )
        Toast.makeText(
            fragment.requireContext(),
            fragment.getString(R.string.toast_aucun_groupe_de_chaines_tv_visible),
            Toast.LENGTH_LONG
        ).show()
        // Any adapter left from an earlier call is emptied, and onChannelGroupsApplied still runs,
        // as on the non-empty path.
        fragment.channelGroupAdapter?.updateGroupsAndCounts(
            emptyList(),
            emptyMap()
        )
        EpgFragment.onChannelGroupsApplied(fragment)
    }
}
